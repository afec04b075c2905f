/*
 * Shows a student's exams for a chosen subject, with an advertisement image above, and opens score
 * details for a tapped exam. onCreate chains into initToolbar and then initViews, which fire two
 * POST requests, one for the ad and one for the class's subject list, through makeRequestToServer.
 * That method posts JSON with Volley and routes each successful response by the apiName tag its
 * caller passed. The subject-list handler fills mArraySubjectList and subjectMap and only then
 * attaches the spinner listener, so onItemSelected can rely on both being built. Picking a subject
 * sends a third request; tapping an exam starts StudentScoreActivity with studentId and examId
 * extras.
 */
package com.zalrino.app.user.main.student_info_center.score

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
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
import com.squareup.picasso.Picasso

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnItemSelectedListener so the subject spinner reports its selections here; it is
 * registered as listener only once subjects have loaded.
 */
class ScoreActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * The one progress dialog shared by all requests; it is assigned in initViews before the first
     * request, because makeRequestToServer shows it and an unassigned lateinit would throw.
     */
    lateinit var tp: TransparentProgressDialog
    /**
     * Shows the advertisement image and becomes its tap target once the ad response arrives.
     */
    lateinit var relAdvertise: ImageView
    lateinit var mSpinnerSelectSubject: Spinner
    lateinit var listViewExam: ListView
    lateinit var textEmpty: TextView
    /**
     * Maps a spinner position (1 and up) to that subject's server id; position 0, the prompt,
     * never gets an entry.
     */
    var subjectMap = HashMap<Int, String>()
    /**
     * Spinner labels: index 0 is the prompt, then subject names in server order, so index i here
     * matches key i in subjectMap.
     */
    var mArraySubjectList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated layout is
        // styled with it.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score)
        // initToolbar goes on to call initViews, so this one call sets up the toolbar, the views
        // and the first two requests; it must follow setContentView because both look views up by
        // id.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        val context = this@ScoreActivity
        // Created here, ahead of the two requests below, because every makeRequestToServer call
        // shows it.
        tp = TransparentProgressDialog(context)
        relAdvertise = findViewById(R.id.relAdvertise)
        listViewExam = findViewById(R.id.listViewExam)
        textEmpty = findViewById(R.id.textEmpty)
        mSpinnerSelectSubject = findViewById(R.id.spinnerSelectSubject)

        //    request advertisement
        val advertisementData = JSONObject()
        // The ad is chosen by this page's name and by the school's city and state read from shared
        // preferences.
        advertisementData.put("publishOn", Global().pageNames[5])
        advertisementData.put("city", SaveSharedPreference.getSchoolCity(context))
        advertisementData.put("state", SaveSharedPreference.getSchoolState(context))
        // Both requests are queued back to back without waiting, so their responses can arrive in
        // either order, and the first one dismisses the shared dialog while the other is still
        // pending.
        makeRequestToServer(advertisementData, "advertisement/getad", Request.Method.POST, "api_getad")

        //    request subject list
        val subjectData = JSONObject()
        subjectData.put("uuid", Global().uuid)
        subjectData.put("classId", SaveSharedPreference.getClassId(context))
        // Until this response arrives the spinner has no adapter and no listener.
        makeRequestToServer(subjectData, "class/subjectlist", Request.Method.POST, "api_subjectlist")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val menuItem = menu.findItem(R.id.action_notification)
        // The notification item's action view is swapped for a custom layout that holds a bell
        // image and a badge text.
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)
        val menuRoot = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val textBadge = menuRoot.findViewById<View>(R.id.badge_notification) as TextView
        val relMenuNoti = menuRoot.findViewById<View>(R.id.btn_menu_noti) as ImageView
        // Only the bell image is clickable; it opens NotificationActivity.
        relMenuNoti.setOnClickListener { startActivity(Intent(this, NotificationActivity::class.java)) }
        //   Receive Notification Count
        val notificationCount = SaveSharedPreference.getNotificationCount(this)
        // Any non-zero stored count is shown, e.g. 3 shows "3"; 0 hides the badge with GONE so it
        // takes no space.
        if (notificationCount != 0) {
            textBadge.visibility = View.VISIBLE
            textBadge.text = notificationCount.toString()
        } else textBadge.visibility = View.GONE
        // Returning true lets the menu be displayed.
        return true
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedSubjectName = mArraySubjectList[position]
        // The old exam rows are cleared at once, so neither the prompt nor a new subject shows
        // stale rows while a response is pending; textEmpty is left as it was.
        listViewExam.adapter = null
        // Position 0 is the "Please Select Subject" prompt, so it sends no request.
        if (position != 0) {
            val requestData = JSONObject()
            requestData.put("uuid", Global().uuid)
            requestData.put("classId", SaveSharedPreference.getClassId(this))
            // The subject id is looked up by spinner position, so two subjects with the same name
            // keep their own ids.
            requestData.put("subjectId", subjectMap[position])
            // Request For Exam List
            makeRequestToServer(requestData, "schedule/examlist", Request.Method.POST, "api_examlist")
        }
    }

    /**
     * Nothing is reset when the selection vanishes; the listener interface requires this method.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Posts postData as JSON to the API base URL plus url, then on a reply branches first on
     * statusCode and then on apiName, the tag that picks which handler runs. The method returns at
     * once; all screen updates happen later in the Volley callbacks.
     */
    private fun makeRequestToServer(postData: JSONObject, url: String, method: Int, apiName: String) {
        val context = this@ScoreActivity
        // The cache is cleared before every call, including calls made with no network.
        ClearCache.deleteCache(context)
        // With no connection no request is built and only a toast is shown.
        if (isNetworkAvailable()) {
            tp.show()
            // Logs the path and the JSON body joined into a single string.
            Log.d("post_data", url + postData)
            val jsonObjectRequest = JsonObjectRequest(
                method, Global().globalUrl_API + url, postData,
                { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) { //  Check if status code has in response
                            // Status 1 and 2 are handled; any other status code dismisses the
                            // progress dialog with a message.
                            when (response.getString("statusCode").toInt()) {
                                // A JSONException from a malformed payload is caught here, the
                                // dialog is dismissed and a message shown. The screen keeps whatever
                                // it showed before.
                                1 -> try {
                                    // Each handler dismisses tp before parsing, so the dialog
                                    // closes even if a later read throws.
                                    when (apiName) {
                                        "api_subjectlist" -> {
                                            //    subject list
                                            tp.dismiss()
                                            // Expects data.subjects as an array of objects each
                                            // holding _id and subjectName; a missing key throws
                                            // JSONException into the catch below.
                                            val subjectsArray = response.getJSONObject("data").getJSONArray("subjects")
                                            // Cleared before refilling so a repeat load does not
                                            // append to the old names.
                                            mArraySubjectList.clear()
                                            mArraySubjectList.add("Please Select Subject")
                                            // Example: subjects [Maths id m1, Physics id p1] give
                                            // labels [prompt, Maths, Physics] and subjectMap {1:
                                            // m1, 2: p1}, because size is read before each add.
                                            for (i in 0 until subjectsArray.length()) {
                                                // Keyed by the spinner position the name is added at
                                                // below; each load overwrites the positions it uses.
                                                subjectMap[mArraySubjectList.size] = subjectsArray.getJSONObject(i).getString("_id")
                                                mArraySubjectList.add(subjectsArray.getJSONObject(i).getString("subjectName"))
                                            }
                                            val subjectAdapter = ArrayAdapter(this@ScoreActivity, android.R.layout.simple_spinner_item, mArraySubjectList)
                                            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                            mSpinnerSelectSubject.adapter = subjectAdapter
                                            // Set after the adapter so selections are handled only
                                            // once subject data exists.
                                            mSpinnerSelectSubject.onItemSelectedListener = this
                                        }
                                        "api_getad" -> {
                                            //  image load
                                            tp.dismiss()
                                            // data is read as an object whose media value is the
                                            // image location handed to Picasso.
                                            val objectAdvertise = response.getJSONObject("data")
                                            Picasso.with(this@ScoreActivity)
                                                .load(objectAdvertise.getString("media"))
                                                .into(relAdvertise)
                                            // Advertise click listener
                                            relAdvertise.setOnClickListener {
                                                // The URL is read when the image is tapped, not when
                                                // the response arrives. An ad without a "url" opens
                                                // nothing.
                                                val urlOpen = objectAdvertise.optString("url").ifEmpty { return@setOnClickListener }
                                                val intent = if (!urlOpen.startsWith("http://") && !urlOpen.startsWith("https://")) {
                                                    Intent(Intent.ACTION_VIEW, Uri.parse("http://$urlOpen"))
                                                } else
                                                    Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen))
                                                startActivity(intent)
                                            }
                                        }
                                        "api_examlist" -> {
                                            //    exam list
                                            tp.dismiss()
                                            // isNull is true both for a missing key and for a JSON
                                            // null, and both lead to the empty text.
                                            if (!response.isNull("data")) {
                                                // data must be an array here; any other type throws
                                                // JSONException into the catch below.
                                                val mExamArray = response.getJSONArray("data")
                                                val examIds = ArrayList<String>()
                                                val listViewItems = ArrayList<String>()
                                                for (i in 0 until mExamArray.length()) {
                                                    // Ids are kept by row, so exams that share a title
                                                    // still open their own scheduleId.
                                                    examIds.add(mExamArray.getJSONObject(i).getString("scheduleId"))
                                                    listViewItems.add(mExamArray.getJSONObject(i).getString("title"))
                                                }
                                                // Show exam list
                                                if (listViewItems.size > 0) {
                                                    listViewExam.visibility = View.VISIBLE
                                                    textEmpty.visibility = View.INVISIBLE
                                                    // The titles are reversed for display, and the ids
                                                    // with them, so a row's index gives its id.
                                                    Collections.reverse(listViewItems)
                                                    // Example: rows [Term1 s1, Term2 s2, Term3 s3]
                                                    // display as Term3, Term2, Term1 with ids [s3, s2,
                                                    // s1], so tapping row 0 opens s3.
                                                    Collections.reverse(examIds)
                                                    val adapterListViewExam = ArrayAdapter(this@ScoreActivity, android.R.layout.simple_list_item_1, listViewItems)
                                                    // Each exam response builds a new adapter and a new
                                                    // click listener, so the listener always captures
                                                    // the examIds of the list on screen.
                                                    listViewExam.adapter = adapterListViewExam
                                                    adapterListViewExam.notifyDataSetChanged()
                                                    //   Exam item click listener
                                                    listViewExam.onItemClickListener = object : AdapterView.OnItemClickListener {
                                                        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                                                            // The student id comes from shared preferences, not
                                                            // from this response.
                                                            val studentId = SaveSharedPreference.getStudentId(this@ScoreActivity)
                                                            // The row's index picks its id from examIds.
                                                            val examId = examIds[position]
                                                            val intent = Intent(this@ScoreActivity, StudentScoreActivity::class.java)
                                                            intent.putExtra("studentId", studentId)
                                                            intent.putExtra("examId", examId)
                                                            startActivity(intent)
                                                        }
                                                    }
                                                } else {
                                                    listViewExam.visibility = View.INVISIBLE
                                                    textEmpty.visibility = View.VISIBLE
                                                }
                                            } else {
                                                listViewExam.visibility = View.INVISIBLE
                                                textEmpty.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                } catch (e: JSONException) {
                                    tp.dismiss()
                                    e.printStackTrace()
                                    Toast.makeText(this@ScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                                // Status 2 shows a login-failure message whichever request was
                                // made.
                                2 //  Incorrect Password or username
                                -> {
                                    tp.dismiss()
                                    Toast.makeText(this@ScoreActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    // Any other status, e.g. 0 or 5, closes the dialog with a
                                    // generic message.
                                    tp.dismiss()
                                    Toast.makeText(this@ScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else { //  Request Status Code Not Available
                            tp.dismiss()
                            Toast.makeText(this@ScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Catches what the inner catch does not, such as the NumberFormatException
                        // from toInt when statusCode is not a number.
                        tp.dismiss()
                        e.printStackTrace()
                        Toast.makeText(this@ScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    tp.dismiss()
                    // Network and HTTP errors only close the dialog and log; the user sees no
                    // message and the screen keeps its state.
                    Log.d("Error.Response", error.toString())
                })
            // Each request gets a 30000 ms initial timeout and one retry, and a backoff multiplier
            // of 1.0 makes Volley double the timeout for that retry.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            // Responses are kept out of Volley's cache, so each call reaches the server.
            jsonObjectRequest.setShouldCache(false)
            // The shared queue is reached through the application context rather than this
            // activity.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)
        } else {
            // The dialog was never shown on this path; the call only makes sure it is closed.
            tp.dismiss()
            Toast.makeText(context, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    //    check network connection
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, so this is true only when a
        // network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
