/*
 * Shows one student's fee summary in a full-screen activity. Creating the activity sets the window
 * up, wires the toolbar and sends a single POST to the "student/getsingle" endpoint with the uuid
 * and stored student id. The Volley listener checks the response's statusCode, parses the amounts
 * and the next due date, and fills four text views. The progress dialog is shown before the
 * request, and each handled outcome hides it. Network errors only hide it, while other failures
 * also show a toast.
 */
package com.zalrino.app.user.main.student_info_center.fees

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class FeesActivity : AppCompatActivity() {

    /**
     * Starts at 0 and keeps its last value when the response lacks the key; paid fees are always
     * derived as total minus balance.
     */
    var totalAmount = 0
    var balanceAmount = 0
    /**
     * Must be assigned in initViews before makeRequestToServer uses it, or the lateinit access
     * throws.
     */
    lateinit var tp: TransparentProgressDialog
    var dueDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and window features are set before super.onCreate and setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)
        // initToolbar in turn calls initViews, so the fee request goes out during onCreate.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        initViews()
    }

    private fun initViews() {
        // Created here, before the request, because makeRequestToServer shows and dismisses this
        // same dialog.
        tp = TransparentProgressDialog(this)
        val feesData = JSONObject()
        feesData.put("uuid", Global().uuid)
        feesData.put("studentId", SaveSharedPreference.getStudentId(this))
        // The apiName selects which branch handles the response.
        makeRequestToServer(feesData, "student/getsingle", Request.Method.POST, "api_fees")
    }

    @SuppressLint("SimpleDateFormat")
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        // Runs before the connectivity check, so it happens even when no request is sent.
        ClearCache.deleteCache(this)
        if (isNetworkAvailable()) {
            tp.show()
            // The relative path is appended to the shared base URL, e.g. base +
            // "student/getsingle".
            val global_URL = Global().globalUrl_API + url

            Log.d("post_data", url + postData)
            // Volley delivers both listeners on the main thread, so they can touch views and show
            // toasts directly.
            val jsonObjReq = JsonObjectRequest(method, global_URL, postData,
                Response.Listener<JSONObject> { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // The value is parsed to an int and back to text so that a code sent
                            // as "01" or " 1" still matches "1"; a non-numeric code throws and is
                            // caught by the outer handler, which hides the loader with a message.
                            val statusCode = Integer.parseInt(response.getString("statusCode")).toString()
                            //status code:1,Data success(means r/w)
                            //status code:2,user not validated(incorrect username or pwd)
                            when (statusCode) {
                                "1" ->
                                    try {
                                        when (apiName) {
                                            "api_fees" -> {
                                                // Dismissed before parsing; the handlers below
                                                // dismiss it again if parsing then fails.
                                                tp.dismiss()
                                                // A missing "data" object throws JSONException,
                                                // which the inner catch turns into a toast.
                                                val jsonObject = response.getJSONObject("data")
                                                if (jsonObject.has("totalAmount"))
                                                    totalAmount = jsonObject.getInt("totalAmount")
                                                if (jsonObject.has("balancedAmount"))
                                                    balanceAmount = jsonObject.getInt("balancedAmount")
                                                if (jsonObject.has("nextDueDate"))
                                                    {
                                                        // The server's day and month names are English, so
                                                        // the input is read in English whatever the device
                                                        // locale; the output uses the device's locale, e.g.
                                                        // "Mon Mar 4 2024 10:00:00" becomes "04-Mar-2024".
                                                        val inputFormat = SimpleDateFormat("E MMM d yyyy HH:mm:ss", Locale.ENGLISH)
                                                        val outputFormat = SimpleDateFormat("dd-MMM-yyyy")
                                                        // A date that doesn't match the pattern throws
                                                        // ParseException, not JSONException, so the outer
                                                        // catch handles it; the amounts may already be
                                                        // stored, but none of the amount views is updated.
                                                        val nextDue: Date = inputFormat.parse(jsonObject.getString("nextDueDate"))
                                                         dueDate = outputFormat.format(nextDue)
                                                        findViewById<TextView>(R.id.textNextDueDate).text = dueDate
                                                        }
                                                else
                                                    findViewById<TextView>(R.id.textNextDueDate).text = "00:000:0000"
                                                findViewById<TextView>(R.id.textStudentName).text = SaveSharedPreference.getStudentName(this)
                                                findViewById<TextView>(R.id.textTotalFees).text = totalAmount.toString()
                                                // Paid is derived, not read: totalAmount 5000 and
                                                // balancedAmount 1200 show 3800.
                                                findViewById<TextView>(R.id.textPaidFees).text = (totalAmount - balanceAmount).toString()
                                                findViewById<TextView>(R.id.textBalanceFees).text = balanceAmount.toString()
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        // Reached when a key exists but holds the wrong type, e.g.
                                        // a non-numeric totalAmount.
                                        e.printStackTrace()
                                        tp.dismiss()
                                        Toast.makeText(this, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                                    }

                                "2" -> {
                                    // Status "2" means the user was not validated, per the codes
                                    // listed above.
                                    tp.dismiss()
                                    Toast.makeText(this, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // A body without statusCode is treated as a generic failure, and
                            // apiName is logged to identify the call.
                            tp.dismiss()
                            Toast.makeText(this, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                            Log.d("API NAME : ", apiName)
                        }
                    } catch (e: Exception) {
                        // Catches what the inner handler does not, such as a non-numeric
                        // statusCode or an unparsable due date.
                        e.printStackTrace()
                        tp.dismiss()
                        Toast.makeText(this, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("Error.Response", error.toString())
                    // Called after Volley has exhausted its retries; only the loader is hidden,
                    // with no toast.
                    tp.dismiss()
                })
            // Per-attempt timeout in milliseconds; with the default single retry and backoff
            // multiplier 1, the retry waits 60 s.
            val socketTimeout = 30000//30 seconds
            val policy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            jsonObjReq.retryPolicy = policy
            // Keeps this response out of Volley's cache, so each visit fetches fresh figures.
            jsonObjReq.setShouldCache(false)
            // The application context is passed so the long-lived queue does not hold this
            // activity.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjReq)
        } else {
            tp.dismiss()
            // Reached without the dialog ever having been shown, since show() is only called on
            // the online path.
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, so both checks are needed to
        // report a live connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
