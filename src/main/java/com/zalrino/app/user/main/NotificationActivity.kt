/*
 * Shows the student's notifications in a list. When one is tapped, it reports the tap to the
 * server and opens the screen that matches its key. onCreate sets up a full-screen themed window,
 * then initToolbar wires back navigation and calls initialization, which sends the fetch request.
 * Both server calls go through makeRequestToServer, where the apiName argument decides whether a
 * successful response fills the RecyclerView or updates the stored notification count. The
 * progress dialog pd is created in initialization and must exist before any request, because every
 * response and error path dismisses it. Each notification's timestamp is reformatted by dateTime
 * and wrapped in a NotificationClass, which NotificationAdapter binds to rows.
 */
package com.zalrino.app.user.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.student_info_center.attendance.AttendanceTabsActivity
import com.zalrino.app.user.main.student_info_center.notes.NotesActivity
import com.zalrino.app.user.main.student_info_center.notice.NoticeActivity
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.schedule.program_schedule.ProgramScheduleActivity
import com.zalrino.app.user.main.student_info_center.score.ScoreActivity
import com.zalrino.app.user.main.student_info_center.task.TasksActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class NotificationActivity : AppCompatActivity() {
    /**
     * Gets its layout manager and adapter only after a successful fetch, so it stays empty on any
     * error.
     */
    private lateinit var notificationList: RecyclerView
    /**
     * Assigned in initialization; calling makeRequestToServer before that throws
     * UninitializedPropertyAccessException on pd.
     */
    lateinit var pd: TransparentProgressDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and window feature are set before super.onCreate and setContentView, since
        // requestWindowFeature must run before content is added.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Runs after the toolbar is set, so the fetch starts during onCreate.
        initialization()
    }

    private fun initialization() {
        pd = TransparentProgressDialog(this)
        notificationList = findViewById(R.id.notification_list)
        val postData = JSONObject()
        // The body carries the uuid from Global and the student id stored in shared preferences.
        postData.put("uuid", Global().uuid)
        postData.put("studentId", SaveSharedPreference.getStudentId(this@NotificationActivity))
        makeRequestToServer(postData, "notification/get", Request.Method.POST, "api_notification")
    }

    /**
     * Clears the cache, checks connectivity, shows pd and queues a JSON request to the base URL
     * plus url. When statusCode is 1, apiName picks the handling: "api_notification" builds the
     * list and "change_status" stores the count.
     */
    internal fun makeRequestToServer(post_data: JSONObject, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(this@NotificationActivity)
        if (isNetworkAvailable()) {
            pd.show()
            Log.d("post_data", url + post_data)
            // The URL is the base from Global followed by the relative path, for example the base
            // plus "notification/get".
            val request = JsonObjectRequest(method, Global().globalUrl_API + url, post_data,
                Response.Listener { response ->
                    Log.d("Response-notific ", response.toString() + "")
                    try {
                        // A response without statusCode gets the same generic error toast as a
                        // failure.
                        if (response.has("statusCode")) {
                            // parseInt throws on a non-numeric statusCode. The outer catch then
                            // dismisses the dialog. Codes other than 1 and 2 dismiss it with the
                            // generic error message.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 -> {
                                    try {
                                        when (apiName) {
                                            "api_notification" -> {
                                                // Dismissed before parsing, so a parse failure below
                                                // only needs to show the toast.
                                                pd.dismiss()
                                                val jsonArray = response.getJSONArray("data")
                                                val listNotification = ArrayList<NotificationClass>()
                                                for (i in 0 until jsonArray.length()) {
                                                    var date: String
                                                    // A timestamp that fails to parse, or a missing
                                                    // createDate key, leaves the date empty but still
                                                    // keeps the item.
                                                    try {
                                                        date = dateTime(jsonArray.getJSONObject(i).getString("createDate"))
                                                    } catch (e: Exception) {
                                                        date = ""
                                                    }

                                                    // A missing notificationId, key or message throws
                                                    // JSONException, caught below. That abandons the
                                                    // whole list, and no adapter is set.
                                                    val id = jsonArray.getJSONObject(i).getString("notificationId")
                                                    val key = jsonArray.getJSONObject(i).getString("key")
                                                    val text = jsonArray.getJSONObject(i).getString("message")
                                                    listNotification.add(NotificationClass(id, key, text, date))
                                                }
                                                // Reverses the server order: entries A, B, C are
                                                // shown as C, B, A.
                                                listNotification.reverse()
                                                notificationList.layoutManager = LinearLayoutManager(this@NotificationActivity)
                                                val adapter = NotificationAdapter(listNotification)
                                                notificationList.adapter = adapter
                                            }
                                            "change_status" -> {
                                                pd.dismiss()
                                                // isNull is true for both a missing key and a JSON
                                                // null, so the stored count changes only when the
                                                // server sends a value.
                                                if (!response.isNull("count")) {
                                                    SaveSharedPreference.setNotificationCount(this@NotificationActivity, response.getInt("count"))
                                                }
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        pd.dismiss()
                                        e.printStackTrace()
                                        Toast.makeText(this@NotificationActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                    }

                                }
                                // statusCode 2 shows a credentials message, even for these
                                // notification calls.
                                2 -> {
                                    pd.dismiss()
                                    Toast.makeText(this@NotificationActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    pd.dismiss()
                                    Toast.makeText(this@NotificationActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            pd.dismiss()
                            Toast.makeText(this@NotificationActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        pd.dismiss()
                        e.printStackTrace()
                        Toast.makeText(this@NotificationActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
                pd.dismiss()
                Log.d("Error.Response", error.toString() + "")
                Toast.makeText(this@NotificationActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
            })
            // 30-second timeout and one retry. The backoff multiplier of 1.0 gives the retry the
            // same 30 seconds.
            request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
            request.setShouldCache(false)
            // Queued on an app-wide singleton that is given the application context rather than
            // the activity.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(request)
        } else {
            // The dialog was never shown on this path, so dismissing it here has no visible
            // effect.
            pd.dismiss()
            Toast.makeText(this@NotificationActivity, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * activeNetworkInfo is null with no network, so a missing network and a disconnected one both
     * return false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Plain holder whose constructor order is id, key, text, date, matching the call that builds
     * each item.
     */
    class NotificationClass {
        // fields
        var text: String
        var date: String
        var id: String
        var key: String

        constructor(
            notificationId: String,
            notificationKey: String,
            notificationText: String,
            notificationDate: String
        ) {
            this.text = notificationText
            this.date = notificationDate
            this.id = notificationId
            this.key = notificationKey
        }

        /**
         * Declared nullable, but the backing fields are non-null Strings set in the constructor,
         * so these getters never return null.
         */
        val notificationId: String?
            get() = this.id

        val notificationKey: String?
            get() = this.key

        val notificationText: String?
            get() = this.text

        val notificationDate: String?
            get() = this.date
    }

    // Parses a UTC timestamp and formats it for display; parse errors propagate to the caller
    private fun dateTime(string: String): String {
        Log.d("235", string)
        // The input must match this pattern exactly, with milliseconds and a literal Z, and is
        // read as UTC.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.parse(string)
        Log.d("235", date.toString())

        // No time zone is set here, so output uses the device zone: 14:05 UTC on a UTC+2 device
        // shows as 04:05 PM.
        val formatter = SimpleDateFormat("d MMM yyyy hh:mm a")
        val formatterDate = SimpleDateFormat("dd MMM yyyy")
        formatterDate.timeZone = TimeZone.getTimeZone("GMT")
        Log.d("235", formatterDate.format(date))
        Log.d("235", formatter.format(date))

        val formatterTime = SimpleDateFormat("hh:mm a")
        formatterTime.timeZone = TimeZone.getTimeZone("GMT")

        // Only this formatter's result reaches the caller. The other formatters feed only the log.
        return formatter.format(date)
    }

    /**
     * Inner class, so that a tap can call the activity's makeRequestToServer and startActivity
     * directly.
     */
    inner class NotificationAdapter(private val notList: List<NotificationClass>) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Inflated against parent without attaching, as RecyclerView requires.
            val itemView = LayoutInflater.from(this@NotificationActivity).inflate(R.layout.item_notification, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val nc = notList[position]
            holder.title.text = nc.notificationText
            holder.date.text = nc.notificationDate
            // Runs after the ripple animation finishes. The status request is queued and not
            // awaited, so navigation happens right away whatever the server answers.
            holder.card.setOnRippleCompleteListener { v ->
                val notificationId = nc.notificationId
                val postData = JSONObject()
                postData.put("uuid", Global().uuid)
                postData.put("studentId", SaveSharedPreference.getStudentId(applicationContext))
                postData.put("notificationId", notificationId)
                // A successful reply updates the stored count through the "change_status" branch,
                // but the list already on screen is not refreshed.
                makeRequestToServer(postData, "notification/changestatus", Request.Method.POST, "change_status")
                val notificationKey = nc.notificationKey
                if (notificationKey != null) {
                    // Keys must match these strings exactly, spaces included. Any other key still
                    // sends the status request but opens no screen.
                    when (notificationKey) {
                        "exam schedule" -> {
                            startActivity(Intent(this@NotificationActivity, ExamScheduleActivity::class.java))
                        }
                        "notice" -> {
                            startActivity(Intent(this@NotificationActivity, NoticeActivity::class.java))

                        }
                        "schedule" -> {
                            startActivity(Intent(this@NotificationActivity, ProgramScheduleActivity::class.java))

                        }
                        "task" -> {
                            startActivity(Intent(this@NotificationActivity, TasksActivity::class.java))

                        }
                        "notes" -> {
                            startActivity(Intent(this@NotificationActivity, NotesActivity::class.java))

                        }
                        "score" -> {
                            startActivity(Intent(this@NotificationActivity, ScoreActivity::class.java))

                        }
                        "attendance" -> {
                            startActivity(Intent(this@NotificationActivity, AttendanceTabsActivity::class.java))

                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // The list is fixed once the adapter is built, so the count never changes during its
            // life.
            return notList.size
        }

        /**
         * Looks up the three views once per holder, so binding only sets text and the listener.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var title: TextView
            var date: TextView
            var card: RippleRelativeLayout

            init {
                title = view.findViewById(R.id.textNotification)
                date = view.findViewById(R.id.textCreateDate)
                card = view.findViewById(R.id.rippleNotification)
            }
        }

    }
}
