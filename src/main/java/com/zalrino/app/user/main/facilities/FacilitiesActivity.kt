/*
 * Shows a school's facilities in a full-screen list, with a notification badge in the toolbar.
 * onCreate sets up the window and layout, then initToolbar hands off to initViews, which creates
 * the progress dialog and sends a GET for the school record through makeRequestToServer. The
 * Volley listener checks the response status and, on success, passes the data's facility array to
 * setAdapter. setAdapter keeps only the selected entries as Facilities and binds them to the list
 * through FacilitiesAdapter. The progress dialog is shared by these steps: it is shown when the
 * request is sent and dismissed when a response, an error or a missing connection ends it.
 */
package com.zalrino.app.user.main.facilities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FacilitiesActivity : AppCompatActivity() {
    lateinit var mListFacilities: ListView
    /**
     * Rebuilt by setAdapter on each successful response; FacilitiesAdapter is handed this same
     * list.
     */
    var mArrayFacilities = ArrayList<Facilities>()
    /**
     * Must be created in initViews before makeRequestToServer runs, because both branches there
     * show or dismiss it.
     */
    lateinit var tp: TransparentProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and the no-title feature are set before super.onCreate and setContentView,
        // since requesting a window feature after the content is set throws.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facilities)

        // Starts the chain initToolbar → initViews → makeRequestToServer, so the facility request
        // is sent each time the activity is created, including after a rotation.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        initViews()
    }

    private fun initViews() {
        tp = TransparentProgressDialog(this)
        mListFacilities = findViewById(R.id.listFacilities) as ListView
        // A null body makes this a plain GET, and the school is chosen by the uuid from Global.
        val postData: JSONObject? = null
        makeRequestToServer(
            postData,
            "school/get/${Global().uuid}",
            Request.Method.GET, "api_school_info"
        )
    }

    private fun setAdapter(jsonArray: JSONArray) {
        // Cleared first so that a repeated response replaces the entries instead of appending to
        // them.
        mArrayFacilities.clear()
        for (i in 0..jsonArray.length() - 1) {
            // Only entries whose selected flag is true are listed. A missing or non-boolean
            // selected throws JSONException, which the listener's inner catch handles, and the
            // list is then left unbound. For example,
            // [{selected:true,name:Lab},{selected:false,name:Pool}] yields one row.
            if (jsonArray.getJSONObject(i).getBoolean("selected")) {
                var path = ""
                var name = ""
                // A missing name or path falls back to an empty string, and the entry is still
                // added.
                try {
                    name = jsonArray.getJSONObject(i).getString("name")
                } catch (e: Exception) {
                }

                try {
                    path = jsonArray.getJSONObject(i).getString("path")
                } catch (e: Exception) {
                }
                mArrayFacilities.add(
                    Facilities(
                        name, path
                    )
                )
            }
        }

        // A new adapter is set on every call instead of notifying an existing one.
        val adapter = FacilitiesAdapter(this@FacilitiesActivity, mArrayFacilities)
        mListFacilities.setAdapter(adapter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        val notificationItem: MenuItem = menu.findItem(R.id.action_notification)
        // Replaces the menu item's icon with a custom view that holds an image button and a count
        // badge.
        MenuItemCompat.setActionView(notificationItem, R.layout.layout_noti_white)
        val notificationActionView: View =
            MenuItemCompat.getActionView(notificationItem) as RelativeLayout

        val notificationBadge = notificationActionView.findViewById(R.id.badge_notification) as TextView
        val imageViewNoti = notificationActionView.findViewById(R.id.btn_menu_noti) as ImageView
        imageViewNoti.setOnClickListener {
            startActivity(Intent(this@FacilitiesActivity, NotificationActivity::class.java))
        }
        // The count is read once, when the menu is built, so the badge stays the same until the
        // menu is recreated. For example, a stored count of 3 shows "3", and 0 hides the badge
        // completely.
        val mNotificationCount: Int = SaveSharedPreference.getNotificationCount(this@FacilitiesActivity)
        if (mNotificationCount != 0) {
            run {
                notificationBadge.setVisibility(View.VISIBLE)
                notificationBadge.setText("" + mNotificationCount)
            }
        } else {
            notificationBadge.setVisibility(View.GONE)
        }
        return true
    }

    private fun makeRequestToServer(
        postData: JSONObject?,
        url: String,
        method: Int,
        apiName: String
    ) {
        // Clears the app cache before each request attempt, whether or not a network is available.
        ClearCache.deleteCache(this@FacilitiesActivity)
        if (isNetworkAvailable()) {
            tp.show()
            // With a null body, this logs the url followed by "null".
            Log.d("post_data", url + postData)
            val jsonObjReq = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                Response.Listener<JSONObject> { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and parsed. A non-numeric value
                            // throws NumberFormatException, which the outer catch handles by
                            // dismissing the dialog. For example, "1" selects the success branch.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                // Any status other than 1 or 2 dismisses the progress dialog with
                                // the generic error toast.
                                1 -> {
                                    try {
                                        if (apiName == "api_school_info") {
                                            tp.dismiss()

                                            val jsonObj = response.getJSONObject("data")
                                            val jsonArray = jsonObj.getJSONArray("facility")
                                            // An empty facility array leaves the current list as
                                            // it is, which is empty on the first load.
                                            if (jsonArray.length() > 0) {
                                                setAdapter(jsonArray)
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        tp.dismiss()
                                        e.printStackTrace()
                                    }

                                }
                                // Status 2 ends the request with a fixed-message toast.
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(
                                        this@FacilitiesActivity,
                                        "Incorrect Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this@FacilitiesActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // A response without statusCode is treated as a failure.
                            tp.dismiss()
                            Toast.makeText(
                                this@FacilitiesActivity,
                                "Something went wrong,please try later",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        tp.dismiss()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    tp.dismiss()
                    // Network and HTTP errors only dismiss the dialog and log the error; no toast
                    // is shown.
                    Log.d("Error.Response", error.toString())
                })
            // Each attempt times out after 30 seconds. With a backoff multiplier of 1, the timeout
            // stays at 30 seconds on every retry, and Volley's default retry count applies.
            jsonObjReq.setRetryPolicy(
                DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f
                )
            )
            // Skips Volley's response cache, so each screen load goes to the server.
            jsonObjReq.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjReq)
        } else {
            // Without a connection no request is queued, and only a toast is shown.
            tp.dismiss()
            Toast.makeText(
                this@FacilitiesActivity,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
        // True only when an active network exists and reports itself connected; this does not show
        // that the server is reachable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
    }
}
