// Stand-in for the Google Maps SDK class of the same name.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** The camera position a move or animation goes to. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
