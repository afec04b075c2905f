package com.zalrino.app.user.util.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks; when a permission is missing it is requested and false is returned.
 */
public class Utility {

    public static boolean checkPermission(Context ctx) {
        // 101 and 102 are the request codes the activity gets back in onRequestPermissionsResult.
        return hasOrRequest(ctx, Manifest.permission.CALL_PHONE, 101);
    }

    public static boolean storagePermission(Context ctx) {
        // From API 29 the DownloadManager writes to public Downloads without this permission.
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return hasOrRequest(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
    }

    private static boolean hasOrRequest(Context ctx, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can show the request. From any other context this just returns false
        // without asking.
        if (ctx instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{permission}, requestCode);
        }
        // This is false even right after asking, because the user's answer arrives later through
        // the activity's callback.
        return false;
    }
}
