package com.zalrino.app.user.util.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image, zooms it 1x to 3x by pinch or double tap and drags it when zoomed.
 */
public class PhotoView extends ImageView {
    /**
     * Upper bound of the total zoom. The lower bound is 1x, the fitted size.
     */
    private static final float MAX_SCALE = 3f;
    // base fits the image to the view, zoom holds the user's scale and drag on top of it
    private final Matrix base = new Matrix(), zoom = new Matrix(), drawMatrix = new Matrix();
    /**
     * Total zoom relative to the fit, kept between 1 and MAX_SCALE. It must stay in step with the
     * scale held in zoom.
     */
    private float scale = 1f;
    private GestureDetector gestures;
    private ScaleGestureDetector scaler;
    private OnMatrixChangedListener matrixListener;
    private OnPhotoTapListener photoTapListener;
    private OnSingleFlingListener flingListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the total scale between 1x and MAX_SCALE.
                float f = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                // Example: at scale 2.5 a pinch factor of 1.4 is cut to 3 / 2.5 = 1.2, so scale
                // lands exactly on 3.
                scale *= f;
                // Scaling about the pinch focus keeps the point under the fingers in place.
                zoom.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances run against the finger, hence the negation. apply() then
                // pulls the image back if the drag would open a gap.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom above 1x goes back to the fit, otherwise it jumps
                // straight to MAX_SCALE around the tap point.
                if (scale > 1f) {
                    zoom.reset();
                    scale = 1f;
                } else {
                    zoom.postScale(MAX_SCALE, MAX_SCALE, e.getX(), e.getY());
                    scale = MAX_SCALE;
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = getDisplayRect();
                // Taps outside the drawn image, or with no image set, are consumed without a
                // callback.
                if (photoTapListener != null && r != null && r.contains(e.getX(), e.getY())) {
                    // Coordinates are passed as fractions of the drawn image, 0 to 1 on each axis.
                    // For example, a tap 150px into a 600px-wide image gives 0.25.
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - r.left) / r.width(),
                            (e.getY() - r.top) / r.height());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling without its down event is reported as unhandled.
                return flingListener != null && e1 != null && flingListener.onFling(e1, e2, vx, vy);
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image discards the previous zoom and is refitted.
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming even
        // when neither detector used it.
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    /**
     * Fits the image centred in the view at 1x; does nothing until there is both an image and a size
     * (so also while the super constructor runs).
     */
    private void fit() {
        int w = getWidth(), h = getHeight();
        // A null rect means no drawable or one without an intrinsic size, which the scale below
        // cannot use.
        if (w == 0 || h == 0 || getDisplayRect() == null) {
            return;
        }
        Drawable d = getDrawable();
        // Example: a 1000x500 image in a 400x400 view gets s = min(0.4, 0.8) = 0.4. It is drawn
        // 400x200 and shifted down by 100.
        float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        base.setScale(s, s);
        base.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
        // Zoom is dropped so the new fit starts at 1x.
        zoom.reset();
        scale = 1f;
        apply();
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and its edges on the
     * view's edges where it is larger, then shows the matrix.
     */
    private void apply() {
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        // The correction goes into zoom, not base, so base stays the pure fit.
        zoom.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(current());
        if (matrixListener != null) {
            // The rect is read again so listeners see the bounds after the correction.
            matrixListener.onMatrixChanged(getDisplayRect());
        }
    }

    /**
     * Returns the shift along one axis. It centres a span no wider than size; otherwise it closes
     * a gap at either edge.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // This moves the span's midpoint to size / 2. For example, the span 100..300 in 600
            // gives (600 - 300 - 100) / 2 = 100.
            return (size - end - start) / 2;
        }
        // Example: the span -50..500 in 400 has no gap, so the shift is 0. The span 20..620 gives
        // -20.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    private Matrix current() {
        // drawMatrix is reused, so the returned matrix changes on the next call. Base applies
        // first, then zoom.
        drawMatrix.set(base);
        drawMatrix.postConcat(zoom);
        return drawMatrix;
    }

    /**
     * The drawn image's bounds in view coordinates, or null without an image of a fixed size.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        // Maps the drawable's own bounds through the current matrix into view coordinates.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        current().mapRect(r);
        return r;
    }
}
