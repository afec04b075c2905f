package com.zalrino.app.user.util.photoview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the view
 * is tapped with a single tap.
 */
public interface OnViewTapListener {

    /**
     * The x and y give where the tap landed within the view.
     */
    void onViewTap(View view, float x, float y);
}
