package com.zalrino.app.user.util.photoview;

/**
 * Callback when the user drags the view by using one finger.
 */
public interface OnViewDragListener {

    /**
     * Deltas are the finger movement since the previous drag event.
     */
    void onDrag(float dx, float dy);
}
