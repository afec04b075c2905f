/*
 * Shows a class timetable for the current Sunday-to-Saturday week and loads an advertisement image
 * for the screen. onCreate queues the week request, then builds the toolbar and views; initViews
 * fills the day strip and queues the advert request. Both go through makeRequestToServer, which
 * sends the request through a shared Volley queue and routes each reply by its apiName tag. The
 * week reply fills dayData with one period list per lowercase day name, and the day strip and
 * today's list read from that map. mArrayWeekDays holds the Sunday-first day order that both the
 * strip and the day-offset arithmetic depend on.
 */
package com.zalrino.app.user.main.student_info_center.schedule.Timetable

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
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
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.WeekTimeTableListAdapter
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.home.RecyclerItemClickListener
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.model.TodayTimeTable
import com.zalrino.app.user.util.model.WeekTimeTable
import com.zalrino.app.user.util.timeline.CircleColorStatus
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.toast
import org.json.JSONException
import org.json.JSONObject

/**
 * The progress dialog tp is shared by both requests, so whichever reply comes back first dismisses
 * it while the other may still be pending.
 */
@Suppress("DEPRECATION")
class TimeTableActivity : AppCompatActivity() {
    /**
     * Today's weekday as an English lowercase name, such as "monday", fixed when the activity is
     * constructed; it is compared against the lowercase keys of dayData.
     */
    val dayOfWeek: String
    lateinit var relAdvertise: ImageView
    /**
     * One entry per day of the current week, paired by index with mArrayWeekDays; it is rebuilt on
     * each initWeekTimeTable call.
     */
    internal var mArrayWeekTT = ArrayList<WeekTimeTable>()
    /**
     * Day names in Sunday-first order, filled as a side effect of getWeekStartEndDate; the week
     * response handler uses their positions to compute day offsets.
     */
    internal var mArrayWeekDays = ArrayList<String>()
    lateinit var mWeekTimeTableListAdapter: WeekTimeTableListAdapter
    lateinit var mTodayTimeTableListRowAdapter: TodayTimeTableListRowAdapter
    lateinit var mListTodaysTimeTable: ListView
    lateinit var mRecyclerWeekTimeTable: RecyclerView
    lateinit var tp: TransparentProgressDialog
    /**
     * Period rows keyed by the server's "_id" day name lowercased; it stays empty until the week
     * response is parsed.
     */
    var dayData = HashMap<String, ArrayList<TodayTimeTable>>()

    init {
        val simpleDateformat = SimpleDateFormat("EEEE", Locale.ENGLISH) // the day of the week spelled out completely
        val d = Calendar.getInstance()
        dayOfWeek = simpleDateformat.format(d.time).toLowerCase()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)
        // The dialog must exist before the first makeRequestToServer call, which shows or
        // dismisses it on every path.
        tp = TransparentProgressDialog(this@TimeTableActivity)
        // Call Api for get time table week
        var jsonData = JSONObject()
        jsonData.put("uuid", Global().uuid)
        jsonData.put("classId", SaveSharedPreference.getClassId(this))
        // The reply handler reads mArrayWeekDays and mListTodaysTimeTable, which initViews sets up
        // later in this same onCreate call.
        makeRequestToServer(jsonData, "timetable/getbyweek", Request.Method.POST, "api_getbyweek")

        initToolbar()


    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // initViews runs only through initToolbar, so the advert request and day strip depend on
        // this call.
        initViews()
    }

    private fun initViews() {
        relAdvertise = findViewById(R.id.relAdvertise)
        mListTodaysTimeTable = findViewById(R.id.listTodaysTimeTable)
        mRecyclerWeekTimeTable = findViewById(R.id.recyclerShowWeekTT)
        initWeekTimeTable()

        val jsonData = JSONObject()
        jsonData.put("publishOn", Global().pageNames[2])
        jsonData.put("city", SaveSharedPreference.getSchoolCity(this))
        jsonData.put("state", SaveSharedPreference.getSchoolState(this))
        makeRequestToServer(jsonData, "advertisement/getad", Request.Method.POST, "api_getad")

    }

    fun initWeekTimeTable() {
        mArrayWeekTT.clear()
        // Must come before the loop, because it also refills mArrayWeekDays, which the loop
        // indexes with the same positions.
        val mArrayCurrentWeek = getWeekStartEndDate()
        for (i in mArrayCurrentWeek.indices) {
            mArrayWeekTT.add(WeekTimeTable(mArrayWeekDays[i], mArrayCurrentWeek[i]))
        }
        // The last argument is today's two-digit day of month, the same "dd" form as the week
        // dates, so it can be compared with them.
        mWeekTimeTableListAdapter = WeekTimeTableListAdapter(this, mArrayWeekTT, "other", SimpleDateFormat("dd", Locale.getDefault()).format(Date()))
        val linearLayoutManager = LinearLayoutManager(this@TimeTableActivity, RecyclerView.HORIZONTAL, false)
        mRecyclerWeekTimeTable.layoutManager = linearLayoutManager
        mRecyclerWeekTimeTable.itemAnimator = DefaultItemAnimator()
        mRecyclerWeekTimeTable.adapter = mWeekTimeTableListAdapter
        mRecyclerWeekTimeTable.addOnItemTouchListener(RecyclerItemClickListener(this@TimeTableActivity, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping a day rebuilds the strip with that day's date string and swaps the list
                // to that day's periods from dayData.
                val selectedDate = mArrayWeekTT[position].date
                var selectedDay: String? = mArrayWeekTT[position].day
                // Lowercased to match dayData keys; the stored names are capitalised, such as
                // "Friday".
                selectedDay = selectedDay?.toLowerCase()
                Log.d("DAte selected", "$selectedDay ----- ")
                mWeekTimeTableListAdapter = WeekTimeTableListAdapter(this@TimeTableActivity, mArrayWeekTT, "other", selectedDate!!)
                val linearLayoutManager1 = LinearLayoutManager(this@TimeTableActivity, RecyclerView.HORIZONTAL, false)
                mRecyclerWeekTimeTable.layoutManager = linearLayoutManager1
                mRecyclerWeekTimeTable.itemAnimator = DefaultItemAnimator()
                mRecyclerWeekTimeTable.adapter = mWeekTimeTableListAdapter

                // Cleared first so that a day with no entry shows an empty list alongside the
                // toast, rather than the previous day's periods.
                mListTodaysTimeTable.adapter = null
                if (dayData.containsKey(selectedDay)) {
                    mTodayTimeTableListRowAdapter = TodayTimeTableListRowAdapter(this@TimeTableActivity, 0, dayData[selectedDay]!!)
                    mListTodaysTimeTable.adapter = mTodayTimeTableListRowAdapter
                    mTodayTimeTableListRowAdapter.notifyDataSetChanged()
                } else {
                    toast("No timetable for this day")
                }

            }
        }))
    }

    /**
     * Returns the seven day-of-month strings of the current week starting on Sunday. Setting
     * DAY_OF_WEEK with Sunday as the first day moves the calendar back to this week's Sunday. On
     * Wednesday the 15th this gives "12" through "18", and across a month end it gives values such
     * as "30", "31", "01".
     */
    @SuppressLint("SimpleDateFormat")
    fun getWeekStartEndDate(): ArrayList<String> {

        var result: ArrayList<String> = ArrayList(7)
        val df = SimpleDateFormat("dd")
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.SUNDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        for (i in 0..6) {
            result.add(df.format(c.time))
            c.add(Calendar.DATE, 1)
            Log.d("CurrentWeek", result[i])
        }

        mArrayWeekDays.clear()
        mArrayWeekDays.add("Sunday")
        mArrayWeekDays.add("Monday")
        mArrayWeekDays.add("Tuesday")
        mArrayWeekDays.add("Wednesday")
        mArrayWeekDays.add("Thursday")
        mArrayWeekDays.add("Friday")
        mArrayWeekDays.add("Saturday")
        return result
    }

    /**
     * The notification badge count is read once here, so it reflects the stored value at the time
     * the menu is built.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val menuItem = menu.findItem(R.id.action_notification)

        // Replaces the menu item's action view with a custom layout, so the click goes to the
        // image inside it rather than to the item.
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)
        val view: View = MenuItemCompat.getActionView(menuItem)
        val menuLayout = view as RelativeLayout
        val tvNotificationCount = menuLayout.findViewById<TextView>(R.id.badge_notification)
        val imgNotification = menuLayout.findViewById<ImageView>(R.id.btn_menu_noti)
        imgNotification.setOnClickListener { v -> startActivity(Intent(this@TimeTableActivity, NotificationActivity::class.java)) }

        val count = SaveSharedPreference.getNotificationCount(this@TimeTableActivity)
        if (count != 0) {
            tvNotificationCount.visibility = View.VISIBLE
            tvNotificationCount.text = count.toString()
        } else {
            tvNotificationCount.visibility = View.GONE
        }
        // Returning true makes the menu display.
        return true
    }

    /**
     * Sends postData to the API base plus url and dispatches success on apiName: "api_getbyweek"
     * fills dayData and shows today, and "api_getad" loads the advert image. A status of 2 or any
     * other status gets its own toast. A reply with no statusCode, a reply that fails to parse, or
     * a network error dismisses the dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun makeRequestToServer(postData: JSONObject, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(this@TimeTableActivity)
        if (isNetworkAvailable) {
            tp.show()

            Log.d("post_data", "$url$postData")

            // The listener callbacks touch views and the dialog directly, so they assume Volley's
            // usual main-thread delivery.
            val jsObjRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData, object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // A statusCode that is not a number throws and is caught by the outer
                            // handler.
                            when (response.getString("statusCode").toInt()) {
                                1 -> {
                                    try {
                                        when (apiName) {
                                            "api_getbyweek" -> {
                                                tp.dismiss()
                                                val data = response.getJSONArray("data")
                                                for (i in 0 until data.length()) {
                                                    // The day key is lowercased here so that it matches
                                                    // dayOfWeek and the tapped day name.
                                                    val dataDays = data.getJSONObject(i).getString("_id").toLowerCase()
                                                    val periodArray = data.getJSONObject(i).getJSONArray("data")
                                                    val mArrayTodayTT = ArrayList<TodayTimeTable>()
                                                    // The period's weekday index minus today's index,
                                                    // both in Sunday-first order. For example, today
                                                    // "tuesday" (2) and data "friday" (5) give 3, and
                                                    // "sunday" data on a Tuesday gives -2. A name
                                                    // missing from the list counts as index -1.
                                                    val dayOffset = mArrayWeekDays.indexOfFirst { it.equals(dataDays, true) } - mArrayWeekDays.indexOfFirst { it.equals(dayOfWeek, true) }
                                                    for (j in 0 until periodArray.length()) {
                                                        val location = "Room No. " + periodArray.getJSONObject(j).getString("room_no")
                                                        // If the time does not parse, the returned slots
                                                        // stay null and the row fields become the text
                                                        // "null".
                                                        val startTime = timeConvert24to12(periodArray.getJSONObject(j).getString("from"))
                                                        timeConvert24to12(periodArray.getJSONObject(j).getString("to"))
                                                        // A start time that timeDifference cannot parse
                                                        // throws a ParseException, which skips the inner
                                                        // JSONException catch and lands in the outer
                                                        // catch-all.
                                                        val timeRemaining = timeDifference(periodArray.getJSONObject(j).getString("from"), dayOffset)
                                                        val facultyImage = periodArray.getJSONObject(j).getString("facultyImage")
                                                        val subjectName = periodArray.getJSONObject(j).getString("subject")
                                                        val facultyName = periodArray.getJSONObject(j).getString("facultyName")
                                                        // Every row gets the same status colour and
                                                        // designation; only the server fields vary per
                                                        // period.
                                                        val timeStatus = CircleColorStatus.RED
                                                        val designation = "Professor"
                                                        mArrayTodayTT.add(TodayTimeTable(startTime[1].toString(), startTime[2].toString(), startTime[3].toString(), subjectName, timeRemaining, facultyImage, facultyName, designation, location, timeStatus))
                                                    }

                                                    // A repeated "_id" replaces the earlier list for
                                                    // that day instead of merging with it.
                                                    dayData[dataDays] = mArrayTodayTT
                                            }
                                                // After all days are stored, today's periods are
                                                // shown if present; otherwise only the toast appears
                                                // and the list stays empty.
                                                if (dayData.containsKey(dayOfWeek)) {
                                                    mTodayTimeTableListRowAdapter = TodayTimeTableListRowAdapter(this@TimeTableActivity, 0, dayData[dayOfWeek]!!)
                                                    mListTodaysTimeTable.adapter = mTodayTimeTableListRowAdapter
                                                } else {
                                                    toast("No timetable for this day")
                                                }
                                            }
                                            "api_getad" -> {
                                                tp.dismiss()
                                                val jsonObject = response.getJSONObject("data")
                                                Picasso.with(this@TimeTableActivity).load(jsonObject.getString("media")).into(relAdvertise)
                                                relAdvertise.setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        // The "url" is read at click time from the same
                                                        // response object; an ad without one opens nothing.
                                                        val urlTo = jsonObject.optString("url").ifEmpty { return }
                                                        val uri = if (!urlTo.startsWith("http://") && !urlTo.startsWith("https://"))
                                                            Uri.parse("http://$urlTo")
                                                        else Uri.parse(urlTo)
                                                        val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                                                        startActivity(browserIntent)
                                                    }
                                                })
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        tp.dismiss()
                                        e.printStackTrace()
                                    }
                                }
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(this@TimeTableActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()


                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this@TimeTableActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }

                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(this@TimeTableActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        tp.dismiss()
                        e.printStackTrace()
                    }

                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(e: VolleyError) {
                    tp.dismiss()
                    Log.d("Error.Response", e.toString())
                }
            })
            // 30-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsObjRequest.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            jsObjRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsObjRequest)
        } else {
            // No request is queued offline, so the dialog is dismissed here even though it was
            // never shown on this path.
            tp.dismiss()
            Toast.makeText(this@TimeTableActivity, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window.
        tp.dismiss()
        super.onDestroy()
    }

    private val isNetworkAvailable: Boolean
        get() {
            // activeNetworkInfo is null when there is no default network, which counts as offline.
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    @SuppressLint("SimpleDateFormat")
    fun timeConvert24to12(time: String): Array<String?> {
        var finalArray = arrayOfNulls<String>(4)

        var date: Date? = null
        try {
            date = SimpleDateFormat("H:mm").parse(time)
            val dateNew = SimpleDateFormat("h:mm a").format(date)
            // "h" is the hour from 1 to 12, so 12:30 and 00:30 both show hour 12. For "14:05" the
            // result is ["2:05 PM", "2", "05", "PM"], and the AM/PM text follows the default
            // locale.
            val hours = SimpleDateFormat("h").format(date)
            val min = SimpleDateFormat("mm").format(date)
            val amPm = SimpleDateFormat("a").format(date)

            finalArray[0] = dateNew
            finalArray[1] = hours
            finalArray[2] = min
            finalArray[3] = amPm

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return finalArray
    }

    /**
     * Returns a countdown from now to serverTime, shifted by dayOffset whole days, truncated to
     * whole hours or minutes.
     */
    fun timeDifference(serverTime: String, dayOffset: Int = 0): String {
        // The current time is formatted with seconds, but it is parsed back with "HH:mm", which
        // stops after the minutes, so seconds are dropped and both times fall on the same base
        // date.
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("HH:mm:ss")
        val c = Calendar.getInstance().time

        val currentTime = sdf.format(c)


        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("HH:mm")
        val startDate = format.parse(serverTime)
        val currentDate = format.parse(currentTime)
        // dayOffset is how many days after today (negative: before) the period's weekday falls.
        val millis = startDate.time - currentDate.time + dayOffset * 86400000L

        // Integer division truncates; for example, 59 minutes gives Hours 0 and falls through to
        // the minutes text.
        val totalMins = (millis / 1000 / 60).toInt()
        val Hours = totalMins / 60

        val mDifference: String

        // Worked examples: start "14:30" at 13:10 with offset 0 gives 80 minutes and "Will start
        // in 1 hours". Start "14:30" at 14:00 gives "Will start in 30 minutes". Start "09:00" at
        // 13:00 with offset 2 gives 2640 minutes, which is 44 hours. Any zero or negative total,
        // including offset -1, gives "Completed".
        if (Hours > 0) {
            mDifference = "Will start in " + Hours + " hours"
        } else if (totalMins > 0) {
            mDifference = "Will start in " + totalMins + " minutes"
        } else {
            mDifference = "Completed"
        }
        return mDifference
    }

}
