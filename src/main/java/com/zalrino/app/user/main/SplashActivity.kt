/*
 * Shows a full-screen splash layout, then after a three-second pause on a background thread opens
 * HomeActivity and finishes itself. Before leaving, if a student id is stored, it posts that id
 * with a uuid to the "notification/count" endpoint through the shared Volley queue, and a
 * successful reply saves the returned count in shared preferences. startActivity is called right
 * after the request is queued and does not wait for the reply.
 */
package com.zalrino.app.user.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.home.HomeActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and fullscreen flags come before setContentView because Android
        // rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The wait runs on its own thread so the UI thread stays free to draw the splash layout.
        val thread = object : Thread() {
            override fun run() {
                try {
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    // An interrupt only cuts the wait short; the finally block still runs, so the
                    // home screen opens either way.
                    e.printStackTrace()
                } finally {


                    // An empty string means no stored student, so no request is made and only
                    // navigation happens.
                    val studentId = SaveSharedPreference.getStudentId(applicationContext)
                    if (studentId != "") {
                        val postData = JSONObject()
                        postData.put("uuid", Global().uuid)
                        postData.put("studentId", studentId)
                        // "get_count" selects the branch in the response listener that stores the
                        // count.
                        makeRequestToServer(postData, "notification/count", Request.Method.POST, "get_count")
                    }
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
        thread.start()

    }

    /**
     * Builds a JSON request to the API base URL plus url, and apiName chooses how a successful
     * reply is handled. With no connection it shows a toast and sends nothing.
     */
    private fun makeRequestToServer(
        post_data: JSONObject,
        url: String, method: Int, apiName: String
    ) {
        // This runs before the network check, so the cache is cleared even when no request is
        // sent.
        ClearCache.deleteCache(this)
        val jsonRequest: JsonObjectRequest
        if (isNetworkAvailable()) {

            Log.d("post_data", url + post_data)

            jsonRequest = JsonObjectRequest(method, Global().globalUrl_API + url, post_data,
                Response.Listener { response: JSONObject ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // getString returns a JSON number as text too, so both "1" and 1
                            // become 1. A non-numeric code throws and is caught by the outer
                            // catch. Codes other than 1 and 2 are ignored.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 ->
                                    try {
                                        when (apiName) {
                                            "get_count" -> if (!response.isNull("count")) {
                                                SaveSharedPreference.setNotificationCount(this@SplashActivity, response.getInt("count"))
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                2 ->
                                    Toast.makeText(
                                        this@SplashActivity,
                                        "Incorrect Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                            }

                        } else {
                            // A reply with no statusCode at all ends up here.
                            Toast.makeText(
                                this@SplashActivity,
                                "Something went wrong,please try later ", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    Log.d("Error.Response", error.toString())
                }

            )
            // Each attempt gets a 30000 ms timeout, with Volley's default retry count and backoff
            // multiplier.
            jsonRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            // The response is kept out of Volley's cache, so every count request reaches the
            // server.
            jsonRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonRequest)
        } else {
            // Called from the splash's worker thread, so the toast is shown on the UI thread.
            runOnUiThread {
                Toast.makeText(
                    this,
                    "Unable to connect \n Please check internet connection",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a network that
     * is still connecting counts as unavailable.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
