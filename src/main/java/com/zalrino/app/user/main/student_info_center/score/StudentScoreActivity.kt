/*
 * Fetches one student's exam scores from the server and shows them in a table. onCreate sets the
 * theme and window flags, then calls initToolbar, which calls initViews. initViews finds the views
 * and posts the uuid and the intent's studentId and examId to "score/getstudent". The Volley
 * response listener parses the "data" array into mArrayExamScore, chooses between the empty-state
 * text and the score card, and calls displayStudentScore to rebuild the table. The options menu
 * separately shows a notification badge whose count is read from shared preferences.
 */
package com.zalrino.app.user.main.student_info_center.score

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONException
import org.json.JSONObject

class StudentScoreActivity : AppCompatActivity() {
    lateinit var layoutTableScore: LinearLayout
    lateinit var textEmpty: TextView
    lateinit var cardScore: CardView
    lateinit var studentId: String
    lateinit var examName: String
    lateinit var tableViewExamScore: TableLayout
    /**
     * Filled only by the response listener and read by displayStudentScore, one Score per element
     * of the response's "data" array; entries are appended to whatever the list already holds.
     */
    var mArrayExamScore = ArrayList<Score>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme and requestWindowFeature run before super.onCreate and setContentView because
        // window features must be requested before content is set, and the theme must be in place
        // before views are inflated.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_score)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Chaining initViews here keeps the order fixed: the toolbar is set up before the views
        // are found and the request is sent.
        initViews()
    }

    private fun initViews() {
        tableViewExamScore = findViewById(R.id.tableViewExamScore)
        tableViewExamScore.isStretchAllColumns = true
        layoutTableScore = findViewById(R.id.layoutTableScore)
        textEmpty = findViewById(R.id.textEmpty)
        cardScore = findViewById(R.id.cardScore)
        // The request body's keys must match what the server expects; the two ids are passed as
        // strings taken from the launching intent's extras.
        val postData = JSONObject()
        postData.put("uuid", Global().uuid)
        postData.put("studentId", intent.extras.getString("studentId"))
        postData.put("examId", intent.extras.getString("examId"))
        makeRequestToServer(postData, "score/getstudent", Request.Method.POST, "api_score_student")
    }

    fun displayStudentScore() {
        // Clearing the table first means a redraw replaces the old rows instead of adding a second
        // header and duplicate rows below them.
        tableViewExamScore.removeAllViewsInLayout()
        var isHeader = true
        var i = 0
        // One extra row for the header; with 3 scores, rows is 4, i = 0 draws the header and i =
        // 1..3 read list indices 0..2 through i - 1.
        val rows = mArrayExamScore.size + 1
        // First row is the header, each following row shows one score
        while (i < rows) {
            Log.d("Printing", mArrayExamScore.toString())
            val row = TableRow(this)
            row.layoutParams = WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Only the first pass takes this branch, since isHeader is set to false at its end;
            // the header cells use darker shades of the same colour range as the data cells in
            // their columns.
            if (isHeader) {
                val t1v = TextView(this)
                t1v.text = "Subject"
                t1v.setTextColor(Color.BLACK)
                t1v.textSize = 12f
                t1v.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t1v.setPadding(10, 25, 10, 25)
                t1v.setBackgroundColor(Color.parseColor("#CDA07F"))
                row.addView(t1v)
                val t1v1 = TextView(this)
                t1v1.setPadding(10, 25, 10, 25)
                t1v1.textSize = 12f
                t1v1.text = "Maximum Marks"
                t1v1.setTextColor(Color.BLACK)
                t1v1.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t1v1.setBackgroundColor(Color.parseColor("#E1B8A0"))
                row.addView(t1v1)
                val t1v2 = TextView(this)
                t1v2.setPadding(10, 25, 10, 25)
                t1v2.text = "Obtained Marks"
                t1v2.setTextColor(Color.BLACK)
                t1v2.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t1v2.setBackgroundColor(Color.parseColor("#F9E4DD"))
                t1v2.textSize = 12f
                row.addView(t1v2)
                tableViewExamScore.addView(row)
                val view = View(this)
                view.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.setBackgroundColor(Color.BLACK)
                isHeader = false
            } else {
                // Cells are added left to right as subject, obtainedMarks, then maxMarks of each
                // Score, so the column order comes from the order of these addView calls.
                val subject = mArrayExamScore[i - 1].subject
                val marksObtained = mArrayExamScore[i - 1].obtainedMarks
                val maxMarks = mArrayExamScore[i - 1].maxMarks
                val t2v = TextView(this)
                t2v.setPadding(10, 25, 10, 25)
                t2v.text = subject
                t2v.setTextColor(Color.BLACK)
                t2v.textSize = 12f
                t2v.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t2v.setBackgroundColor(Color.parseColor("#CACAB8"))
                row.addView(t2v)
                val t3v = TextView(this)
                t3v.setPadding(10, 25, 10, 25)
                t3v.textSize = 12f
                t3v.text = marksObtained
                t3v.setTextColor(Color.BLACK)
                t3v.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t3v.setBackgroundColor(Color.parseColor("#DCDDD3"))
                row.addView(t3v)
                val t4v = TextView(this)
                t4v.setPadding(10, 25, 10, 25)
                t4v.text = maxMarks
                t4v.setTextColor(Color.BLACK)
                t4v.textSize = 12f
                t4v.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                t4v.setBackgroundColor(Color.parseColor("#F8F8F8"))
                row.addView(t4v)
                tableViewExamScore.addView(row)
                val viewa = View(this)
                viewa.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                viewa.setBackgroundColor(Color.BLACK)
            }
            i++
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val item = menu.findItem(R.id.action_notification)
        // The action view is replaced by a custom layout so a badge can sit over the icon; the
        // cast on the next line needs that layout's root to be a RelativeLayout, or it throws
        // ClassCastException.
        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        val menuRoot = MenuItemCompat.getActionView(item) as RelativeLayout
        val notifBadge = menuRoot.findViewById<View>(R.id.badge_notification) as TextView
        val btnNoti = menuRoot.findViewById<View>(R.id.btn_menu_noti) as ImageView
        val badgeCount = SaveSharedPreference.getNotificationCount(this)
        // A count of 0 hides the badge with GONE so it takes no space; any other value, including
        // a negative one, is shown as text.
        if (badgeCount != 0) {
            notifBadge.visibility = View.VISIBLE
            notifBadge.text = badgeCount.toString()
        } else {
            notifBadge.visibility = View.GONE
        }
        // The custom action view takes the click, so the click is handled on the button here
        // rather than in onOptionsItemSelected.
        btnNoti.setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
        return true
    }

    private fun makeRequestToServer(postData: JSONObject, url: String, requestMethod: Int, apiName: String) {
        // Runs before every call, whether or not a network is available.
        ClearCache.deleteCache(this)
        if (isNetworkAvailable()) {
            Log.d("post_data", "" + url + postData)
            // The full URL is the base from Global followed by the relative path, e.g. the base
            // plus "score/getstudent"; postData is sent as the JSON body.
            val scoreRequest = JsonObjectRequest(requestMethod, Global().globalUrl_API + url,
                    postData, Response.Listener { response ->
                Log.d("ResponseReceived ", "" + response.toString())
                try {
                    if (response.has("statusCode")) {
                        // A non-numeric statusCode throws NumberFormatException, which the outer
                        // catch reports with a message; codes other than 1 and 2 show it too.
                        when (Integer.parseInt(response.getString("statusCode"))) {
                            // Only status 1 leads on to parsing the response body.
                            1 //Success
                            -> {
                                try {
                                    // Dispatches on the name the caller passed; a name with no
                                    // matching branch does nothing and shows no message.
                                    when (apiName) {

                                        "api_score_student" -> {
                                            // A missing "data" array throws JSONException, caught
                                            // below with a message. The table and the empty-state
                                            // views are then left as they were.
                                            val scoreArray = response.getJSONArray("data")
                                            // If any element lacks one of the three keys,
                                            // getString throws midway; the elements parsed before
                                            // it stay in mArrayExamScore, but the table is not
                                            // redrawn.
                                            for (i in 0 until scoreArray.length()) {
                                                val maxMarks =
                                                        scoreArray.getJSONObject(i).getString("out_of_marks")
                                                val totalMarks =
                                                        scoreArray.getJSONObject(i).getString("total_marks")
                                                Log.d("MAXMARKS","$maxMarks $totalMarks")
                                                val subject =
                                                        scoreArray.getJSONObject(i).getString("subject")

                                                // The Score constructor receives the fixed string
                                                // "35" as its third argument for every entry.
                                                mArrayExamScore.add(Score(subject, maxMarks,"35", totalMarks))}
                                            // The test is on the whole list, not just this
                                            // response, so earlier entries still in the list keep
                                            // the card visible.
                                            if(mArrayExamScore.size > 0){
                                                textEmpty.visibility = View.GONE
                                                cardScore.visibility = View.VISIBLE
                                                displayStudentScore()
                                            }else{
                                                textEmpty.visibility = View.VISIBLE
                                                cardScore.visibility = View.GONE
                                            }

                                        }
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    Toast.makeText(this@StudentScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Status 2 gets its own message; every other number goes to the else
                            // branch.
                            2 -> {
                                Toast.makeText(this@StudentScoreActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                            }
                            else -> Toast.makeText(this@StudentScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // A response without a statusCode key gets the same generic message as a
                        // failure.
                        Toast.makeText(this@StudentScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@StudentScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error ->
                Log.d("Error.Response", error.toString())
                // Network errors, timeouts and HTTP error statuses all end here, so the user sees
                // one generic message and the table is left unchanged.
                Toast.makeText(this@StudentScoreActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
            }
            )
            // A 30 s initial timeout with one retry; with a backoff multiplier of 1.0, Volley
            // doubles the timeout to 60 s for the retry, so a silent server can hold the request
            // for about 90 s before the error listener runs.
            scoreRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            // Disables Volley's response cache for this request, so every call goes to the server.
            scoreRequest.setShouldCache(false)
            // Uses the app-wide request queue; Volley delivers both listeners on the main thread,
            // which lets them update views directly.
            VollySingleTon.getInstance(this).addToRequestQueue(scoreRequest)

        } else {
            // When no network is found, no request is queued and the table and empty-state views
            // are left as laid out.
            Toast.makeText(this, "Unable to connect \n " + "Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network; a network that exists but is
        // not yet connected also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
