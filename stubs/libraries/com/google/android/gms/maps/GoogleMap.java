// Stand-in for the Google Maps SDK class of the same name.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Keeps map type and camera; markers are drawn as their title on the fragment's view. */
public final class GoogleMap {
    public static final int MAP_TYPE_TERRAIN = 3;

    private final SupportMapFragment fragment;
    private int mapType = 1; // normal
    private CameraPosition camera;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        // The marker position is ignored and each title is centred on the view, unlike the SDK,
        // which draws at the position.
        TextView label = new TextView(fragment.mapView.getContext());
        label.setText(options.getTitle());
        fragment.mapView.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new Marker();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }
}
