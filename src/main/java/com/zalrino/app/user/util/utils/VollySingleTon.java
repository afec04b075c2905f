package com.zalrino.app.user.util.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the application.
 */
public class VollySingleTon {

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static VollySingleTon mInstance;
    private final Context mCtx;
    private final RequestQueue mRequestQueue;

    private VollySingleTon(Context appContext) {
        mCtx = appContext;
        mRequestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * A new queue is made when the application context changes (a new process or application).
     */
    public static synchronized VollySingleTon getInstance(Context context) {
        // The application context is kept so the queue holds on to no activity.
        Context appContext = context.getApplicationContext();
        // Compared by identity. A different application object gets a fresh queue rather than one
        // bound to the old context.
        if (mInstance == null || mInstance.mCtx != appContext) {
            mInstance = new VollySingleTon(appContext);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
