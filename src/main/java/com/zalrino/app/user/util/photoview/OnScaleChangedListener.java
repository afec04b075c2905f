package com.zalrino.app.user.util.photoview;

/**
 * Callback when the scale changes
 */
public interface OnScaleChangedListener {

    /**
     * The focus point is the pivot the scale change is applied around.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
