/*
 * Receives a RectF whenever the display matrix changes.
 */
package com.zalrino.app.user.util.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
