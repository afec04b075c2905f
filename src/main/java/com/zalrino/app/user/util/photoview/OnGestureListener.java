/*
 * Receives drag offsets, fling start and velocity, and a scale factor around a focus point.
 */
package com.zalrino.app.user.util.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
