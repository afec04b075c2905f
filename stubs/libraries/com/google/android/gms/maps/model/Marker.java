// Stand-in for the Google Maps SDK class of the same name.
package com.google.android.gms.maps.model;

/** Returned by GoogleMap.addMarker. */
public final class Marker {
}
