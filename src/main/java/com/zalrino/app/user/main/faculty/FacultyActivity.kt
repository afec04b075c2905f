/*
 * Shows a grid of faculty members fetched from the server, with a notification badge in the
 * toolbar menu. onCreate sets the theme and layout, then initToolbar wires the toolbar and calls
 * initViews, which creates the progress dialog, finds the list and empty-state views and sends one
 * GET request. makeRequestToServer shows the dialog and queues the request through VollySingleTon.
 * On a status 1 reply it hands the "data" array to setAdapterList, which rebuilds mArrayFaculty
 * and shows either the two-column list or the empty text.
 */
package com.zalrino.app.user.main.faculty

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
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

class FacultyActivity : AppCompatActivity() {

    /**
     * Created in initViews before the request is made; makeRequestToServer and its callbacks show
     * and dismiss it.
     */
    lateinit var dialog: TransparentProgressDialog
    /**
     * The adapter gets this same list instance, so clearing and refilling it here changes what the
     * adapter reads.
     */
    var mArrayFaculty: ArrayList<Faculty> = ArrayList()
    lateinit var adapter: FacultyAdapter
    lateinit var mListFaculty: RecyclerView
    lateinit var mTextEmpty: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faculty)

        // initToolbar chains into initViews, so the request starts during onCreate; this order
        // also makes sure dialog is initialized before makeRequestToServer uses it.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        dialog = TransparentProgressDialog(this@FacultyActivity)

        mListFaculty = findViewById<RecyclerView>(R.id.listFaculty)
        mTextEmpty = findViewById<TextView>(R.id.textEmpty)

        // postData is null, so the GET has no body; this path is appended to
        // Global().globalUrl_API and ends in Global().uuid.
        makeRequestToServer(null, "faculty/getinfo/" + Global().uuid, Request.Method.GET, "api_faculty")

    }

    /**
     * Turns the server's faculty array into Faculty objects and switches between the list and the
     * empty text.
     */
    private fun setAdapterList(jsonArray: JSONArray) {
        Log.d("FacultyList", "" + jsonArray)
        // Cleared first so a repeated response replaces the list instead of appending to it.
        mArrayFaculty!!.clear()
        // An empty array gives the range 0..-1, which runs no iterations and leads to the
        // empty-text branch.
        for (i in 0..jsonArray.length() - 1) {
            var facultyName: String = ""
            var facultyProfileImage: String = ""
            var facultyQualification: String = ""
            var facultyExperience: String = ""
            // Each key is read in its own try, so a missing or unreadable key leaves only that
            // field as an empty string; org.json getString throws JSONException on a missing key.
            try {
                facultyName = jsonArray.getJSONObject(i).getString("first_name")
            } catch (e: Exception) {
            }
            try {
                facultyProfileImage = jsonArray.getJSONObject(i).getString("profile_img")
            } catch (e: Exception) {
            }
            try {
                facultyQualification = jsonArray.getJSONObject(i).getString("qualification")
            } catch (e: Exception) {
            }
            try {
                facultyExperience = jsonArray.getJSONObject(i).getString("experience")
            } catch (e: Exception) {
            }
            // The suffix is always appended: {"first_name":"A","experience":"5 years"} yields
            // Faculty("A", "", "5 years of experience", ""), while a missing experience yields "
            // of experience", which FacultyAdapter treats as no experience.
            val objFaculty = Faculty(facultyName, facultyQualification, facultyExperience + " of experience", facultyProfileImage)
            mArrayFaculty!!.add(objFaculty)
            Log.e("FacultyInfo", facultyName + "-" + facultyQualification + "-" + facultyExperience + " of experience" + "-" + facultyProfileImage)
        }

        if (mArrayFaculty!!.size > 0) {
            mListFaculty!!.visibility = View.VISIBLE
            mTextEmpty!!.visibility = View.INVISIBLE

            // Show the faculty in a two-column grid
            mListFaculty.layoutManager = GridLayoutManager(this@FacultyActivity, 2)
            // A new adapter is set on each call, backed by mArrayFaculty.
            adapter = FacultyAdapter(this@FacultyActivity, mArrayFaculty)
            mListFaculty!!.adapter = adapter

        } else {
            // INVISIBLE hides the list but keeps its space in the layout.
            mListFaculty!!.visibility = View.INVISIBLE
            mTextEmpty!!.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the notification item's icon with a custom view so a count badge can be drawn over
     * it; tapping the image opens NotificationActivity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.main, menu)

        val item = menu.findItem(R.id.action_notification)
        // Set the layout for menu icon
        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        val view = MenuItemCompat.getActionView(item) as RelativeLayout
        val textView = view.findViewById<View>(R.id.badge_notification) as TextView
        val imageButton = view.findViewById<View>(R.id.btn_menu_noti) as ImageView
        imageButton.setOnClickListener { startActivity(Intent(this@FacultyActivity, NotificationActivity::class.java)) }
        // The count is read from SaveSharedPreference each time the menu is created, and a count
        // of zero hides the badge with GONE.
        val badgeValue = SaveSharedPreference.getNotificationCount(this)
        if (badgeValue != 0) {
            textView.visibility = View.VISIBLE
            textView.text = "" + badgeValue
        } else {
            textView.visibility = View.GONE
        }

        // Returning true lets the menu be displayed.
        return true
    }

    /**
     * Sends one Volley JSON request and dispatches the reply by statusCode and then by api_name;
     * url is relative to Global().globalUrl_API.
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, api_name: String) {


        // ClearCache.deleteCache runs before every request attempt, whether or not a network is
        // available.
        ClearCache.deleteCache(this@FacultyActivity)

        // Without a connected network the request is never queued and only a toast is shown.
        if (isNetworkAvailable()) {

            // Show Loader
            dialog.show()

            Log.d("post_data", url + postData)
            val jsonObjReq = JsonObjectRequest(method, Global().globalUrl_API + url, postData, Response.Listener { response ->
                // Write to log the response message
                Log.d("ResponseReceived ", "" + response.toString())
                try {
                    if (response.has("statusCode")) {
                        // statusCode is read as a string and parsed, so "1" works; a non-numeric
                        // value throws NumberFormatException, which the outer catch handles by
                        // dismissing the dialog without a toast.
                        val responseCode = Integer.parseInt(response.getString("statusCode"))

                        when (responseCode) {
                            1 -> try {

                                // api_name selects the handler; only "api_faculty" has a branch
                                // here.
                                when (api_name) {

                                    "api_faculty" -> {
                                        // Dismissed before parsing, so the loader closes even when
                                        // "data" is missing; that case throws JSONException into
                                        // the catch below and the list stays unchanged.
                                        dialog.dismiss()
                                        // handle response of faculty
                                        val facultyArray = response.getJSONArray("data")
                                        setAdapterList(facultyArray)
                                    }
                                }
                            } catch (e: JSONException) {
                                dialog.dismiss()
                                e.printStackTrace()
                            }

                            // Status 2 shows a login-failure message; any other code closes the
                            // loader with the generic error message.
                            2 -> {
                                dialog.dismiss()
                                Toast.makeText(this@FacultyActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                dialog.dismiss()
                                Toast.makeText(this@FacultyActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // A reply without statusCode is treated as a failure.
                        dialog.dismiss()
                        Toast.makeText(this@FacultyActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    dialog.dismiss()
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                dialog.dismiss()
                // Network and HTTP errors, including a timeout once retries run out, only close
                // the loader and log; no toast is shown.
                Log.d("Error.Response", error.toString())
            }
            )
            // 30 s timeout, then disable caching of response
            jsonObjReq.setRetryPolicy(DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            jsonObjReq.setShouldCache(false)
            // Adding request to request queue
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjReq)

        } else {
            dialog.dismiss()
            Toast.makeText(this@FacultyActivity, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null
     * activeNetworkInfo means there is no network.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

}
