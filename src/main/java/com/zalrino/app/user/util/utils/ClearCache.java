/*
 * Empties the app's cache directory when this Application is created, by deleting it depth-first
 * and swallowing any exception.
 */
package com.zalrino.app.user.util.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;

public class ClearCache  extends Application {
    Context context;

    /**
     * Delete the files under cache directory
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            // The cache directory itself is deleted after its contents, not just emptied.
            deleteDir(dir);
            Log.d("clear1 ", "cache called");

        } catch (Exception e) {
        }

    }

    /**
     * Delete the files under a directory
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            Log.d("clear ", "cache called");
            String[] children = dir.list();
            // Children go first because File.delete fails on a non-empty directory; the first
            // failure aborts and leaves later entries in place.
            for (int i = 0; i < children.length; i++) {
                Log.d("clear ", "insideif");
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    Log.d("clear ", "ifsuccess");
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that is neither a directory nor a file (such as one that does not
            // exist), reports false.
            return false;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        deleteCache(this);

    }

}
