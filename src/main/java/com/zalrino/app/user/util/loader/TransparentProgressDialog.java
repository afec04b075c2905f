/*
 * A loading dialog set up entirely in its constructor. It uses the transparent style and the
 * progress layout, ignores back presses and outside touches, and clears the window's background
 * and dimming.
 */
package com.zalrino.app.user.util.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.zalrino.app.user.R;

/**
 * Non-cancelable loader: a spinner on a transparent, undimmed window.
 */
public class TransparentProgressDialog extends android.app.Dialog {

    public TransparentProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transparent_progress);
        setCancelable(false);
        Window window = getWindow();
        // The background and dim flag are changed only if the dialog has a window.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
