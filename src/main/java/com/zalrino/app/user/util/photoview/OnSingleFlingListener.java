package com.zalrino.app.user.util.photoview;

import android.view.MotionEvent;

/**
 * Callback when the user flings the view with a single finger.
 */
public interface OnSingleFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
