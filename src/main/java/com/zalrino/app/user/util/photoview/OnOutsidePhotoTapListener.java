package com.zalrino.app.user.util.photoview;

import android.widget.ImageView;

/**
 * Interface definition for a callback to be invoked when the ImageView
 * is tapped with a single tap outside the vertical/horizontal bounds.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * Called with the view whose tap landed outside the displayed photo bounds.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
