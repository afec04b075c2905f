/*
 * A screen that shows a class's exam timetable, grouped by subject, plus an advertisement banner.
 * At creation it sends two POST requests through makeRequestToServer: one for the banner and one
 * for the exam list. The exam response fills mArraySubjectList and mArrayDataList and attaches the
 * subject spinner. Choosing a subject in the spinner lists that subject's exams, and tapping an
 * exam opens a details dialog. Both responses are handled in one listener that branches on the
 * api_name passed with the request.
 */
package com.zalrino.app.user.main.student_info_center.schedule.exam_schedule

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class ExamScheduleActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    /**
     * One progress dialog shared by every request; each response, error and offline path dismisses
     * it.
     */
    lateinit var tp: TransparentProgressDialog
    
    /**
     * Spinner labels in server order, with the placeholder at index 0, so a spinner position
     * indexes this list directly.
     */
    var mArraySubjectList = ArrayList<String>()
    /**
     * Exam lists keyed by the lowercased subject name. If two subjects differ only in case, the
     * later one's list replaces the earlier, and both spinner rows show it.
     */
    var mArrayDataList = HashMap<String, ArrayList<ExamSchedule>>()
    
    lateinit var relAdvertise: ImageView
    lateinit var mSpinnerSelectSubject: Spinner
    lateinit var mListExamSchedule: ListView
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and the no-title feature are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_schedule)
        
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
        // initViews runs only after the toolbar is set, and it creates tp before its first
        // request. makeRequestToServer uses tp at once, so a request made earlier would hit an
        // uninitialized lateinit property.
        initViews()
        
    }
    
    private fun initViews() {
        tp = TransparentProgressDialog(this)
        
        relAdvertise = findViewById(R.id.relAdvertise)
        mSpinnerSelectSubject = findViewById(R.id.spinnerSelectSubject)
        mListExamSchedule = findViewById(R.id.listExamSchedule)
        
        val pAdvertisement = JSONObject()
        // The page name, city and state pick which advertisement the server returns; the reply is
        // handled in the "api_getad" branch.
        pAdvertisement.put("publishOn", Global().pageNames[3])
        pAdvertisement.put("city", SaveSharedPreference.getSchoolCity(this))
        pAdvertisement.put("state", SaveSharedPreference.getSchoolState(this))
        makeRequestToServer(pAdvertisement, "advertisement/getad", Request.Method.POST, "api_getad")
        
        val pExamSubjectList = JSONObject()
        pExamSubjectList.put("type", "exam")
        pExamSubjectList.put("uuid",Global().uuid)
        pExamSubjectList.put("classId", SaveSharedPreference.getClassId(this))
        // The reply is handled in the "api_program" branch, which builds the subject spinner.
        makeRequestToServer(pExamSubjectList, "schedule/getbysubject", Request.Method.POST, "api_program")
    }
    
    /**
     * Spinner selection callbacks
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner's adapter wraps mArraySubjectList, so position 0 is the placeholder and
        // position n is the nth subject from the response.
        val key = this.mArraySubjectList.get(position)
        val subValue = key.lowercase()
        
        // The old adapter is cleared first, so choosing the placeholder leaves no stale rows
        // behind the hidden list.
        mListExamSchedule.setAdapter(null)
        if (position == 0) {
            mListExamSchedule.setVisibility(View.INVISIBLE)
        } else {
            mListExamSchedule.setVisibility(View.VISIBLE)
            
            // The lookup lowercases the key the same way the response handler stored it, so a
            // label such as "Maths" finds the entry "maths".
            val mArrayList = ArrayList(mArrayDataList[subValue]!!)
            
            // The reversal changes a copy, so mArrayDataList keeps the server order. The adapter
            // and the click handler below both see the same reversed order.
            Collections.reverse(mArrayList)
            val adapter = ExamScheduleAdapter(this, 0, mArrayList)
            
            mListExamSchedule.setAdapter(adapter)
            mListExamSchedule.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position here is a row in the reversed copy, which is the same list the
                    // adapter shows.
                    dialogExamScheduleView(mArrayList.get(position).examSubjectName, mArrayList.get(position).examDate, mArrayList.get(position).examTime)
                }
            })
        }
    }
    
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
    
    //dialog for exam schedule details
    fun dialogExamScheduleView(examSubjectName: String, examDate: String, examTime: String) {
        // Any failure while building or showing the dialog is only logged, so a bad layout or
        // image load does not crash the screen.
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_exam)
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val view: View = dialog.findViewById(R.id.view)
            
            val textExamSubject: TextView = dialog.findViewById(R.id.textExamSubject)
            val textExamDate: TextView = dialog.findViewById(R.id.textExamDate)
            val textExamTime: TextView = dialog.findViewById(R.id.textExamTime)
            val imageHead: CircleImageView = dialog.findViewById(R.id.imageHead)
            // Glide falls back to dialog_icon if the header image fails to load, and it caches the
            // result on disk for later dialogs.
            Glide.with(this).load("http://statusnquote.com/wp-content/uploads/2016/11/exam.jpg")
                    .apply(RequestOptions()
                            .error(R.drawable.dialog_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageHead)
            
            val imageClose: ImageView = dialog.findViewById(R.id.imageDialogClose)
            imageClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                }
            })
            textExamSubject.text = examSubjectName
            textExamDate.text = examDate
            textExamTime.text = examTime
            dialog.show()
        } catch (ex: Exception) {
            Log.d("ExceptionNotes", "error " + ex.message)
        }
    
    }
    
    /**
     * A custom action view replaces the notification icon so that it can carry a count badge; a
     * tap opens NotificationActivity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        val menuItem = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)
        val layoutNoti = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val mTextNotificationCount: TextView = layoutNoti.findViewById(R.id.badge_notification)
        val imageView_notification_menu: ImageView = layoutNoti.findViewById(R.id.btn_menu_noti)
        imageView_notification_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@ExamScheduleActivity, NotificationActivity::class.java))
            }
        })
        val counter = SaveSharedPreference.getNotificationCount(this)
        // The badge is shown only for a non-zero stored count and is removed from layout
        // otherwise.
        if (counter != 0) {
            mTextNotificationCount.visibility = View.VISIBLE
            mTextNotificationCount.text = counter.toString()
        } else {
            mTextNotificationCount.visibility = View.GONE
        }
        return true
    }
    
    
    /**
     * API Call
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, api_name: String) {
        ClearCache.deleteCache(this)
        // When offline, no request is queued; the user gets a toast instead, and the dialog is
        // dismissed.
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", url + postData)

            val jsObjRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData, 
                    object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    Log.d("ResponseReceived ", response.toString() + "")
                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and parsed, so a non-numeric value
                            // throws NumberFormatException, which is caught by the outer catch.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 //success
                                -> try {
                                    when (api_name) {
                                        "api_program" -> {
                                            tp.dismiss()
                                    
                                            val dataArray = response.getJSONArray("data")
                                            // The labels are rebuilt from scratch, so a repeated
                                            // response does not duplicate them. Map entries are
                                            // overwritten by key rather than cleared.
                                            mArraySubjectList.clear()
                                            mArraySubjectList.add("Please Select Subject")
                                    
                                            // An empty data array gives the range 0..-1, so the
                                            // spinner shows only the placeholder.
                                            for (i in 0..dataArray.length() - 1) {
                                                val subject = dataArray.getJSONObject(i).getString("_id")
                                        
                                                val examListArray = dataArray.getJSONObject(i).getJSONArray("data")
                                                val mArrayList = ArrayList<ExamSchedule>()
                                                Log.d("JSONARRAY",examListArray.toString())
                                                
                                                for (i in 0..examListArray.length() - 1) {
                                                    var examTitle: String
                                                    if (examListArray.getJSONObject(i).has("title")) {
                                                        examTitle = examListArray.getJSONObject(i).getString("title")
                                                    } else {
                                                        // The fallback is numbered by position in the
                                                        // subject's array, so an untitled third entry
                                                        // becomes "Lecture-3".
                                                        examTitle = "Lecture-" + (i + 1)
                                                    }
                                                    var examDateTime: String
                                                    if (examListArray.getJSONObject(i).has("date_time")) {
                                                        examDateTime = examListArray.getJSONObject(i).getString("date_time")
                                                    } else {
                                                        examDateTime = ""
                                                    }
                                                    // A missing date_time becomes an empty string, which
                                                    // makes dateTime throw ParseException. The exam is
                                                    // still added, with an empty date and time.
                                                    val dateTime = try { dateTime(examDateTime) } catch (e: ParseException) { arrayOf("", "") }
                                                    val examDate = dateTime[0]
                                                    val examTime = dateTime[1]
                                            
                                                    mArrayList.add(ExamSchedule(examTitle, examDate, examTime))
                                                }
                                                mArraySubjectList.add(subject)
                                                mArrayDataList.put(subject.lowercase(), mArrayList)
                                            }
                                            
                                            //set Adapter for Subject
                                            val adapter = ArrayAdapter(this@ExamScheduleActivity,
                                                    android.R.layout.simple_spinner_item, mArraySubjectList)
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                            mSpinnerSelectSubject.setAdapter(adapter)
                                            // The listener is attached after the adapter, so
                                            // onItemSelected always finds mArrayDataList filled
                                            // for every listed subject.
                                            mSpinnerSelectSubject.setOnItemSelectedListener(this@ExamScheduleActivity)
                               
                                        }
                                        "api_getad" -> {
                                            tp.dismiss()
                                            val adData = response.getJSONObject("data")
                                            // Picasso loads the media URL from the ad data
                                            // straight into the banner view.
                                            Picasso.with(this@ExamScheduleActivity).load(adData.getString("media")).into(relAdvertise)
                                            relAdvertise.setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    // The url is read at click time from the ad data
                                                    // captured in this response; without one, nothing opens.
                                                    var url = adData.optString("url").ifEmpty { return }
                                                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                        url = "http://" + url
                                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                                    startActivity(i)
                                                }
                                            })
                                    
                                        }
                                    }
                                } catch (e: JSONException) {
                                    // A JSON error inside a success reply is only printed; the
                                    // spinner or banner stays as it was.
                                    tp.dismiss()
                                    e.printStackTrace()
                                }
                                
                                2 //incorrect username or password
                                -> {
                                    tp.dismiss()
                                    Toast.makeText(this@ExamScheduleActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this@ExamScheduleActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(this@ExamScheduleActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Catches NumberFormatException from the status parse and any JSON error
                        // outside the inner try.
                        tp.dismiss()
                        e.printStackTrace()
                    }
                }
            },
                    object : Response.ErrorListener {
                        // Network and HTTP errors are only logged; the user sees no message.
                        override fun onErrorResponse(error: VolleyError) {
                            tp.dismiss()
                            Log.d("Error.Response", error.toString())
                        }
                    })
            val socketTimeout = 30000// 30 seconds
            // In Volley's DefaultRetryPolicy, one retry with backoff multiplier 1 grows the
            // timeout by itself: the first try waits 30000 ms and the retry waits 30000 + 30000 ×
            // 1 = 60000 ms.
            val policy = DefaultRetryPolicy(socketTimeout, 1, 1f)
            jsObjRequest.setRetryPolicy(policy)
            // With caching off, every screen open fetches fresh schedule and ad data.
            jsObjRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsObjRequest)
        } else {
            tp.dismiss()
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onDestroy() {
        // tp is always set here, because onCreate reaches initViews before any destroy.
        tp.dismiss()
        super.onDestroy()
    }
    
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
    
    /**
     * Turns a server timestamp into a two-element array of date and time text; index 0 holds the
     * date and index 1 the time, which is how the response handler reads them.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateTime(dateString: String): Array<String> {
        var strDate = dateString
        val timeDate: Array<String>
        // Turns the ISO form into the pattern below; for example "2021-03-15T04:30:00Z" becomes
        // "2021-03-15 04:30:00".
        strDate = strDate.replace("T", " ").replace("Z", "")
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The stripped "Z" marked UTC, so the parser is set to UTC to keep that meaning.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
    
        // Parsing is done as UTC and formatting as IST, which shifts the time by 5:30. The example
        // above yields "15-03-2021" and "10:00:00 AM". An empty or malformed string throws
        // ParseException here; the response handler then shows that exam with an empty date and time.
        val date = sdf.parse(strDate)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        dateFormat.timeZone = TimeZone.getTimeZone("IST")
        val timeFormat = SimpleDateFormat("hh:mm:ss a")
        timeFormat.timeZone = TimeZone.getTimeZone("IST")
        // Both formatters share one parsed instant, so the date and the time always describe the
        // same moment.
        timeDate = arrayOf(dateFormat.format(date), timeFormat.format(date))
        
        Log.d("Date and Time", timeDate[0] + "   " + timeDate[1])
        return timeDate
    }
}
