// Stand-in for the Google Maps SDK class of the same name.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A plain light-green area that its one GoogleMap draws markers into. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    FrameLayout mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No map tiles are drawn here, unlike the SDK, which shows a real map.
        mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(200, 230, 201));
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
