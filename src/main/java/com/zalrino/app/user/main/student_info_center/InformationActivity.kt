/*
 * Builds the student information center screen: a grid of feature shortcuts, a horizontal strip of
 * the current Sunday-to-Saturday week, and cards for the next timetable slot, the next exam, the
 * latest score and an advertisement. onCreate sets the theme and layout, then initToolbar,
 * initViews, initSICOptions and initWeekTimeTable run as a chain, so every view is bound before
 * any card is filled. Four POST requests go through makeRequestToServer, and each reply is routed
 * by its apiName tag to the branch that writes the matching card. The dialog tp is shown per
 * request and dismissed on every reply path, while the three ripple views open the timetable, exam
 * and score screens once their animation ends.
 */
package com.zalrino.app.user.main.student_info_center

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.SICGridAdapter
import com.zalrino.app.user.adapter.WeekTimeTableListAdapter
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.student_info_center.notice.NoticeActivity
import com.zalrino.app.user.main.student_info_center.schedule.Timetable.TimeTableActivity
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.score.ScoreActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.model.SICOptions
import com.zalrino.app.user.util.model.WeekTimeTable
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.Utility
import com.zalrino.app.user.util.utils.VollySingleTon

import android.support.v7.app.AppCompatActivity
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class InformationActivity : AppCompatActivity(), RippleRelativeLayout.OnRippleCompleteListener {

    /**
     * Grid entries rebuilt by initSICOptions; the list is cleared first so a repeat call does not
     * duplicate tiles.
     */
    internal var mArraySICOption = ArrayList<SICOptions>()
    /**
     * One WeekTimeTable per day of the current week, built by initWeekTimeTable from two parallel
     * lists.
     */
    internal var mArrayWeekTT = ArrayList<WeekTimeTable>()
    /**
     * Short day names Sun to Sat, filled as a side effect of getWeekStartEndDate, so it stays
     * empty until that method has run; index i matches index i of the date list that method
     * returns.
     */
    internal var mArrayWeekDays = ArrayList<String>()

    lateinit var textSubjectName: TextView
    lateinit var textClassStartTime: TextView
    lateinit var textClassTiming: TextView
    /**
     * Progress dialog shown by makeRequestToServer for each request and dismissed by the response,
     * error and offline paths.
     */
    lateinit var tp: TransparentProgressDialog
    lateinit var mTextViewLatestScoreStudentName: TextView
    lateinit var mTextViewLatestScoreBoard: TextView
    lateinit var mTextViewLatestScorePercentage: TextView
    lateinit var mImageLatestScore: ImageView
    lateinit var textViewSubject: TextView
    lateinit var textViewClassTiming: TextView
    lateinit var textViewDay: TextView
    lateinit var textViewDate: TextView
    lateinit var textStartson: TextView
    lateinit var mGridSICOptions: GridView
    /**
     * Separate dialog used only while the grid adapter is built synchronously in initSICOptions.
     */
    lateinit var mProgress: TransparentProgressDialog
    lateinit var mRecyclerWeekTimeTable: RecyclerView
    lateinit var textViewSeeAllTodayTimetable: RippleRelativeLayout
    lateinit var textViewSeeAllUpcomingExams: RippleRelativeLayout
    lateinit var textViewSeeAllLatestScore: RippleRelativeLayout

    /**
     * Receives the advertisement image; its click listener is set only after an api_getad reply
     * arrives, so tapping it before then does nothing.
     */
    lateinit var relAdvertise: ImageView

    /**
     * Called by each RippleRelativeLayout registered in initViews once its ripple finishes, so
     * navigation waits for the animation; the view id picks the screen, and any other id is
     * ignored.
     */
    override fun onComplete(rippleView: RippleRelativeLayout?) {
        when(rippleView!!.id)
        {
            R.id.rippleViewSeeAllTodayTimetable ->
                startActivity(Intent(this@InformationActivity, TimeTableActivity::class.java))

            R.id.rippleViewSeeAllUpcomingExam ->
                startActivity(Intent(this@InformationActivity, ExamScheduleActivity::class.java))

            R.id.rippleLatestScoreSeeAll ->
                startActivity(Intent(this@InformationActivity, ScoreActivity::class.java))

        }
    }

    /**
     * The theme is applied before super.onCreate and setContentView so the inflated layout uses
     * its styles; setting it afterwards would not restyle views already inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)

        initToolbar()
    }

    /**
     * Installs the toolbar as action bar with the title hidden and back navigation mapped to
     * onBackPressed, then continues into initViews, so the rest of setup runs only after the
     * action bar exists.
     */
    private fun initToolbar() {

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Non-null here because setSupportActionBar was just called.
        supportActionBar!!.setDisplayShowTitleEnabled(false)


        toolbar.setTitle("")

        initViews()
    }

    @SuppressLint("SimpleDateFormat")
    private fun initViews() {
        // Must exist before any makeRequestToServer call below, since that method shows and
        // dismisses it.
        tp = TransparentProgressDialog(this@InformationActivity)

        Utility.checkPermission(this@InformationActivity)


        relAdvertise = findViewById(R.id.relAdvertise)



        //Todays TimeTable
        textSubjectName = findViewById(R.id.textSubjectName)
        textClassStartTime = findViewById(R.id.textClassStartTime)
        textClassTiming = findViewById(R.id.textClassTiming)

        //Upcoming Exam
        textViewSubject = findViewById(R.id.textViewSubject)
        textViewClassTiming = findViewById(R.id.textViewClassTiming)
        textViewDay = findViewById(R.id.textViewDay)
        textViewDate = findViewById(R.id.textViewDate)
        textStartson = findViewById(R.id.textStartson)

        //latest score
        mTextViewLatestScoreStudentName = findViewById(R.id.textLatestScoreStudName)
        mTextViewLatestScoreBoard = findViewById(R.id.textLatestScoreBoard)
        mTextViewLatestScorePercentage = findViewById(R.id.textLatestScorePercentage)
        mImageLatestScore = findViewById(R.id.imageLatestScore)




        mProgress = TransparentProgressDialog(this@InformationActivity)
        mGridSICOptions = findViewById(R.id.gridStudInfoOption)
        mRecyclerWeekTimeTable = findViewById(R.id.recyclerShowWeekTT)
        // The three ripple views act as "see all" links; registering this activity routes their
        // completion to onComplete.
        textViewSeeAllTodayTimetable = findViewById(R.id.rippleViewSeeAllTodayTimetable)
        textViewSeeAllUpcomingExams = findViewById(R.id.rippleViewSeeAllUpcomingExam)
        textViewSeeAllLatestScore = findViewById(R.id.rippleLatestScoreSeeAll)


        textViewSeeAllTodayTimetable.setOnRippleCompleteListener(this)
        textViewSeeAllUpcomingExams.setOnRippleCompleteListener(this)
        textViewSeeAllLatestScore.setOnRippleCompleteListener(this)



        //======= Todays Upcoming ==================

        //Get-RecentExams Request
        var recentExamData = JSONObject()
        // The body carries the uuid and the stored class id; the reply fills the upcoming-exam
        // card through the api_recent_exam branch.
        recentExamData.put("uuid", Global().uuid)
        recentExamData.put("classId", SaveSharedPreference.getClassId(this@InformationActivity))
        makeRequestToServer(recentExamData, "schedule/getrecent", Request.Method.POST, "api_recent_exam")   //End Get-RecentExams

        //Get-RecentTimeTable Request
        val mdformat = SimpleDateFormat("HH:mm:ss")
        val date = Date()
        val day = SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.time)
        val timing = mdformat.format(date)

        // The reply is read by the api_recent_timetable branch, which shows only the first element
        // of its data array.
        var timeTableData = JSONObject()
        timeTableData.put("uuid", Global().uuid)
        timeTableData.put("from",timing)
        timeTableData.put("day",day)
        timeTableData.put("classId", SaveSharedPreference.getClassId(this@InformationActivity))
        makeRequestToServer(timeTableData, "timetable/getrecent", Request.Method.POST, "api_recent_timetable")   //End Get-RecentTimeTable



        //Advertise API
        var adData = JSONObject()
        // The page key is taken from Global().pageNames at index 9, with the school city and state
        // from saved preferences; the reply lands in the api_getad branch.
        adData.put("publishOn", Global().pageNames[9])
        adData.put("city",SaveSharedPreference.getSchoolCity(this@InformationActivity))
        adData.put("state", SaveSharedPreference.getSchoolState(this@InformationActivity))
        makeRequestToServer(adData, "advertisement/getad", Request.Method.POST, "api_getad")   //End Advertise API


        // Runs after the four requests have been queued; their replies are delivered later on the
        // main thread, by which time the grid and week strip exist.
        initSICOptions()

    }

    //Student Information Center Options in grid
    @Throws(JSONException::class)
    fun initSICOptions() {

        //Latest Score setup
        mTextViewLatestScoreStudentName.text = SaveSharedPreference.getStudentName(this@InformationActivity)

        //Latest Score Api
        var latestScoreData = JSONObject()
        // Looked up by student id, unlike the exam and timetable requests, which use the class id.
        latestScoreData.put("studentId",SaveSharedPreference.getStudentId(this@InformationActivity))
        latestScoreData.put("uuid",Global().uuid)
        makeRequestToServer(latestScoreData, "score/getlatest", Request.Method.POST, "api_latestscore")   //End Of Latest Score Api





        // Shown and dismissed within the same synchronous block around the adapter build.
        mProgress.show()
        mArraySICOption.clear()

        // The order of these eight adds is the position order handed to SICGridAdapter.
        mArraySICOption.add(SICOptions(getString(R.string.schedule),R.drawable.schedule))
        mArraySICOption.add(SICOptions(getString(R.string.attendance),R.drawable.attedance))
        mArraySICOption.add(SICOptions(getString(R.string.score),R.drawable.score))
        mArraySICOption.add(SICOptions(getString(R.string.applyforleave),R.drawable.apply_for_leave))
        mArraySICOption.add(SICOptions(getString(R.string.notes),R.drawable.notes))
        mArraySICOption.add(SICOptions(getString(R.string.books_n_stationary),R.drawable.books_and_stationary))
        mArraySICOption.add(SICOptions(getString(R.string.task),R.drawable.task))
        mArraySICOption.add(SICOptions(getString(R.string.fees),R.drawable.icn_fees))

        val gridAdapter = SICGridAdapter(this@InformationActivity,mArraySICOption)
        mGridSICOptions.adapter = gridAdapter
        mProgress.dismiss()

        //Initialize Week Time Table
        initWeekTimeTable()
    }


    //Initialize Weekly Time Table
    fun initWeekTimeTable() {
        mArrayWeekTT.clear()

        // getWeekStartEndDate must run before mArrayWeekDays is read, because it refills that
        // list; both lists hold seven entries, so index i pairs a day name with its date.
        val allDateOfWeek = getWeekStartEndDate()
        val iterateDays = allDateOfWeek.size
        for (i in 0 until iterateDays){
            val day = mArrayWeekDays.get(i)
            val date = allDateOfWeek.get(i)

            val weekTimeTable = WeekTimeTable(day, date)
            mArrayWeekTT.add(weekTimeTable)
        }

        // Today's two-digit day of month, such as "07", in the same dd form as the strip's dates,
        // passed to the adapter with the "info" tag.
        val currentDate = SimpleDateFormat("dd", Locale.getDefault()).format(Date())

        val adapter = WeekTimeTableListAdapter(this@InformationActivity, mArrayWeekTT,"info",currentDate)

        val mLayoutManager : LinearLayoutManager
        // Horizontal and not reversed, so Sunday sits at the left.
        mLayoutManager = LinearLayoutManager(this@InformationActivity, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerWeekTimeTable.setLayoutManager(mLayoutManager)
        mRecyclerWeekTimeTable.setItemAnimator(DefaultItemAnimator())
        mRecyclerWeekTimeTable.adapter = adapter
    }

    @SuppressLint("SimpleDateFormat")
    fun getWeekStartEndDate(): ArrayList<String> {
        // Setting DAY_OF_WEEK to SUNDAY with Sunday as first day of week moves the calendar back
        // to the Sunday that opens the current week, or keeps today if it is Sunday. On a
        // Wednesday the 15th it moves to Sunday the 12th and the loop yields 12 through 18; across
        // a month end the numbers wrap, such as 30, 31, 01, 02, because only dd is kept.
        val format = SimpleDateFormat("dd")
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)

        val days = ArrayList<String>(7)
        // Adding one DAY_OF_MONTH per step lets Calendar roll into the next month or year.
        for (i in 0..6) {
            days.add(format.format(cal.time))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Refilled on every call so its seven names stay aligned with the seven dates returned.
        mArrayWeekDays.clear()
        mArrayWeekDays.add("Sun")
        mArrayWeekDays.add("Mon")
        mArrayWeekDays.add("Tue")
        mArrayWeekDays.add("Wed")
        mArrayWeekDays.add("Thu")
        mArrayWeekDays.add("Fri")
        mArrayWeekDays.add("Sat")

        return days

    }



    /**
     * Replaces the notification item with a custom action view whose badge is hidden here and
     * whose image opens NotificationActivity; a custom action view does not route clicks through
     * onOptionsItemSelected, hence the direct listener.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.notice, menu)


        val item =  menu.findItem(R.id.action_notification)

        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        val mRootView = MenuItemCompat.getActionView(item) as RelativeLayout

        val textView = mRootView.findViewById(R.id.badge_notification) as TextView
        val imageView = mRootView.findViewById(R.id.btn_menu_noti) as ImageView
        imageView.setOnClickListener{
            startActivity(Intent(this@InformationActivity, NotificationActivity::class.java))
        }
        textView.setVisibility(View.INVISIBLE)

        return true
    }

    /**
     * Only the notice item is handled here; the super result is returned for every item, including
     * that one.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        when (item!!.getItemId()) {
            R.id.action_notice ->
                startActivity(Intent(this@InformationActivity, NoticeActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }


    //Call Api
    @SuppressLint("SetTextI18n")
    private fun makeRequestToServer(post_data: JSONObject, url: String, method: Int, apiName: String) {

        // Runs on every call, before the network check.
        ClearCache.deleteCache(this@InformationActivity)


        if (isNetworkAvailable()) {
            // Every reply path below, including the error listener and both catch blocks,
            // dismisses it.
            tp.show()
            Log.d("post_data", url + "" + post_data)
            val jsonObjectRequest = JsonObjectRequest(
                    method, Global().globalUrl_API + url, post_data,
                    Response.Listener 	{ response ->

                        Log.d("ResponseReceived ", "" + response.toString());

                        try {
                            // A reply without statusCode is treated like an unknown code: dialog
                            // dismissed and generic toast shown.
                            if(response.has("statusCode")) {

                                // statusCode arrives as a string, so it is converted to an Int
                                // here. A non-numeric value throws NumberFormatException, which
                                // the generic catch below absorbs. Codes other than 1 and 2
                                // dismiss the dialog with a message.
                                when (response.getString("statusCode").toInt()) {
                                    1 -> {
                                        // apiName, not the url, picks the branch; a name with no
                                        // branch here writes nothing.
                                        when(apiName) {
                                            //api_latestscore
                                            "api_latestscore" -> {
                                                // Dismissed before parsing, so a later throw leaves
                                                // no dialog open.
                                                tp.dismiss()

                                                Log.d("LatestScoreRes",""+response)
                                                //Student Image set
                                                try{
                                                    // A missing studentImage makes getString throw; the
                                                    // empty catch skips the photo and the card still
                                                    // fills.
                                                    val mImage = response.getString("studentImage")
                                                    Picasso.with(this@InformationActivity)
                                                            .load(mImage)
                                                            .into(mImageLatestScore)
                                                }catch (e:Exception)
                                                {

                                                }

                                                // Null or absent data hides the whole latest-score
                                                // layout, and return@Listener leaves the listener
                                                // without touching the percentage.
                                                var mOutOfMarks : Double = 0.0
                                                var mTotalMarks : Double = 0.0
                                                //data
                                                if(!response.isNull("data"))
                                                {
                                                    val mDataObject = response.getJSONObject("data")

                                                    mTextViewLatestScoreStudentName.text = mDataObject.getString("studentName")
                                                    mTextViewLatestScoreBoard.text = "Class "+mDataObject.getString("class")
                                                    mOutOfMarks = mDataObject.getDouble("out_of_marks")
                                                    mTotalMarks = mDataObject.getDouble("total_marks")
                                                }else{
                                                    val mLatestScoreLayout = findViewById(R.id.linearLatestScore) as LinearLayout
                                                    mLatestScoreLayout.visibility = View.GONE
                                                    return@Listener
                                                }

                                                try {
                                                    // With out_of_marks 45 and total_marks 60 the value
                                                    // is 0.75, shown as "75 %"; toInt truncates, so 2 of
                                                    // 3 renders as "66 %".
                                                    val value = mOutOfMarks / mTotalMarks
                                                    val mPercentageValue = value * 100

                                                    mTextViewLatestScorePercentage.text = "${mPercentageValue.toInt()} %"


                                                }catch (e:Exception)
                                                {
                                                    tp.dismiss()
                                                    e.printStackTrace()
                                                }


                                            }//End Latest api_score

                                        //api_adv
                                            "api_getad" -> {
                                                tp.dismiss()

                                                // A reply without a data object throws here and the
                                                // generic catch handles it, so neither the image nor
                                                // a click listener is set.
                                                val mDataObject = response.getJSONObject("data")

                                                // The click listener below reads url from this
                                                // reply's object at tap time; optString yields ""
                                                // for a missing url, which ifEmpty turns into an
                                                // early return@setOnClickListener.
                                                Picasso.with(this@InformationActivity).load(mDataObject.getString("media")).into(relAdvertise)

                                                //to set the url for advertise; an ad without one opens nothing
                                                relAdvertise.setOnClickListener { v ->
                                                    val mURLCome = mDataObject.optString("url").ifEmpty { return@setOnClickListener }
                                                    var i : Intent? = null
                                                    if(mURLCome.startsWith("http://") || mURLCome.startsWith("https://")) {
                                                        i = Intent(Intent.ACTION_VIEW, Uri.parse(mURLCome))
                                                    }else{
                                                        i = Intent(Intent.ACTION_VIEW, Uri.parse("http://"+mURLCome))
                                                    }



                                                    startActivity(i)
                                                }
                                            }

                                            //api_recent_exam
                                            "api_recent_exam" -> {
                                                tp.dismiss()

                                                // Null or absent data leaves the exam card as the
                                                // layout defines it.
                                                if(!response.isNull("data")) {

                                                    val mResObject = response.getJSONObject("data")

                                                    var mSubject = mResObject.getString("subjectName")
                                                    // Every space becomes a line break, so a two-word
                                                    // subject prints on two lines.
                                                    mSubject = mSubject.replace(" ","\n")
                                                    textViewSubject.text = mSubject

                                                    // dateTime returns date, time and day in that order,
                                                    // so index 2 goes to the day view and index 0 to the
                                                    // date view; a ParseException falls to the generic
                                                    // catch below.
                                                    val mTimingGet = dateTime(mResObject.getString("date_time"))

                                                    textViewDay.text = mTimingGet[2]
                                                    textViewClassTiming.text = mTimingGet[1]
                                                    textViewDate.text = mTimingGet[0]

                                                    if (TextUtils.isEmpty(textViewClassTiming.text.toString())) {
                                                        textStartson.text = "Starts On"
                                                    }




                                                }
                                            } //End Recent Exam


                                        //api_recent_timetable
                                            "api_recent_timetable" -> {
                                                tp.dismiss()

                                                // Only the first slot is shown; an empty or missing
                                                // data array throws JSONException, which the catch
                                                // dismisses and logs.
                                                val mCurrentObject = response.getJSONArray("data").getJSONObject(0)

                                                // A slot from 14:00 to 14:45 is shown as "2:00 PM to
                                                // 2:45 PM".
                                                val fromTime = timeConvert24to12(mCurrentObject.getString("from"))
                                                val toTime = timeConvert24to12(mCurrentObject.getString("to"))

                                                // The countdown text comes from the start time only,
                                                // such as "In 2 hours" or "Completed".
                                                val inOut = timeDifference(mCurrentObject.getString("from"))

                                                textSubjectName.text = mCurrentObject.getString("subject")
                                                textClassStartTime.text = inOut
                                                textClassTiming.text = "$fromTime to $toTime"
                                            } //End api_recent_timetable

                                        }
                                    }

                                    // Code 2 shows the same fixed credentials message whichever
                                    // apiName made the call.
                                    2 -> {
                                        tp.dismiss()

                                        Toast.makeText(this@InformationActivity,"Incorrect Username or Password",Toast.LENGTH_SHORT).show()
                                    }
                                    else -> {
                                        tp.dismiss()
                                        Toast.makeText(this@InformationActivity,"Something went wrong,please try later",Toast.LENGTH_SHORT).show()
                                    }

                                }
                            }else{

                                tp.dismiss()

                                Toast.makeText(this@InformationActivity,"Something went wrong,please try later",Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            // JSONException and other exceptions both dismiss and log without a
                            // toast, so a malformed reply leaves its card unchanged.
                            tp.dismiss()

                            e.printStackTrace()
                        }catch (e:Exception){

                            tp.dismiss()

                            e.printStackTrace()
                        }

                    },
                    Response.ErrorListener { error ->
                        tp.dismiss()

                        // Transport and HTTP errors end here once retries are used up; the dialog
                        // is dismissed and the error logged, with no toast.
                        Log.d("Error.Response", error.toString())
                    }
            )

            // 30000 ms timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Not cached, so each call fetches fresh data.
            jsonObjectRequest.setShouldCache(false)
            // Queued with the application context rather than the activity.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)
        }else{
            // Dismissed here although this path never showed it.
            tp.dismiss()
            Toast.makeText(this@InformationActivity,"Unable to connect \n Please check internet connection",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * activeNetworkInfo is null when no network is active, which counts as offline; a network that
     * exists but is not connected also counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active_network = connectivityManager.activeNetworkInfo
        return active_network != null && active_network.isConnected
    }





    //Convert given String into Date and time
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateTime(dateString: String): Array<String> {
        // Turns an ISO form such as yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd HH:mm:ss; parse reads
        // from the start and ignores trailing text such as fractional seconds.
        val UTCReplace = dateString.replace("T"," ").replace("Z","")
        val inputfm = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The input is read as UTC while the three outputs are rendered in the IST zone, so the
        // printed date, time and day can differ from the UTC values.
        inputfm.setTimeZone(TimeZone.getTimeZone("UTC"))

        val utcDate = inputfm.parse(UTCReplace)

        val mTempDate = SimpleDateFormat("dd MMM yyyy")
        mTempDate.timeZone = TimeZone.getTimeZone("IST")
        val mTempTime = SimpleDateFormat("hh:mm a")
        mTempTime.timeZone = TimeZone.getTimeZone("IST")

        // The day name is also taken in IST, in the device locale, so it names the date printed
        // beside it.
        val mTempDay = SimpleDateFormat("E").apply { timeZone = TimeZone.getTimeZone("IST") }.format(utcDate)
        val mDate = mTempDate.format(utcDate)
        val mTime = mTempTime.format(utcDate)

        Log.d("Date and Time",mDate+"   "+mTime);

        // Returns the "dd MMM yyyy" date, the "hh:mm a" time such as "09:30 AM", and the short day
        // name such as "Mon", in that order.
        return arrayOf(mDate,mTime,mTempDay)
    }

    //convert s 24 hours based time into 12 hours based
    @SuppressLint("SimpleDateFormat")
    fun timeConvert24to12(time: String): String {
        try {
            // "H:mm" accepts "9:05" as well as "09:05:00", because lenient parsing ignores the
            // trailing seconds. "h:mm a" renders noon as "12:00 PM", since h runs from 1 to 12.
            val _24HourSDF = SimpleDateFormat("H:mm")
            val _12HourSDF = SimpleDateFormat("h:mm a")
            // "14:05" gives "2:05 PM" and "00:30" gives "12:30 AM"; text that does not start with
            // a time throws ParseException, which is logged, and "" is returned.
            val _24HourDt = _24HourSDF.parse(time)
            return _12HourSDF.format(_24HourDt)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * Compares a server start time with the current clock time and turns the gap into "In N
     * hours", "In N minutes" or "Completed". Both are parsed with HH:mm onto the same base day, so
     * the seconds of now are dropped and the calendar day is never considered.
     */
    @Throws(ParseException::class)
    fun timeDifference(serverTime : String) : String {

        val c = Calendar.getInstance()
        val cTime = c.time
        val currentTime = SimpleDateFormat("HH:mm:ss").format(cTime)

        val simpleDateFormat = SimpleDateFormat("HH:mm")
        // A serverTime not in H:mm form throws ParseException out to the caller's generic catch.
        val time1 = simpleDateFormat.parse(serverTime)
        val time2 = simpleDateFormat.parse(currentTime)
        val difference = time1.time - time2.time
        // Integer division truncates: 14:30 at 12:10 gives 140 minutes and 2 hours, "In 2 hours";
        // 11:40 at 11:05 gives 35 minutes and 0 hours, "In 35 minutes"; a 119-minute gap reads "In
        // 1 hours"; a start already passed gives a negative value and "Completed".
        val minutesLeft = (difference/1000/60).toInt()
        val hoursLeft = (minutesLeft/60)

        val inOut = if(hoursLeft > 0) {
            "In $hoursLeft hours"
        }else if(minutesLeft > 0){
            "In $minutesLeft minutes"
        }else{
            "Completed"
        }

        return inOut
    }



}
