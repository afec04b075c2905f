/*
 * Shows and posts comments for one video. On creation it reads the video id from the launching
 * intent, sets up the toolbar and views, and at once issues a GET for that video's comments. Every
 * server call goes through makeRequestToServer, which queues a Volley JSON request and routes a
 * statusCode 1 reply by apiName. The comments reply rebuilds mArrayComments and attaches a fresh
 * CommentsAdapter over it, and a successful post shows a toast and closes the screen. The activity
 * acts as its own TextWatcher to toggle the submit icon, and tapping the icon posts the typed text
 * along with ids read from shared preferences.
 */
package com.zalrino.app.user.main.home.videos_comments

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.jetbrains.anko.toast
import org.json.JSONException
import org.json.JSONObject

class CommentsActivity : AppCompatActivity(), TextWatcher {

    /**
     * Set from the intent in onCreate and used in both the GET path and the posted body.
     */
    var videoId: String = ""
    lateinit var editComment: EditText
    lateinit var imageSubmitComment: ImageView
    lateinit var listAllComments: ListView

    /**
     * Filled by the api_comments reply and cleared before each refill, so repeated loads never
     * duplicate entries.
     */
    var mArrayComments: ArrayList<Comments> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the purple theme is in place before any view is inflated.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        // The !! throws if the launching intent has no videoId extra, so this screen must be
        // started with one.
        videoId = intent.getStringExtra("videoId")!!
        initToolbar()

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })


        // Views are looked up only after the toolbar is set up, and initViews also starts the
        // first comment fetch.
        initViews()
    }

    private fun initViews() {
        editComment = findViewById(R.id.editComment)
        imageSubmitComment = findViewById(R.id.imageSubmitComment)
        listAllComments = findViewById(R.id.listComments)
        editComment.addTextChangedListener(this)

        imageSubmitComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val comment = editComment.text.toString()
                val paramsPost = JSONObject()

                paramsPost.put("uuid", Global().uuid)
                paramsPost.put("videoId", videoId)
                paramsPost.put("studentId", SaveSharedPreference.getStudentId(this@CommentsActivity))
                paramsPost.put("studentName", SaveSharedPreference.getStudentName(this@CommentsActivity))
                paramsPost.put("comment", comment)
                // The icon appears for any non-empty text, so whitespace-only text can be posted
                // too. The body goes to video/addcomment, and a success reply closes the screen.
                makeRequestToServer(paramsPost, "video/addcomment", Request.Method.POST, "api_add_comments")

            }

        })
        // Runs once per creation, after the views and listeners exist, so the reply can always
        // reach listAllComments.
        makeRequestToServer(null, "video/getcomment/" + videoId, Request.Method.GET, "api_comments")

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The submit icon shows while the field holds text and hides when it is empty.
        if (!s.isNullOrEmpty()) {
            imageSubmitComment.visibility = View.VISIBLE
        } else {
            imageSubmitComment.visibility = View.GONE

        }
    }

    /**
     * postData is null for GET, and apiName only picks the branch that handles a statusCode 1
     * reply. The cache clear runs before the connectivity check, so it happens even when no
     * request is sent.
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(this)

        if (isNetworkAvailable()) {
            Log.d("post_data", url + postData)

            val jsonObjectRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                    object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject?) {
                            Log.d("ResponseReceived ", "" + response.toString())

                            try {
                                // A null response hits !! and lands in the outer catch. A reply
                                // without statusCode shows the generic toast, and a non-numeric
                                // statusCode throws NumberFormatException, which the outer catch
                                // also takes. Codes other than 1 or 2 do nothing.
                                if (response!!.has("statusCode")) {
                                    when (java.lang.Integer.parseInt(response.getString("statusCode"))) {
                                        1 -> {

                                            try {
                                                when (apiName) {
                                                    "api_comments" -> {
                                                        // A missing data array throws JSONException, which
                                                        // is caught below, leaving the old list and adapter
                                                        // in place.
                                                        val list = response.getJSONArray("data")
                                                        mArrayComments.clear()
                                                        for (i in 0 until list.length()) {
                                                            // Each field defaults to empty and is filled on its
                                                            // own, so a bad or missing key blanks only that
                                                            // field instead of dropping the entry.
                                                            var studentName: String = ""
                                                            var comment: String = ""
                                                            var time: String = ""
                                                            try {
                                                                studentName = list.getJSONObject(i).getString("studentName")
                                                            } catch (e: Exception) {
                                                            }
                                                            try {
                                                                comment = list.getJSONObject(i).getString("comment")
                                                            } catch (e: Exception) {
                                                            }
                                                            try {
                                                                // A Date that is missing or fails to parse leaves
                                                                // time empty.
                                                                time = dateTime(list.getJSONObject(i).getString("Date"))
                                                            } catch (e: Exception) {
                                                            }

                                                            mArrayComments.add(Comments(studentName, time, comment))
                                                        }
                                                        // A new adapter is attached on each load instead of
                                                        // notifying the old one.
                                                        val adapterComments = CommentsAdapter(this@CommentsActivity, mArrayComments)
                                                        listAllComments.adapter = adapterComments

                                                    }
                                                    "api_add_comments" -> {

                                                        toast("Comment added")
                                                        // Because the screen closes here, the list is not
                                                        // fetched again after a post.
                                                        finish()

                                                    }

                                                }

                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                            }
                                        }
                                        2 -> {
                                            Toast.makeText(this@CommentsActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()

                                        }

                                    }
                                } else {
                                    Toast.makeText(this@CommentsActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    },
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            // Network and HTTP failures are only logged, and the user gets no
                            // message.
                            Log.d("Error.Response", error.toString())
                        }
                    }
            )
            // The timeout is 30 s with one retry and a backoff multiplier of 1, so the retry also
            // waits 30 s. That gives at most two attempts and about 60 s in total.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1f)
            jsonObjectRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)
        } else {
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()

        }


    }

    /**
     * Returns false when there is no default network (activeNetworkInfo is null) or when one
     * exists but is not connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    // Converts a UTC server timestamp into an IST time of day
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateTime(dateString: String): String {

        val timeZone = TimeZone.getTimeZone("UTC")

        // Parses the input as UTC whatever the device zone is, while the output formatter uses its
        // own zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter.timeZone = timeZone

        // Uses a 12-hour clock with an AM/PM marker, so an instant at 14:05 in the output zone
        // becomes "02:05 PM". The date part is dropped.
        val timeFormat = SimpleDateFormat("hh:mm a")
        val timeTimeZone = TimeZone.getTimeZone("IST")
        timeFormat.timeZone = timeTimeZone

        // Turns a value shaped like "yyyy-MM-ddTHH:mm:ssZ" into "yyyy-MM-dd HH:mm:ss" to match
        // formatter. Text that still fails throws ParseException, and the caller's try turns that
        // into an empty time.
        val timestamp = dateString.replace("T"," ").replace("Z","")

        return timeFormat.format(formatter.parse(timestamp))

    }
}
