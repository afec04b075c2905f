package com.zalrino.app.user.util.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clickable RelativeLayout that reports each click to an OnRippleCompleteListener, after any
 * ordinary OnClickListener has run.
 */
public class RippleRelativeLayout extends RelativeLayout {

    private OnRippleCompleteListener onCompletionListener;

    public RippleRelativeLayout(Context context) {
        super(context);
        // Clickable so taps reach performClick even when no OnClickListener is set.
        setClickable(true);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public boolean performClick() {
        // The ordinary listener's result is ignored; this click always counts as handled.
        super.performClick();
        // The listener is called at once, in the same click.
        if (onCompletionListener != null) {
            // Runs after any OnClickListener, on the same thread and in the same call.
            onCompletionListener.onComplete(this);
        }
        return true;
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleRelativeLayout rippleView);
    }
}
