/*
 * Shared Volley error listener that only logs the error at debug level and shows the user nothing.
 */
package com.zalrino.app.user.main.home

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

object ErrorLogListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.d("Error.Response", error.toString())
    }
}
