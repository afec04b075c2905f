/*
 * Shows the given text for the short toast duration, using the caller's context.
 */
package com.zalrino.app.user.util.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast helper.
 */
public class UtilsMessage {

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
