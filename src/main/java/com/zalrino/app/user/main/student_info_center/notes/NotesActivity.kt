/*
 * Shows a student's notes grouped by subject and lets the student download a note's attached file.
 * At start it sends two requests, one for an advertisement and one for the notes of the stored
 * class id, through one Volley helper that routes each JSON reply by an api name. The notes reply
 * fills the spinner's list (a placeholder first) and a map of Task lists keyed by lowercased
 * subject. Choosing a subject shows a TaskAdapter over a reversed copy of that subject's list, and
 * tapping a row opens a dialog whose header image starts a DownloadManager download. The download
 * id is kept in enqueue, which the completion receiver set up in initViews uses to look up the
 * download's status.
 */
package com.zalrino.app.user.main.student_info_center.notes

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
import android.widget.LinearLayout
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
import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.TaskAdapter
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.student_info_center.task.Task
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.Utility
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.jetbrains.anko.toast

import org.json.JSONException
import org.json.JSONObject

class NotesActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Spinner entries: index 0 is a placeholder, then subject names in the order of the notes
     * reply, so a spinner position indexes straight into this list.
     */
    var mArraySubjectList = ArrayList<String>()
    /**
     * Notes per subject, keyed by the lowercased subject name; onItemSelected lowercases the
     * spinner text to find them.
     */
    var mArrayDataList = HashMap<String, ArrayList<Task>>()
    lateinit var mSpinnerSelectSubject: Spinner
    lateinit var mListNotes: ListView
    lateinit var relAdvertise: ImageView
    lateinit var notesAdapter: TaskAdapter
    lateinit var dm: DownloadManager
    /**
     * Id returned by the latest DownloadManager.enqueue call. The completion receiver filters its
     * query by this id, so only the most recent download is checked; it is 0 before any download.
     */
    private var enqueue: Long = 0
    lateinit var tp: TransparentProgressDialog
    /**
     * Kept so onDestroy can unregister the same receiver object.
     */
    private var receiver: BroadcastReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, and the title feature is removed before
        // setContentView, because requesting a window feature after content is added throws.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        // The permission check runs before any view is set up; initToolbar then chains into
        // initViews, which needs the layout inflated above.
        Utility.checkPermission(this@NotesActivity)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.title = "Notes"
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // initViews is only reached from here, so the toolbar is always set up before view lookups
        // and the two server requests.
        initViews()
    }

    private fun initViews() {
        // tp and dm must exist before makeRequestToServer shows the loader or the receiver queries
        // the download manager.
        tp = TransparentProgressDialog(this@NotesActivity)
        dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // The receiver is registered each time initViews runs and is unregistered in
            // onDestroy.
            this@NotesActivity.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                        val query = DownloadManager.Query()
                        query.setFilterById(enqueue)
                        // dm is assigned in initViews, so a completion broadcast arriving before
                        // any download was started here finds no row.
                        val c = dm.query(query)
                        // If no row matches the id, moveToFirst is false and no toast is shown;
                        // the cursor is closed in both cases.
                        if (c.moveToFirst()) {
                            val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            // Only a successful status produces a toast; a failed download ends
                            // here without a message.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                UtilsMessage.showToast(this@NotesActivity, "Notes File Downloaded")
                            }
                        }
                        c.close()
                    }
                }
            }.also { receiver = it }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        } catch (e: Exception) {
            // A failed registration is only printed; the views are still looked up and both
            // requests are still sent.
            e.printStackTrace()
        }
        mListNotes = findViewById(R.id.listNotes) as ListView
        mSpinnerSelectSubject = findViewById(R.id.spinnerSelectSubject) as Spinner
        relAdvertise = findViewById(R.id.relAdvertise) as ImageView

        // Ad request body: one entry of Global's pageNames list plus the school's city and state
        // from shared preferences.
        var mPostData = JSONObject()
        mPostData.put("publishOn", Global().pageNames[8])
        mPostData.put("city", SaveSharedPreference.getSchoolCity(this@NotesActivity))
        mPostData.put("state", SaveSharedPreference.getSchoolState(this@NotesActivity))
        // Both requests share the one loader tp, so whichever reply arrives first dismisses it.
        makeRequestToServer(mPostData, "advertisement/getad", Request.Method.POST, "api_getad")

        // A new object is built so the notes request carries only uuid and classId, not the ad
        // fields.
        mPostData = JSONObject()
        mPostData.put("uuid", Global().uuid)
        mPostData.put("classId", SaveSharedPreference.getClassId(this@NotesActivity))
        makeRequestToServer(mPostData, "note/get", Request.Method.POST, "api_notes")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Keys were lowercased when stored, so the spinner text is lowercased to match; e.g.
        // "Maths" looks up "maths".
        val subjectString = mArraySubjectList[position].toLowerCase()
        // The list is cleared first, so choosing the placeholder leaves it empty.
        mListNotes.adapter = null
        if (position == 0) {
            toast("Select a subject")
        } else {
            // The !! relies on every non-placeholder entry having a map key, which the notes reply
            // handler adds for each subject it puts in the spinner list.
            var mArrayList = ArrayList(mArrayDataList[subjectString]!!)
            // Reverses a copy of the list stored in mArrayDataList, so every selection of the same
            // subject shows the same order.
            Collections.reverse(mArrayList)
            Log.d("selection made ", "$subjectString -- " + mArrayList.size)

            notesAdapter = TaskAdapter(this@NotesActivity, mArrayList, "note")
            mListNotes.adapter = notesAdapter
            // The click handler captures this reversed copy, so row i in the list is the same Task
            // as mArrayList[i].
            mListNotes.setOnItemClickListener { _, _, i, _ ->
                dialogNotesView(mArrayList[i].taskURL!!, mArrayList[i].taskTitle!!, mArrayList[i].taskDescription!!, mArrayList[i].taskURL!!)
            }
            notesAdapter.notifyDataSetChanged()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Builds a dialog for one note; the description, date and time rows and the divider view are
     * hidden, so only the title and the header image are visible.
     */
    fun dialogNotesView(notesImage: String, notesTitle: String, notesDesc: String, notesURL: String) {
        try {
            val view_dialog = Dialog(this@NotesActivity)
            view_dialog.setContentView(R.layout.dialog_notes)
            view_dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val view = view_dialog.findViewById(R.id.view) as View
            val imageHead = view_dialog.findViewById(R.id.imageHead) as CircleImageView
            val imageClose = view_dialog.findViewById(R.id.imageDialogClose) as ImageView
            val textTaskTitle = view_dialog.findViewById(R.id.textTaskTitle) as TextView
            val textTaskDesc = view_dialog.findViewById(R.id.textTaskDesc) as TextView
            val linearSubmissionDate = view_dialog.findViewById(R.id.linearSubmissionDate) as LinearLayout
            val linearSubmissionTime = view_dialog.findViewById(R.id.linearSubmissionTime) as LinearLayout

            linearSubmissionDate.visibility = View.GONE
            linearSubmissionTime.visibility = View.GONE
            view.visibility = View.GONE
            textTaskDesc.visibility = View.GONE

            // Tapping the header image downloads only when storage permission is reported and the
            // URL is non-empty; an empty URL, e.g. a note without "media", gives a toast instead.
            imageHead.setOnClickListener {
                if (Utility.storagePermission(this)) {
                    if (TextUtils.isEmpty(notesURL)) {
                        UtilsMessage.showToast(this@NotesActivity, "No file added")
                    } else {
                        DownloadNotesFile(notesURL)
                        view_dialog.dismiss()
                    }
                }
            }

            imageClose.setOnClickListener { view_dialog.dismiss() }
            textTaskTitle.text = notesTitle
            textTaskDesc.text = notesDesc
            view_dialog.show()
        } catch (e: Exception) {
            Log.d("ExceptionTask", "error " + e.message)
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun DownloadNotesFile(notesURL: String) {
        println(notesURL.substring(notesURL.lastIndexOf("//") + 2))
        val filename = notesURL.substring(notesURL.lastIndexOf("/") + 1)
        Log.e("notesURL", "" + notesURL)
        try {
            Toast.makeText(applicationContext, "Downloading Notes File...", Toast.LENGTH_SHORT).show()
            dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadUri = Uri.parse(notesURL)
            val request = DownloadManager.Request(downloadUri)
            // The download may run over Wi-Fi or mobile data but not while roaming, and is saved
            // in the public Downloads folder under the file name, which is also the notification
            // title.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(filename)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Stores the new id for the completion receiver. If building or enqueueing the request
            // throws, the exception is printed and enqueue keeps its previous value.
            enqueue = dm.enqueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this@NotesActivity.menuInflater.inflate(R.menu.main, menu)

        val alertMenuItem = menu.findItem(R.id.action_notification)
        // The item's action view is replaced by a custom layout so the badge and icon can be
        // looked up inside it.
        val notification = MenuItemCompat.setActionView(alertMenuItem, R.layout.layout_noti_white)
        val rootView = MenuItemCompat.getActionView(notification) as RelativeLayout

        val textBadge = rootView.findViewById(R.id.badge_notification) as TextView
        val ic_notification = rootView.findViewById(R.id.btn_menu_noti) as ImageView
        ic_notification.setOnClickListener { startActivity(Intent(this@NotesActivity, NotificationActivity::class.java)) }

        // The badge shows only for a non-zero stored count; a count of 3 shows "3", a count of 0
        // hides it.
        if (SaveSharedPreference.getNotificationCount(this@NotesActivity) != 0) {
            textBadge.visibility = View.VISIBLE
            textBadge.text = SaveSharedPreference.getNotificationCount(this@NotesActivity).toString()
        } else
            textBadge.visibility = View.GONE

        return true
    }

    @SuppressLint("SetTextI18n")
    private fun makeRequestToServer(mPostData: JSONObject, strURL: String, method: Int, api_name: String) {
        // The cache is cleared before every request, online or not.
        ClearCache.deleteCache(this@NotesActivity)
        // When offline nothing is sent; the loader is dismissed and a toast is shown.
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", strURL + mPostData)
            val custom_json_req_for_server = JsonObjectRequest(method, Global().globalUrl_API + strURL, mPostData, object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    Log.d("ResponseReceived ", "" + response?.toString())
                    try {
                        // A reply without statusCode is treated as a failure and gets the generic
                        // message.
                        if (response!!.has("statusCode")) {
                            // statusCode is read as a string and parsed, so a non-numeric value
                            // throws and is caught by the outer handler below.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                /**
                                 * Status = 1 -> Successful
                                 */
                                1 -> try {
                                    when (api_name) {
                                        "api_getad" -> {
                                            tp.dismiss()
                                            val dataJson = response.getJSONObject("data")

                                            // Picasso loads the "media" URL into the ad image; a
                                            // missing "media" key throws JSONException, which the
                                            // handler below catches.
                                            Picasso.with(this@NotesActivity).load(dataJson.getString("media")).into(relAdvertise)

                                            relAdvertise.setOnClickListener {
                                                // optString gives an empty string for a missing
                                                // "url", and ifEmpty then returns from the click, so
                                                // nothing opens.
                                                var urlString = dataJson.optString("url").ifEmpty { return@setOnClickListener }
                                                if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                                                    urlString = "http://" + urlString
                                                }

                                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                                                startActivity(intent)
                                            }
                                        }
                                        "api_notes" -> {
                                            tp.dismiss()
                                            val subjectsArray = response.getJSONArray("data")

                                            // The list is cleared and the placeholder re-added so
                                            // a repeated reply does not duplicate entries; map
                                            // entries are replaced by put.
                                            mArraySubjectList.clear()
                                            mArraySubjectList.add("Please Select Subject")
                                            for (i in 0..subjectsArray.length() - 1) {
                                                // Each element of "data" is one subject: "_id" is
                                                // its name and its own "data" array holds that
                                                // subject's notes.
                                                val subjectName = subjectsArray.getJSONObject(i).getString("_id")
                                                val dataJson = subjectsArray.getJSONObject(i).getJSONArray("data")
                                                var subjectNotes = ArrayList<Task>()
                                                Log.d("JSONARRAY", dataJson.toString())
                                                for (j in 0..dataJson.length() - 1) {

                                                    // A note without "media" gets an empty URL, which
                                                    // the dialog reports as "No file added".
                                                    var mediaURL = ""
                                                    if (dataJson.getJSONObject(j).has("media")) {
                                                        mediaURL = dataJson.getJSONObject(j).getString("media")
                                                    }

                                                    // Title and description fall back to an empty string
                                                    // when the key is missing.
                                                    var titleString = try {
                                                        dataJson.getJSONObject(j).getString("title")
                                                    } catch (e: Exception) {
                                                        ""
                                                    }

                                                    var descriptionString = try {
                                                        dataJson.getJSONObject(j).getString("description")
                                                    } catch (e: Exception) {
                                                        ""
                                                    }
                                                    // Only title, description and media URL are filled;
                                                    // the other four Task fields are empty strings.
                                                    subjectNotes.add(Task(titleString, descriptionString, mediaURL, "", "", "", ""))
                                                }
                                                mArraySubjectList.add(subjectName)
                                                mArrayDataList.put(subjectName.toLowerCase(), subjectNotes)
                                            }

                                            val subjectAdapter = ArrayAdapter(this@NotesActivity, android.R.layout.simple_spinner_item, mArraySubjectList)
                                            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                            // The adapter and listener are set only after both
                                            // lists are filled, so any selection finds its map
                                            // entry.
                                            mSpinnerSelectSubject.adapter = subjectAdapter
                                            mSpinnerSelectSubject.onItemSelectedListener = this@NotesActivity
                                        }
                                    }
                                } catch (e: JSONException) {
                                    // A JSON error inside the success branch dismisses the loader
                                    // and prints the trace.
                                    tp.dismiss()
                                    e.printStackTrace()
                                }
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(this@NotesActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this@NotesActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(this@NotesActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Catches a null response, a non-numeric statusCode and other failures
                        // while reading the reply; the loader is dismissed and the trace printed.
                        tp.dismiss()
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    // Network or server errors dismiss the loader and are only logged; no message
                    // is shown.
                    tp.dismiss()
                    Log.d("Error.Response", error.toString())
                }
            })
            // A 30-second first timeout, one retry, and a backoff multiplier of 1.0, under which
            // Volley doubles the timeout to 60 seconds for the retry.
            custom_json_req_for_server.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            custom_json_req_for_server.setShouldCache(false) // To disable cache
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(custom_json_req_for_server)
        } else {
            tp.dismiss()
            Toast.makeText(this@NotesActivity, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    // check internetConnectivity is available or not
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = this@NotesActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onDestroy() {
        // Unregisters the receiver kept by initViews; if none was stored, nothing is done.
        receiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }
}
