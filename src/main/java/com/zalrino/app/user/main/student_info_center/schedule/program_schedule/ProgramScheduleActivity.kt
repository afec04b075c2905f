/*
 * Loads program schedules grouped by class from the server and lets the user browse them by class.
 * onCreate runs initToolbar, which runs initViews, which sends one POST through
 * makeRequestToServer. The response listener fills mArrayClassList and mArrayDataList, binds the
 * class spinner and only then registers this activity as its selection listener. onItemSelected
 * then lists the chosen class's entries in reverse order, and tapping an entry opens a dialog
 * whose date parts come from dateTimeSeparator. Both collections are shared between the response
 * parsing and the selection handler.
 */
package com.zalrino.app.user.main.student_info_center.schedule.program_schedule

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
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

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that is also the class spinner's selection listener, so the onItemSelected and
 * onNothingSelected overrides below receive that spinner's events once the response handler
 * registers it.
 */
@Suppress("PrivatePropertyName")
class ProgramScheduleActivity : AppCompatActivity(),
    AdapterView.OnItemSelectedListener {

    /**
     * Progress dialog created in initViews; makeRequestToServer, its callbacks and onDestroy all
     * dismiss it, so it must be created before any of them run.
     */
    lateinit var tp: TransparentProgressDialog
    lateinit var mListProgramSchedule: ListView
    lateinit var mSpinnerSelectClass: Spinner

    /**
     * Spinner labels: index 0 is always the "Please Select Class" placeholder and later indices
     * are class names in server order, matching spinner positions one to one.
     */
    var mArrayClassList: ArrayList<String> = ArrayList()
    /**
     * Program entries per class, keyed by the lowercased class name, so lookups from
     * onItemSelected must lowercase the spinner label the same way.
     */
    var mArrayDataList: HashMap<String, java.util.ArrayList<ProgramSchedule>> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the inflated views, and
        // requestWindowFeature must come before setContentView, which Android requires.
        setTheme(R.style.AppThemePurple)
        //to set full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_schedule)

        // initToolbar ends by calling initViews, so the toolbar is bound before the views are
        // looked up and the request is sent.
        initToolbar()

    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        // Created before makeRequestToServer runs, because that method shows or dismisses it at
        // once.
        tp = TransparentProgressDialog(this)
        mListProgramSchedule = findViewById(R.id.listProgramSchedule)
        mSpinnerSelectClass = findViewById(R.id.spinnerSelectClass)

        // Request body: the schedule type, the device uuid from Global and the stored class id.
        var postData = JSONObject()
        postData.put("type", "program")
        postData.put("uuid", Global().uuid)
        postData.put("classId", SaveSharedPreference.getClassId(this))
        // The "api_program" tag picks the parsing branch inside the response listener; no other
        // tag is handled there.
        makeRequestToServer(postData, "schedule/getall", Request.Method.POST, "api_program")

    }

    /**
     * Also fires for the spinner's initial selection of position 0 after the adapter is set; that
     * case only clears the list.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedClass = mArrayClassList[position].toLowerCase()
        // Clearing first means picking the placeholder at position 0 leaves the list empty instead
        // of showing the previous class.
        mListProgramSchedule.adapter = null
        if (position != 0) {
            // A copy is reversed so the stored list keeps server order; for entries A, B, C the
            // list shows C, B, A. The !! assumes every non-placeholder label has a map entry,
            // which holds because both are filled together in the response handler.
            val dataList = ArrayList(mArrayDataList[selectedClass]!!)
            dataList.reverse()

            val programScheduleAdapter = ProgramScheduleAdapter(this, 0, dataList)
            mListProgramSchedule.adapter = programScheduleAdapter

            // The lambda's position shadows the outer one and indexes the reversed copy, so it
            // matches the row tapped. If the stored date string fails to parse, all three date
            // parts become empty strings and the dialog still opens.
            mListProgramSchedule.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    var programDate = try { dateTimeSeparator(dataList[position].scheduleDateString) } catch (e: ParseException) { arrayOf("", "", "") }
                    // dateTimeSeparator returns year, "MMM dd" and time in that order, so index 1
                    // (the month and day) is the dialog's date, index 0 its year, index 2 the time.
                    dialogProgramSchedule(
                        programDate[1],
                        programDate[0],
                        "Class : $selectedClass",
                        programDate[2],
                        dataList[position].programTitle,
                        dataList[position].programDescription
                    )
                }

        }

    }

    /**
     * Builds and shows a one-off dialog with the six given strings; the class text reaches it in
     * lowercase because selectedClass was lowercased.
     */
    private fun dialogProgramSchedule(
        programDate: String, programYear: String, programClass: String,
        programTiming: String, programName: String, programDescription: String
    ) {
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_program_schedule)
            // A transparent window background lets only the inflated layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val textProgramDate: TextView = dialog.findViewById(R.id.textProgramDate)
            val textProgramYear: TextView = dialog.findViewById(R.id.textProgramYear)
            val textProgramClass: TextView = dialog.findViewById(R.id.textProgramClass)
            val textProgramTiming: TextView = dialog.findViewById(R.id.textProgramTiming)
            val textProgramName: TextView = dialog.findViewById(R.id.textProgramName)
            val textProgramDescription: TextView = dialog.findViewById(R.id.textProgramDescription)

            textProgramName.text = programName
            textProgramDate.text = programDate
            textProgramYear.text = programYear
            textProgramClass.text = programClass
            textProgramTiming.text = programTiming
            textProgramDescription.text = programDescription
            dialog.show()
        } catch (e: Exception) {
            // Any failure while inflating or filling the dialog is only logged, and no dialog
            // appears.
            Log.d("Exceptio521", "error " + e.message)
        }
    }

    /**
     * Nothing to do; the list keeps whatever was last shown.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Replaces the notification item's view with a custom layout that holds a badge and a button
     * opening NotificationActivity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        val notificationItem: MenuItem = menu.findItem(R.id.action_notification)

        MenuItemCompat.setActionView(notificationItem, R.layout.layout_noti_white)
        val layoutNoti = MenuItemCompat.getActionView(notificationItem) as RelativeLayout

        val tvBadgeCount = layoutNoti.findViewById<View>(R.id.badge_notification) as TextView
        val btnNoti = layoutNoti.findViewById<View>(R.id.btn_menu_noti) as ImageView

        btnNoti.setOnClickListener { startActivity(Intent(this@ProgramScheduleActivity, NotificationActivity::class.java)) }

        // The count is read only when the menu is created, so the badge does not change while this
        // screen stays open.
        val notificationCount = SaveSharedPreference.getNotificationCount(this)

        if (notificationCount != 0) {
            tvBadgeCount.visibility = View.VISIBLE
            tvBadgeCount.text = notificationCount.toString()
        } else {
            tvBadgeCount.visibility = View.GONE
        }

        // Returning true makes the menu visible.
        return true
    }


    /**
     * Sends one JSON request to Global().globalUrl_API plus url, and apiName decides how a
     * successful reply is parsed. The progress dialog is dismissed on every path except a status-1
     * reply whose apiName has no branch.
     */
    private fun makeRequestToServer(
        postData: JSONObject,
        url: String, method: Int, apiName: String
    ) {
        // The app cache is cleared before every request, whether or not a network is available.
        ClearCache.deleteCache(this)

        if (this.isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", url + postData.toString())
            val request = JsonObjectRequest(
                method, Global().globalUrl_API + url, postData,
                Response.Listener { response ->
                    Log.d("ResponseReceived ", response.toString() + "")
                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and parsed as an integer; a
                            // non-numeric value throws NumberFormatException, which the outer
                            // catch handles by dismissing the progress dialog.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 -> try {
                                    when (apiName) {
                                        "api_program" -> {
                                            tp.dismiss()
                                            val jsonArrayData = response.getJSONArray("data")

                                            // Clearing and re-adding the placeholder keeps it at
                                            // index 0, so spinner positions line up with the class
                                            // names that follow.
                                            mArrayClassList.clear()
                                            mArrayClassList.add("Please Select Class")

                                            for (i in 0 until jsonArrayData.length()) {
                                                // Each data element carries the class name in "_id"
                                                // and its programs in "data"; if either is missing,
                                                // a JSONException aborts the loop and the spinner is
                                                // never bound.
                                                val className = jsonArrayData
                                                    .getJSONObject(i)
                                                    .getString("_id")
                                                val programArray =
                                                    jsonArrayData.getJSONObject(i).getJSONArray("data")

                                                val arrayDataList: java.util.ArrayList<ProgramSchedule> =
                                                    java.util.ArrayList()
                                                var programTitle: String
                                                var programDescription: String
                                                var programDate: String
                                                var programDateString: String
                                                var scheduleDate: String
                                                Log.d("JSONARRAY", programArray.toString())

                                                for (j in 0 until programArray.length()) {

                                                    // An entry without a title is named by its 1-based
                                                    // position, so the third untitled entry becomes
                                                    // "Lecture-3".
                                                    programTitle =
                                                        if (programArray.getJSONObject(j).has("title")) programArray
                                                            .getJSONObject(j).getString("title")
                                                        else "Lecture-"+(j+1).toString()
                                                    var createdDate =if (programArray.getJSONObject(j).has("createDate")) programArray
                                                        .getJSONObject(j).getString("createDate") else ""
                                                    // A missing createDate becomes "" here, and dateTime
                                                    // throws on that; the entry then shows an empty date.
                                                    programDate = try { dateTime(createdDate) } catch (e: ParseException) { "" }

                                                    scheduleDate = if (programArray.getJSONObject(j).has("date_time"))programArray
                                                        .getJSONObject(j).getString("date_time") else ""
                                                        // The description shown in the dialog comes from the
                                                        // entry's "status" field.
                                                        programDescription =if (programArray.getJSONObject(j).has("status"))  programArray
                                                        .getJSONObject(j).getString("status")else ""
                                                        // A missing date_time also becomes "" and throws in
                                                        // the same way, leaving that date empty too.
                                                        programDateString= try { dateTime(scheduleDate) } catch (e: ParseException) { "" }

                                                    arrayDataList.add(
                                                        ProgramSchedule(
                                                            programTitle,
                                                            programDescription,
                                                            programDate,
                                                            programDateString,
                                                            scheduleDate
                                                        )
                                                    )

                                                }
                                                // The label keeps its original case for display,
                                                // while the map key is lowercased to match the
                                                // lookup in onItemSelected.
                                                mArrayClassList.add(className)
                                                mArrayDataList[className.toLowerCase()] =
                                                    arrayDataList
                                            }
                                            val arrayAdapter = ArrayAdapter(
                                                this,
                                                android.R.layout.simple_spinner_item,
                                                mArrayClassList
                                            )
                                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                            mSpinnerSelectClass.adapter = arrayAdapter
                                            // The listener is attached only after the adapter is
                                            // set, so onItemSelected never runs before the map is
                                            // filled.
                                            mSpinnerSelectClass.onItemSelectedListener = this

                                        }
                                    }
                                } catch (e: JSONException) {
                                    // A JSON error while parsing a status-1 reply only dismisses
                                    // the progress dialog and leaves the spinner as it was.
                                    tp.dismiss()
                                    e.printStackTrace()
                                }

                                2 -> {
                                    // Status 2 is reported with a fixed credentials message.
                                    tp.dismiss()
                                    Toast.makeText(
                                        this,
                                        "Incorrect Username or Password", Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // A reply without statusCode gets the same generic message as an
                            // unknown status.
                            tp.dismiss()
                            Toast.makeText(
                                this,
                                "Something went wrong,please try later", Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } catch (e: Exception) {
                        // Catches anything thrown outside the inner JSON handling, such as a
                        // failed statusCode parse.
                        tp.dismiss()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    tp.dismiss()
                    // Network or HTTP errors are only logged, and the user sees no message.
                    Log.d("Error.Response", error.toString())
                }
            )
            // Each attempt may take up to 30000 ms before Volley retries with its default retry
            // count and backoff.
            request.retryPolicy = DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // Disabling the cache makes every call fetch fresh data instead of a stored response.
            request.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(request)
        } else {
            // When offline, no request is sent and a connection message is shown instead.
            tp.dismiss()
            Toast.makeText(
                this,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onDestroy() {
        // tp is always set by this point, because initViews runs from onCreate.
        tp.dismiss()
        super.onDestroy()
    }

    private fun isNetworkAvailable(): Boolean {
        // activeNetworkInfo is null when no default network exists, so the result is true only for
        // an existing, connected network.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    /**
     * Turns an ISO-style UTC timestamp into "dd MMM yyyy hh:mm a" in the IST zone, with month
     * names in the device's default locale. For example, a time of 10:30:00Z becomes 04:00 PM on
     * the same day. Unparseable input, including an empty string, throws ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateTime(dateString: String): String {
        // Replacing "T" with a space and dropping "Z" fits the text to the pattern on the next
        // line. DateFormat.parse ignores trailing text, so a fractional-seconds suffix is dropped
        // rather than rejected.
        val convertedstr=dateString.replace( "T"," ").replace("Z","")
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
        val date = utcFormat.parse(convertedstr)
        val monthFormat = SimpleDateFormat("dd MMM yyyy")
        // Output is formatted in IST while the input is read as UTC, so the shown date can be the
        // next day for late UTC times.
        monthFormat.setTimeZone(TimeZone.getTimeZone("IST"))
        val FormattedTime: SimpleDateFormat = SimpleDateFormat("hh:mm a")
        FormattedTime.setTimeZone(TimeZone.getTimeZone("IST"))
        val DateTime = monthFormat.format(date).toString()+ " " + FormattedTime.format(date).toString()
        return DateTime .toString()
    }
    @SuppressLint("SimpleDateFormat")
    fun dateTimeSeparator(dateString: String): Array<String> {
        val convertedstr=dateString.replace( "T"," ").replace("Z","")
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
        val date = utcFormat.parse(convertedstr)
        val FormattedDate: SimpleDateFormat = SimpleDateFormat("MMM dd")
        FormattedDate.setTimeZone(TimeZone.getTimeZone("IST"))
        val FormattedTime: SimpleDateFormat = SimpleDateFormat("hh:mm a")
        FormattedTime.setTimeZone(TimeZone.getTimeZone("IST"))
        // The year is also taken in IST, so a UTC time on the last evening of a year can show the
        // following year.
        val FormattedYear: SimpleDateFormat = SimpleDateFormat("yyyy")
        FormattedYear.setTimeZone(TimeZone.getTimeZone("IST"))
        // year, "MMM dd", time
        return arrayOf(FormattedYear.format(date).toString(), FormattedDate.format(date).toString(), FormattedTime.format(date).toString())
    }

}
