/*
 * Shows the books for the user's class in a horizontal list. onCreate sets up the window and
 * layout, then initToolbar calls initViews, which builds the progress dialog and posts the uuid
 * and classId to book/getall. makeRequestToServer shows the dialog while the request is queued. On
 * status 1 it parses the data array into mArrayBooks and hands that same list to a new
 * BooksStationaryAdapter; other outcomes dismiss the dialog and either show a toast or log the
 * error. The notification badge in the action bar is filled separately, from a stored count, when
 * the menu is created.
 */
package com.zalrino.app.user.main.student_info_center.books_stationary

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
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

import org.json.JSONException
import org.json.JSONObject

class BooksStationaryActivity : AppCompatActivity() {
    /**
     * Filled only in the status 1 branch and cleared just before each refill; the adapter holds
     * this same list, not a copy.
     */
    var mArrayBooks = ArrayList<BooksStationary>()
    lateinit var mRecyclerBook : RecyclerView
    /**
     * Created in initViews before the first request; makeRequestToServer reads it, so any call
     * made before initViews would fail on the uninitialised lateinit.
     */
    lateinit var tp : TransparentProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme, title removal and fullscreen flags are set before super.onCreate and
        // setContentView, since requestWindowFeature fails once content has been added.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_books_stationary)
        // initToolbar goes on to call initViews, so the toolbar is in place before the book list
        // is requested.
        initToolbar();
    }

    private fun initToolbar() {
        var toolbar = findViewById<Toolbar>(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon acts as the back button and closes this screen.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        initViews();
    }

    private fun initViews() {
        mRecyclerBook = findViewById<RecyclerView>(R.id.recyclerBooksStationary)
        tp = TransparentProgressDialog(this)

        // Request body for book/getall holds the uuid from Global and the classId stored in
        // SaveSharedPreference; the apiName api_books selects the parsing branch in the response
        // listener.
        val post_data = JSONObject()
        post_data.put("uuid", Global().uuid)
        post_data.put("classId",SaveSharedPreference.getClassId(this))
        makeRequestToServer(post_data, "book/getall", Request.Method.POST, "api_books")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // The notification item gets a custom action view, so clicks go to the image inside that
        // view rather than through onOptionsItemSelected.
        val item = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        val menuRoot = MenuItemCompat.getActionView(item) as RelativeLayout
        val textBadgeCount = menuRoot.findViewById<View>(R.id.badge_notification) as TextView
        val imageBtnNoti = menuRoot.findViewById<View>(R.id.btn_menu_noti) as ImageView
        imageBtnNoti.setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
        // Any non-zero count is shown as text, so 3 gives "3"; a count of 0 hides the badge with
        // GONE, so it takes no space.
        val notificationCount = SaveSharedPreference.getNotificationCount(this)
        if (notificationCount != 0) {
            textBadgeCount.visibility = View.VISIBLE
            textBadgeCount.text = "" + notificationCount
        } else {
            textBadgeCount.visibility = View.GONE

        }
        return true
    }

    private fun makeRequestToServer(
        post_data: JSONObject,
        net_name: String,
        method: Int,
        apiName: String
    ) {
        var context = this
        // Cache clearing runs before the network check, so it happens even when no request is
        // sent.
        ClearCache.deleteCache(context)
        if (isNetworkAvailable()) {
            // Every path below dismisses this dialog: success, parse failure, status 2, any other
            // status, missing statusCode, any thrown exception, and the network error listener.
            tp.show()
            Log.d("post_data", net_name + post_data)

            val jsObjRequest: JsonObjectRequest
            // Volley delivers both listeners on the main thread, so they can update views and the
            // dialog directly.
            jsObjRequest = JsonObjectRequest(
                method,
                Global().globalUrl_API + net_name,
                post_data,
                Response.Listener { response ->

                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // statusCode arrives as a string; a non-numeric value throws and falls
                            // to the outer catch, which only dismisses the dialog. Codes other
                            // than 1 and 2 dismiss it with a message.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 -> {
                                    if (apiName.equals("api_books")) {
                                        try {

                                            tp.dismiss()
                                            // If the data key is missing or is not an array, this
                                            // throws before clear, so the old list is kept and the
                                            // JSONException catch only dismisses the dialog.
                                            val array = response.getJSONArray("data")
                                            mArrayBooks.clear()
                                            var bookTitle = ""
                                            var bookImg = ""
                                            var bookFacultyName = ""
                                            // Each field has its own catch, so a missing key
                                            // blanks only that field: {"bookName":"Maths"} becomes
                                            // title Maths with an empty image and faculty. An
                                            // entry that is not an object gives an all-blank book,
                                            // and every entry adds exactly one book.
                                            for (i in 0 until array.length()) {

                                                try {
                                                    bookTitle = array.getJSONObject(i).getString("bookName")
                                                } catch (e: Exception) {
                                                    bookTitle = ""
                                                }

                                                try {
                                                    bookImg = array.getJSONObject(i).getString("img")
                                                } catch (e: Exception) {
                                                    bookImg = ""
                                                }
                                                try {
                                                    bookFacultyName = array.getJSONObject(i).getString("facultyName")
                                                } catch (e: Exception) {
                                                    bookFacultyName = ""
                                                }

                                                mArrayBooks.add(BooksStationary(bookTitle, bookImg, bookFacultyName))
                                            }

                                            // Inside these lambdas this still refers to the
                                            // activity, so the activity becomes the adapter's
                                            // Context. Each successful response sets a new adapter
                                            // and a new horizontal, non-reversed layout manager.
                                            var adapterBooks = BooksStationaryAdapter(this, mArrayBooks)
                                            var linearLayoutBooks = LinearLayoutManager(
                                                this,
                                                LinearLayoutManager.HORIZONTAL,
                                                false
                                            )
                                            mRecyclerBook.setLayoutManager(linearLayoutBooks)
                                            mRecyclerBook.setItemAnimator(DefaultItemAnimator())
                                            mRecyclerBook.setAdapter(adapterBooks)

                                        } catch (e: JSONException) {
                                            tp.dismiss()
                                            e.printStackTrace()
                                        }

                                    }

                                }
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(
                                        this,
                                        "Incorrect Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(
                                context,
                                "Something went wrong,please try later",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        tp.dismiss()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    tp.dismiss()
                    Log.d("Error.Response", error.toString())
                })
            // Sets a 30 s initial timeout with Volley's default retry count and backoff
            // multiplier; each retry increases the timeout by that multiplier.
            jsObjRequest.retryPolicy = DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // Stops Volley from storing or serving a cached copy, so each call goes to the server.
            jsObjRequest.setShouldCache(false);
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsObjRequest)
        } else {
            tp.dismiss()
            Toast.makeText(
                this,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * True only when a default network exists and reports itself connected; reading
     * activeNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
