package com.zalrino.app.user.util.photoview;

import android.widget.ImageView;

/**
 * Interface definition for a callback to be invoked when the Photo is
 * tapped with a single tap.
 */
public interface OnPhotoTapListener {

    /**
     * The x and y give where the tap landed on the photo.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
