/*
 * Lists a class's tasks grouped by subject, shows one task's details in a dialog and downloads its
 * attached file through the system DownloadManager, while also showing one advertisement image.
 * onCreate leads through initToolbar into initViews, which registers a download-complete receiver
 * and sends two POST requests through makeRequestToServer. The task response fills
 * mArraySubjectList and mArrayDataList and binds the spinner, whose selection drives
 * onItemSelected to build the list; a tapped row opens dialogTaskView, and its image starts
 * downloadTaskFile. The download id in enqueue and the manager in dm are shared between
 * downloadTaskFile and the receiver, which checks the latest download only.
 */
package com.zalrino.app.user.main.student_info_center.task

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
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
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.TaskAdapter
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.Utility
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.TimeZone

import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the spinner listener itself; the api_task handler assigns this activity as the
 * listener only after the subject adapter is set.
 */
class TasksActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * One progress dialog shared by both requests; it is shown before each request is queued, and
     * the response, error and offline paths in makeRequestToServer dismiss it.
     */
    lateinit var tp: TransparentProgressDialog
    lateinit var mListTask: ListView
    lateinit var mSpinnerSelectSubject: Spinner
    lateinit var taskAdapter: TaskAdapter
    lateinit var relAdvertise: ImageView
    /**
     * Spinner entries: index 0 is the placeholder and each later index is a subject name as sent
     * by the server, so spinner positions index this list directly.
     */
    var mArraySubjectList = ArrayList<String>()
    var selectedSubject = ""
    /**
     * Tasks per subject, keyed by the lowercased subject name; two subjects that differ only in
     * case share one key, and the later one's list replaces the earlier.
     */
    var mArrayDataList = HashMap<String, ArrayList<Task>>()
    /**
     * Kept so onDestroy can unregister the same object; it stays null if registration throws.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * The theme and the no-title feature are applied before super.onCreate and setContentView,
     * because window features must be requested before content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        initToolbar()
    }

    /**
     * Sets the toolbar as the action bar with a back-style navigation click, then continues setup
     * in initViews, so views are only looked up after onCreate has set the layout.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        toolbar.title = "Task"
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        initViews()
    }

    private fun initViews() {
        // Created before the requests below, since makeRequestToServer calls tp.show at once.
        tp = TransparentProgressDialog(this)
        // Assigned before the receiver is registered so that onReceive can query it.
        dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // The receiver is registered here and is unregistered in onDestroy. It lives as long as
            // the activity and reads dm and enqueue at completion time.
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    val action = intent.action

                    // Only completion broadcasts are handled; the row matching enqueue is read and
                    // a toast is shown only for a successful status, so failed downloads show
                    // nothing.
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                        val query = DownloadManager.Query()
                        query.setFilterById(enqueue)
                        // dm is set in initViews, so a completion broadcast that arrives before any
                        // download from this screen finds no row.
                        val c = dm.query(query)
                        // No row for the id means no toast; the cursor is still closed below.
                        if (c.moveToFirst()) {
                            val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                UtilsMessage.showToast(this@TasksActivity, "Task Downloaded")
                            }
                        }
                        c.close()
                    }
                }
            }.also { receiver = it }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mListTask = findViewById(R.id.listTaskTest)
        mSpinnerSelectSubject = findViewById(R.id.spinnerSelectSubject)
        relAdvertise = findViewById(R.id.relAdvertise)

        val postData = JSONObject()
        // The ad request sends index 6 of Global().pageNames with the school's city and state from
        // shared preferences; its response is handled in the api_getad branch.
        postData.put("publishOn", Global().pageNames[6])
        postData.put("city", SaveSharedPreference.getSchoolCity(this))
        postData.put("state", SaveSharedPreference.getSchoolState(this))
        makeRequestToServer(postData, "advertisement/getad", Request.Method.POST, "api_getad")

        val taskData = JSONObject()
        // The task request sends Global().uuid and the stored class id; its response fills the
        // spinner in the api_task branch.
        taskData.put("uuid", Global().uuid)
        taskData.put("classId", SaveSharedPreference.getClassId(this))
        makeRequestToServer(taskData, "task/getall", Request.Method.POST, "api_task")


    }

    /**
     * Rebuilds the task list for the chosen spinner position; the list is emptied first, so
     * choosing the placeholder at position 0 leaves it empty.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val subject = mArraySubjectList[position]
        // Lowercased to match the keys written in the api_task handler; for example, a spinner
        // entry Maths reads the list stored under maths.
        val subjectKey = subject.toLowerCase()

        mListTask.adapter = null
        if (position == 0) {
            selectedSubject = ""
        } else {
            // The !! relies on each spinner entry after index 0 having a list stored under its
            // lowercased name, which the api_task handler adds in the same loop step.
            val arrayList: ArrayList<Task> = ArrayList(mArrayDataList[subjectKey]!!)

            // This reverses a copy of the list stored in mArrayDataList, so picking the same
            // subject again shows the same order.
            Collections.reverse(arrayList)

            Log.d("selection made ", subjectKey + " -- " + arrayList.size)

            taskAdapter = TaskAdapter(this@TasksActivity, arrayList, "task")
            mListTask.adapter = taskAdapter
            // The click listener captures this reversed copy, so row positions map to the same
            // order the adapter shows.
            mListTask.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // The file URL is passed both as the image argument and as the download URL.
                    dialogTaskView(
                            arrayList[position].taskURL, arrayList[position].taskTitle, arrayList[position].taskDescription, arrayList[position].taskURL,
                            arrayList[position].taskDate, arrayList[position].taskTime, arrayList[position].taskPublishDate, arrayList[position].taskPublishTime)
                }
            })
            taskAdapter.notifyDataSetChanged()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


    /**
     * Shows one task in a dialog with its title, description and both date and time pairs; tapping
     * the head image downloads the file, and any exception while building the dialog is only
     * logged.
     */
    fun dialogTaskView(taskImage: String, taskTitle: String, taskDesc: String, taskURL: String,
                       taskSubmissionDate: String, taskSubmissionTime: String,
                       taskPublishedDate: String, taskPublishedTime: String) {
        try {
            val dialog = Dialog(this@TasksActivity)

            dialog.setContentView(R.layout.dialog_task)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            val ivTaskPhoto = dialog.findViewById<CircleImageView>(R.id.imageHead)
            val tvTitle = dialog.findViewById<TextView>(R.id.textTaskTitle)
            val tvDesc = dialog.findViewById<TextView>(R.id.textTaskDesc)
            val tvPublishedOnDate = dialog.findViewById<TextView>(R.id.textTaskPublishedDate)
            val tvPublishedOnTime = dialog.findViewById<TextView>(R.id.textTaskPublishedTime)
            val tvSubmissionDate = dialog.findViewById<TextView>(R.id.textTaskSubmissionDate)
            val tvSubmissionTime = dialog.findViewById<TextView>(R.id.textTaskSubmissionTime)


            val close = dialog.findViewById<ImageView>(R.id.imageDialogClose)
            // Same view as imageHead above, so the head image doubles as the download button.
            val ivTaskFile = dialog.findViewById<CircleImageView>(R.id.imageHead)

            ivTaskFile.setOnClickListener {
                // Nothing happens on tap unless Utility.storagePermission returns true; an empty
                // URL only shows a toast and keeps the dialog open.
                if (Utility.storagePermission(this@TasksActivity)) {
                    if (TextUtils.isEmpty(taskURL)) {
                        UtilsMessage.showToast(this@TasksActivity, "No file added")
                    } else {
                        // The dialog closes right after the download is queued, or after
                        // downloadTaskFile returns early for a rejected name.
                        run {
                            downloadTaskFile(taskURL)
                            dialog.dismiss()
                        }
                    }
                }
            }

            close.setOnClickListener { dialog.dismiss() }


            tvTitle.text = taskTitle
            tvDesc.text = taskDesc
            tvPublishedOnDate.text = taskPublishedDate
            tvPublishedOnTime.text = taskPublishedTime
            tvSubmissionDate.text = taskSubmissionDate
            tvSubmissionTime.text = taskSubmissionTime

            dialog.show()

        } catch (e: Exception) {
            Log.d("ExceptionTask", "error " + e.message)
        }

    }


    /**
     * Download manager shared with the receiver in initViews; it is set there and set again before
     * each enqueue.
     */
    lateinit var dm: DownloadManager
    /**
     * Id of the most recent queued download, 0 before any; each new download replaces it, so the
     * receiver reports only the latest one.
     */
    private var enqueue: Long = 0


    /**
     * Queues the file at taskUrl into the public Downloads folder under its last path segment,
     * allowed over Wi-Fi or mobile data but not while roaming, with a notification on completion.
     * A URL ending in /files/notes.pdf saves as notes.pdf; a URL with no slash keeps the whole
     * string as the name, since lastIndexOf returns -1 and the substring starts at 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun downloadTaskFile(taskUrl: String) {
        var taskFileName = taskUrl

        Log.d("TaskFileURL", taskFileName)
        val tempPath: String
        // everything after the last "/" is used as the file name
        tempPath = taskFileName.substring(taskFileName.lastIndexOf("/") + 1)
        taskFileName = tempPath
        try {
            // Names that would resolve outside Downloads are dropped before anything is shown or
            // queued, so the rejected case gives no toast.
            if (!isInsideDownloads(taskFileName)) {
                Log.d("TaskFileURL", "file name outside downloads folder: " + taskFileName)
                return
            }

            Toast.makeText(applicationContext, "Downloading Task File...", Toast.LENGTH_SHORT).show()

            dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val request = DownloadManager.Request(Uri.parse(taskUrl))
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(taskFileName)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, taskFileName)

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The returned id is stored for the completion receiver; any failure while building or
            // queuing the request is only printed.
            enqueue = dm.enqueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Resolves the name against the Downloads directory and accepts it only if the canonical path
     * still lies below that directory. Because basePath ends with a separator, a name such as ..
     * (resolving to the parent) or an empty name (resolving to Downloads itself, with no trailing
     * separator) is rejected.
     */
    private fun isInsideDownloads(fileName: String): Boolean {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val basePath = downloadsDir.canonicalPath + File.separator
        return File(downloadsDir, fileName).canonicalPath.startsWith(basePath)
    }


    /****************************   MENU    *********************************************/

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        // The notification item gets a custom action view, so its click is wired on the inner
        // button rather than through the menu item.
        val menuItem = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)
        val view = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val badge = view.findViewById<TextView>(R.id.badge_notification)
        val notiButton = view.findViewById<ImageView>(R.id.btn_menu_noti)
        notiButton.setOnClickListener { view1 -> startActivity(Intent(this@TasksActivity, NotificationActivity::class.java)) }

        // The badge shows the stored count at the time the menu is built; a count of 0 hides it,
        // and any other value, negative included, is shown as text.
        val notificationCount = SaveSharedPreference.getNotificationCount(this)
        if (notificationCount != 0) {
            badge.visibility = View.VISIBLE
            badge.text = notificationCount.toString()
        } else {
            badge.visibility = View.GONE
        }

        return true
    }


    /****************************************    API   **********************************************/

    private fun makeRequestToServer(jsonObject: JSONObject, url: String, method: Int, api_type: String) {
        // Runs before every request, whether or not a network is available.
        ClearCache.deleteCache(this)

        // When offline, no request is queued and only a toast is shown.
        if (isNetworkAvailable()) {
            tp.show()

            Log.d("post_data", url + jsonObject)
            // Both endpoints share this callback, so api_type picks the branch; the JSON body is
            // sent with the given method to Global().globalUrl_API with the path appended.
            val jsonObjectRequest = JsonObjectRequest(method, Global().globalUrl_API + url, jsonObject,
                    Response.Listener<JSONObject> { response ->
                        Log.d("ResponseReceived ", "" + response.toString())
                        try {
                            if (response.has("statusCode")) {
                                // statusCode is read as a string and parsed, so a numeric 1 or the
                                // string "1" both select the data branch; a non-numeric value
                                // throws and falls to the outer catch, which only dismisses the
                                // dialog.
                                val responseCode = Integer.parseInt(response.getString("statusCode"))
                                when (responseCode) {
                                    1 // get data
                                    -> {
                                        // A missing field in either payload throws JSONException
                                        // here and the dialog is dismissed; for api_task the
                                        // spinner is then not rebound.
                                        try {
                                            when (api_type) {
                                                "api_task" -> {
                                                    tp.dismiss()

                                                    val jsonArray = response.getJSONArray("data")

                                                    mArraySubjectList.clear()
                                                    // The placeholder is added first so that spinner
                                                    // position 0 never maps to a subject.
                                                    mArraySubjectList.add("Please Select Subject")

                                                    var i = 0
                                                    val size = jsonArray.length()
                                                    while (i < size) {
                                                        // Each array element is one subject: _id holds its
                                                        // name and data holds its tasks.
                                                        var subjectName = jsonArray.getJSONObject(i)
                                                                .getString("_id")

                                                        val tasksArray = jsonArray.getJSONObject(i).getJSONArray("data")

                                                        var subjectTasks: ArrayList<Task> = ArrayList()

                                                        Log.d("JSONARRAY", tasksArray.toString())
                                                        var j = 0
                                                        var taskCount = tasksArray.length()
                                                        while (j < taskCount) {
                                                            var taskTitle = ""
                                                            var taskDescription = ""
                                                            var taskURL = ""
                                                            // A missing title falls back to a 1-based label, so
                                                            // the third untitled task in a subject becomes
                                                            // Task-3; a missing description or media becomes an
                                                            // empty string.
                                                            taskTitle = if (tasksArray.getJSONObject(j).has("title")) {
                                                                tasksArray.getJSONObject(j)
                                                                        .getString("title")
                                                            } else {
                                                                "Task-" + (j + 1)
                                                            }
                                                            taskDescription = if (tasksArray.getJSONObject(j).has("description")) {
                                                                tasksArray.getJSONObject(j)
                                                                        .getString("description")
                                                            } else {
                                                                ""
                                                            }
                                                            taskURL = if (tasksArray.getJSONObject(j).has("media")) {
                                                                tasksArray.getJSONObject(j)
                                                                        .getString("media")
                                                            } else {
                                                                ""
                                                            }
                                                            // date_time and createDate are required; dateTime
                                                            // turns each into an IST date and time pair, and a
                                                            // ParseException there passes the inner
                                                            // JSONException catch and lands in the outer one.
                                                            val taskDateTime = tasksArray.getJSONObject(j)
                                                                    .getString("date_time")
                                                            val submissionDate = dateTime(taskDateTime)


                                                            val taskUploadDateTime = tasksArray.getJSONObject(j)
                                                                    .getString("createDate")
                                                            val taskPublishDate = dateTime(taskUploadDateTime)
                                                            // Argument order is title, description, URL,
                                                            // submission date and time, then publish date and
                                                            // time, matching how onItemSelected reads them back.
                                                            subjectTasks.add(Task(taskTitle, taskDescription, taskURL, submissionDate[0], submissionDate[1], taskPublishDate[0], taskPublishDate[1]))
                                                            ++j
                                                        }

                                                        // The spinner keeps the original case while the map
                                                        // key is lowercased; onItemSelected matches them by
                                                        // lowercasing the spinner entry.
                                                        mArraySubjectList.add(subjectName)
                                                        subjectName = subjectName.toLowerCase()
                                                        mArrayDataList.put(subjectName, subjectTasks)
                                                        ++i
                                                    }

                                                    val subjectAdapter = ArrayAdapter<String>(this@TasksActivity, android.R.layout.simple_spinner_item, mArraySubjectList)
                                                    subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                                    mSpinnerSelectSubject.adapter = subjectAdapter
                                                    // The listener is set after the adapter, so
                                                    // selections only reach onItemSelected once the map
                                                    // is filled.
                                                    mSpinnerSelectSubject.onItemSelectedListener = this@TasksActivity
                                                }
                                                "api_getad" -> {
                                                    tp.dismiss()
                                                    val jsonObject = response.getJSONObject("data")
                                                    // media is required and is loaded by Picasso into
                                                    // relAdvertise; the url field is only read later, on
                                                    // tap.
                                                    val image = jsonObject.getString("media")
                                                    Picasso.with(this@TasksActivity)
                                                            .load(image)
                                                            .into(relAdvertise)

                                                    relAdvertise.setOnClickListener {
                                                        // An empty or missing url makes the tap do nothing.
                                                        val url = jsonObject.optString("url").ifEmpty { return@setOnClickListener }

                                                        val webIntent: Intent =
                                                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                                                    Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse(url))
                                                                } else {
                                                                    Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("http://$url"))
                                                                }
                                                        startActivity(webIntent)
                                                    }
                                                }

                                            }


                                        } catch (e: JSONException) {
                                            tp.dismiss()
                                            e.printStackTrace()
                                        }

                                    }
                                    // Status code 2 shows a login-style message for both
                                    // endpoints.
                                    2 // error
                                    -> {
                                        tp.dismiss()
                                        Toast.makeText(this@TasksActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                    }
                                    else -> {
                                        tp.dismiss()
                                        Toast.makeText(this@TasksActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                tp.dismiss()
                                Toast.makeText(this@TasksActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }

                        } catch (e: Exception) {
                            tp.dismiss()
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        tp.dismiss()
                        // Network or HTTP failures reported by Volley only dismiss the dialog and
                        // log, with no toast.
                        Log.d("Error.Response", error.toString())
                    })
            // A 30-second first timeout with one retry and backoff multiplier 1.0; Volley grows
            // the timeout by timeout times multiplier, so the retry waits up to 60 seconds.
            val socketTimeout = 30000
            val retryPolicy = DefaultRetryPolicy(socketTimeout, 1, 1.0f)
            jsonObjectRequest.setRetryPolicy(retryPolicy)
            // Response caching is turned off so that each call reaches the server.
            jsonObjectRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)
        } else {
            tp.dismiss()
            Toast.makeText(this@TasksActivity, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Returns false when there is no active network or when it is not connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onDestroy() {
        // Unregisters only when registration succeeded and receiver was set.
        receiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Converts a UTC timestamp of the form yyyy-MM-ddTHH:mm:ssZ into a dd-MM-yyyy date and an
     * hh:mm:ss AM/PM time in IST, returned as a two-element array of date, then time.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateTime(date: String): Array<String> {
        // Replacing T and Z yields the yyyy-MM-dd HH:mm:ss form parsed below; DateFormat.parse
        // ignores trailing text, so fractional seconds such as .000 are dropped.
        val reformattedStr = date.replace("T", " ")
                .replace("Z", "")
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        // Java resolves the IST id to India time at UTC+05:30, so 18:30:00 UTC becomes 12:00:00 AM
        // on the next day.
        dateFormat.timeZone = TimeZone.getTimeZone("IST")
        val timeFormat = SimpleDateFormat("hh:mm:ss a")
        timeFormat.timeZone = TimeZone.getTimeZone("IST")
        // Unparseable input throws ParseException to the caller; in makeRequestToServer that ends
        // the api_task parsing.
        val d = utcFormat.parse(reformattedStr)
        val time = timeFormat.format(d)
        val strDate = dateFormat.format(d)
        Log.d("Date and Time", "" + strDate + "   " + time)
        return arrayOf(strDate, time)
    }
}
