/*
 * Shows a list of notices fetched from the server and lets the user download a notice's attached
 * file with the system DownloadManager. onCreate sets up the window and calls initToolbar, which
 * calls initialization; that registers a download-complete receiver, posts the uuid, class id and
 * student id to notice/getnotice, and wires list item clicks. The Volley response fills
 * mArrayDataList with Task rows, their dates converted by dateTime, and binds them to a
 * NoticeAdapter. A click opens dialogNoticeView, whose image tap calls downloadNoticeFile; the id
 * stored in enqueue is what the receiver checks to show its success toast, and onDestroy
 * unregisters that receiver.
 */
package com.zalrino.app.user.main.student_info_center.notice

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R
import com.zalrino.app.user.main.student_info_center.task.Task
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.Utility
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

    /**
     * Lint's Registered check, which flags activities not declared in the manifest, is suppressed
     * for this class.
     */
    @SuppressLint("Registered")
    class NoticeActivity : AppCompatActivity() {
        /**
         * Created in initialization and shown while the notice request runs; each response path in
         * makeRequestToServer dismisses it.
         */
        lateinit var pd: TransparentProgressDialog
        /**
         * Assigned in initialization before the receiver is registered, which the receiver's
         * dm.query depends on, and assigned again in downloadNoticeFile.
         */
        lateinit var dm: DownloadManager
        /**
         * Rows in display order; item clicks index it by list position, so it must stay aligned
         * with the adapter's data.
         */
        var mArrayDataList = ArrayList<Task>()
        /**
         * Id returned by the latest dm.enqueue; the receiver filters its query by this single id.
         */
        private var enqueue: Long = 0
        lateinit var noticeAdapter: NoticeAdapter
        private lateinit var noticeList: ListView
        /**
         * Held so onDestroy can unregister the receiver created in initialization.
         */
        private var receiver: BroadcastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
            // The theme and the no-title feature are set before super.onCreate and setContentView;
            // requestWindowFeature throws if called after content has been added.
            setTheme(R.style.AppThemePurple)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_notice)
            Utility.checkPermission(this)
            // initToolbar continues the setup chain into initialization, so the receiver, the
            // notice request and the click listener are all set up during onCreate.
            initToolbar()
        }

        private fun initToolbar() {
            val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
            setSupportActionBar(toolbar)
            // The toolbar's navigation icon acts like the system back button.
            toolbar.setNavigationOnClickListener { onBackPressed() }
            initialization()
        }

        private fun initialization() {
            val context = this
            pd = TransparentProgressDialog(context)
            dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // Only registration is inside this try; a failure is printed and ignored, and setup
            // continues without the completion toast.
            try {
                this.registerReceiver(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val action = intent.action
                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                            val query = DownloadManager.Query()
                            // Only the id from the most recent enqueue is checked, so completion
                            // of an earlier download started here produces no toast. enqueue is 0
                            // until downloadNoticeFile has run.
                            query.setFilterById(enqueue)
                            val c = dm.query(query)
                            // An empty cursor, when no download matches enqueue, skips the status
                            // check; the cursor is closed either way.
                            if (c.moveToFirst()) {
                                val columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS)
                                // Only STATUS_SUCCESSFUL produces a toast; any other final status
                                // completes silently here.
                                if (DownloadManager.STATUS_SUCCESSFUL == c
                                        .getInt(columnIndex)
                                ) {
                                    UtilsMessage.showToast(
                                        this@NoticeActivity,
                                        "Notes File Downloaded"
                                    )
                                }
                            }
                            c.close()
                        }
                    }
                }.also { receiver = it }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            } catch (e: Exception) {
                e.printStackTrace()
            }


            noticeList = findViewById<ListView>(R.id.listNotice)
            // The body carries the uuid from a new Global instance plus the class and student ids
            // read from SaveSharedPreference.
            val postData = JSONObject()
            postData.put("uuid", Global().uuid)
            postData.put("classId", SaveSharedPreference.getClassId(context))
            postData.put("studentId", SaveSharedPreference.getStudentId(context))

            // The response is handled asynchronously; the list has no adapter until the api_notice
            // branch binds one.
            makeRequestToServer(
                postData,
                "notice/getnotice",
                Request.Method.POST,
                "api_notice"
            )



            // The dialog gets an empty image argument plus the title, publish date and URL of the
            // Task at the clicked position.
            noticeList.setOnItemClickListener { _, _, i, _ ->

                dialogNoticeView(
                    "",
                    mArrayDataList[i].taskTitle,
                    mArrayDataList[i].taskPublishDate,
                    mArrayDataList[i].taskURL
                )
            }
        }


        /**
         * Builds a transparent-background dialog showing one notice's title and date; tapping its
         * head image starts the file download, and any exception while building it is logged under
         * ExceptionTask instead of propagating.
         */
        fun dialogNoticeView(
            noticeImage: String,
            noticeTitle: String,
            noticePublishedDate: String,
            noticeURL: String
        ) {
            try {
                val dialog: Dialog
                dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_notice)
                dialog.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )

                val view = dialog.findViewById<View>(R.id.view) as View

                val noticeTitleView = dialog.findViewById<View>(R.id.textNoticeTitle) as TextView

                val publishDateView =
                    dialog.findViewById<View>(R.id.textNoticePublishDate) as TextView

                val imageHead =
                    dialog.findViewById<View>(R.id.imageHead) as CircleImageView
                // Glide loads noticeImage into the round head image, shows dialog_icon if the load
                // fails, and keeps both source and transformed images in the disk cache.
                Glide.with(this)
                    .load(noticeImage)
                    .apply(
                        RequestOptions().error(R.drawable.dialog_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(imageHead)
                // When Utility.storagePermission returns false nothing happens and the dialog
                // stays open; when it returns true the dialog always closes, after either the
                // download call or the No file added toast.
                imageHead.setOnClickListener {
                    if (Utility.storagePermission(this)) {
                        if (TextUtils.isEmpty(noticeURL)) {
                            UtilsMessage.showToast(this, "No file added")
                        } else {
                            downloadNoticeFile(noticeURL)
                        }
                        dialog.dismiss()
                    }
                }
                val closeView = dialog.findViewById<View>(R.id.imageDialogClose) as ImageView
                closeView.setOnClickListener { dialog.dismiss() }
                noticeTitleView.text = noticeTitle
                publishDateView.text = noticePublishedDate

                dialog.show()
            } catch (e: Exception) {
                Log.d("ExceptionTask", "error " + e.message)
            }
        }

        /**
         * HONEYCOMB is the API level at which DownloadManager.Request gained
         * setNotificationVisibility; the annotation makes lint treat this method as targeting that
         * level.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        fun downloadNoticeFile(noticeURL: String) {
            // Prints the text after the last //, which for a URL with a scheme is everything after
            // it; with no // lastIndexOf gives -1, so printing starts at index 1.
            println(noticeURL.substring(noticeURL.lastIndexOf("//") + 2))


            // file name is the part after the last "/"
            val name = noticeURL.substring(noticeURL.lastIndexOf("/") + 1)
            Log.e("notesURL", "" + noticeURL)
            // DownloadManager.Request rejects URIs that are not http or https with
            // IllegalArgumentException; that and any other failure are printed and swallowed after
            // the Downloading toast has already shown.
            try {
                Toast.makeText(
                    applicationContext, "Downloading Notice File...",
                    Toast.LENGTH_SHORT
                ).show()
                dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                val request = DownloadManager.Request(Uri.parse(noticeURL))
                // Wi-Fi or mobile data are allowed but roaming is not; the file is saved under the
                // public Downloads directory with the derived name, and its notification stays
                // visible after completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(name)
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, name
                    )
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                // Storing the id here lets the registered receiver match this download's
                // completion broadcast; starting another download replaces it.
                enqueue = dm.enqueue(request)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Sends postData to Global().globalUrl_API plus url through Volley and, for a statusCode
         * of 1, routes the body by apiName; without a connection it shows a toast and sends
         * nothing.
         */
        private fun makeRequestToServer(postData: JSONObject, url: String, method: Int, apiName: String) {
            val context = this
            ClearCache.deleteCache(this)

            if (isNetworkAvailable()) {
                pd.show()
                Log.d("post_data", "$url$postData")
                val jsObjRequest = JsonObjectRequest(
                    method,
                    Global().globalUrl_API + url,
                    postData,
                    Response.Listener { response ->
                        Log.d("ResponseReceived ", "" + response.toString())
                        try {
                            // A body without statusCode is treated like an unknown code: the
                            // dialog is dismissed and the generic toast shown.
                            if (response.has("statusCode")) {
                                // statusCode is read with getString and then parsed, so a JSON
                                // number or a numeric string both work; a non-numeric value throws
                                // NumberFormatException, handled by the outer catch.
                                when (Integer.valueOf(response.getString("statusCode"))) {

                                    1 -> try {
                                        when (apiName) {

                                            "api_notice" -> {
                                                pd.dismiss()
                                                // getJSONArray throws JSONException when data is
                                                // missing or not an array, which lands in the inner
                                                // catch and leaves the list unbound.
                                                val jsonArray = response.getJSONArray("data")

                                                val arrLength = jsonArray.length()
                                                for (i in 0 until arrLength) {
                                                    Log.d("JSONARRAY", "" + jsonArray.toString())

                                                    // A missing noticeMessage becomes a single space and
                                                    // a missing noticeFile an empty string, while
                                                    // createDate has no fallback, so its absence throws
                                                    // JSONException and ends the loop.
                                                    val titleMsg =
                                                        if (jsonArray.getJSONObject(i)
                                                                .has("noticeMessage")
                                                        ) jsonArray.getJSONObject(i)
                                                            .getString("noticeMessage") else " "
                                                    val docFile =
                                                        if (jsonArray.getJSONObject(i)
                                                                .has("noticeFile")
                                                        ) jsonArray.getJSONObject(
                                                            i
                                                        )
                                                            .getString("noticeFile") else ""

                                                    val date =
                                                        jsonArray.getJSONObject(i).getString(
                                                            "createDate"
                                                        )

                                                    // dateTime throws ParseException for an unexpected
                                                    // format; that is not a JSONException, so it passes
                                                    // the inner catch and reaches the outer one, and no
                                                    // adapter is set.
                                                    val publishDate = dateTime(date)


                                                    Log.d("Data ---", "$titleMsg -- $docFile")



                                                    // Task receives the message, the file value and the
                                                    // two dateTime results, date first then time, with
                                                    // empty strings in the remaining slots.
                                                    mArrayDataList.add(
                                                        Task(
                                                            titleMsg, "", docFile,
                                                            "","", publishDate[0], publishDate[1]

                                                        )
                                                    )
                                                }
                                                // Reversing after the loop lists the server's array
                                                // last-to-first: notices received as A, B, C are
                                                // shown as C, B, A.
                                                mArrayDataList.reverse()

                                                // The adapter wraps the same list object the click
                                                // listener indexes, so a clicked position maps to
                                                // the row shown.
                                                noticeAdapter = NoticeAdapter(
                                                    this,
                                                    mArrayDataList
                                                )
                                                noticeList.adapter = noticeAdapter
                                                noticeAdapter.notifyDataSetChanged()
                                            }


                                        }
                                    } catch (e: JSONException) {
                                        pd.dismiss()
                                        e.printStackTrace()
                                    }

                                    // Code 2 reuses the login message text.
                                    2 -> {
                                        pd.dismiss()
                                        Toast.makeText(this, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                    }
                                    else -> {
                                        pd.dismiss()
                                        Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                pd.dismiss()
                                Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            pd.dismiss()
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        pd.dismiss()
                        Log.d("Error.Response", error.toString())
                    })

                // Each attempt waits up to 30000 ms; Volley's default retry count and backoff
                // multiplier govern the further attempts.
                val socketTimeout = 30000// 30 seconds.
                val policy = DefaultRetryPolicy(
                    socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                jsObjRequest.retryPolicy = policy
                // Keeps Volley from storing this response in its cache.
                jsObjRequest.setShouldCache(false)
                // The request joins the shared queue from VollySingleTon, which is obtained with
                // the application context.
                VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsObjRequest)
            } else {
                pd.dismiss()
                Toast.makeText(context, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
            }
        }


        /**
         * True only when an active network exists and reports connected; a null activeNetworkInfo
         * gives false.
         */
        private fun isNetworkAvailable(): Boolean {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }


        /**
         * Converts a UTC server timestamp of the shape yyyy-MM-ddTHH:mm:ssZ into a dd-MM-yyyy date
         * string and a 12-hour hh:mm:ss a time string in the zone named IST, returned as [date,
         * time].
         */
        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun dateTime(dateString: String): Array<String> {
            // Replacing T with a space and dropping Z turns a time part such as T08:30:00Z into
            // 08:30:00 to match inputFormat; text after the seconds, such as fractions, is ignored
            // because parse stops once the pattern is satisfied.
            val spacedDate = dateString.replace("T", " ")
            val utcDateString = spacedDate.replace("Z", "")

            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateFormat = SimpleDateFormat("dd-MM-yyyy")
            val timeFormat = SimpleDateFormat("hh:mm:ss a")


            // The zone is set to UTC explicitly because the Z marker was removed; without it the
            // text would be read in the device's default zone.
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormat.parse(utcDateString)


            // Both output formats use the same zone, so the returned date and time describe the
            // same instant.
            dateFormat.timeZone = TimeZone.getTimeZone("IST")
            timeFormat.timeZone = TimeZone.getTimeZone("IST")

            val istDate = dateFormat.format(date)
            val time = timeFormat.format(date)

            Log.d("Date and Time", "$istDate   $time")
            return arrayOf(istDate, time)
        }

        /**
         * Unregisters only when a receiver was stored, then lets the superclass finish
         * destruction.
         */
        override fun onDestroy() {
            receiver?.let { unregisterReceiver(it) }
            super.onDestroy()
        }
    }
