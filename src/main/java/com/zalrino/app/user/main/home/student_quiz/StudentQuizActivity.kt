/*
 * Runs a single multiple-choice quiz. On creation it requests an advertisement and the quiz from
 * the server. The quiz response is parsed into Question objects, which are shown one at a time in
 * shuffled order. makeRequestToServer is the one network entry point, and its listener dispatches
 * on the api name, so getQuestions, and through it changeQuestionUI, run only after the quiz
 * response arrives. The next button's listener scores each answer into user_score by display
 * position; after the last question it asks for confirmation and posts the score and the elapsed
 * seconds, and a successful post opens ResultActivity and closes this screen.
 */
package com.zalrino.app.user.main.home.student_quiz

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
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

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StudentQuizActivity : AppCompatActivity() {
    lateinit var txtQuestion: TextView
    lateinit var rda: RadioButton
    lateinit var rdb: RadioButton
    lateinit var rdc: RadioButton
    lateinit var txtNumber: TextView
    lateinit var rdd: RadioButton
    lateinit var linearLayout: LinearLayout
    lateinit var next: LinearLayout
    lateinit var grp: RadioGroup
    lateinit var relAdvertise: ImageView
    /**
     * Set from the length of the qna array in getQuestions; every loop, the score sum and the
     * outOf value use it.
     */
    internal var noOfQuestions = 0
    /**
     * Questions in server order; qid indexes into this list, not into the display order.
     */
    var quesList = ArrayList<Question>()
    lateinit var currentQ: Question
    /**
     * Index into quesList of the question the next click will show; changeQuestionUI sets it to
     * number[0] before the first question appears, then changePositionValues advances it.
     */
    internal var qid = 0
    /**
     * Zero-based display position of the question on screen, which is also the user_score slot the
     * next click writes.
     */
    internal var Currentposition = 0
    /**
     * Always Currentposition + 1 after changePositionValues; once it reaches noOfQuestions the
     * next click opens the submit dialog instead of moving on.
     */
    internal var Nextposition = 0
    /**
     * Shuffled permutation of 0..noOfQuestions-1 giving the display order, e.g. for three
     * questions it may become [2, 0, 1], so question 2 is shown first.
     */
    internal var number = ArrayList<Int>()
    lateinit var progressDialog: TransparentProgressDialog
    /**
     * One 0/1 entry per display position; a position never answered stays 0.
     */
    internal var user_score = ArrayList<Int>()
    internal var result = 0
    /**
     * Only written and logged.
     */
    internal var Prevposition = -1

    internal var quizId = ""
    internal var quizName = ""
    /**
     * Set by startTimer in "yyyy-MM-dd HH:mm:ss" form and parsed back at submit to compute the
     * time taken.
     */
    var startTime = ""
    var endTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before setContentView, since the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_quiz)

        initToolbar()
        progressDialog = TransparentProgressDialog(this)
        //get date
        val dateFormat = "dd_MMMM_yyyy"
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        val datetime = formatter.format(Date())
        Log.d("CurrentDate", "" + datetime)


        txtQuestion = findViewById<View>(R.id.textView1) as TextView
        txtNumber = findViewById<View>(R.id.text_num) as TextView
        grp = findViewById<View>(R.id.radioGroup1) as RadioGroup
        rda = findViewById<View>(R.id.radio0) as RadioButton
        rdb = findViewById<View>(R.id.radio1) as RadioButton
        rdc = findViewById<View>(R.id.radio2) as RadioButton
        rdd = findViewById<View>(R.id.radio3) as RadioButton
        linearLayout = findViewById<View>(R.id.line_apti) as LinearLayout
        next = findViewById<View>(R.id.img_next) as LinearLayout
        relAdvertise = findViewById(R.id.relAdvertise)

        val paramsAdvertisement = JSONObject()
        // The ad is requested for one entry of Global's page names plus the school's city and
        // state from shared preferences.
        paramsAdvertisement.put("publishOn", Global().pageNames[7])
        paramsAdvertisement.put("city", SaveSharedPreference.getSchoolCity(this))
        paramsAdvertisement.put("state", SaveSharedPreference.getSchoolState(this))
        // Both requests are asynchronous, so their responses may arrive in either order; only the
        // quiz response starts the quiz.
        makeRequestToServer(paramsAdvertisement, "advertisement/getad", Request.Method.POST, "api_getad")

        // GET with no body.
        makeRequestToServer(null, "quiz/get", Request.Method.GET, "api_quiz")
    }

    //init toolbar
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.myToolbar)
        setSupportActionBar(toolbar)
        // The toolbar arrow goes through onBackPressed, so it gets the same exit confirmation.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    @SuppressLint("SimpleDateFormat")
    private fun startTimer() {
        // Second precision only, so the elapsed time computed at submit is a whole number of
        // seconds.
        val currentTime = Calendar.getInstance().time
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        startTime = formatter.format(currentTime.time)

    }

    @SuppressLint("SimpleDateFormat")
    private fun changeQuestionUI() {
        // Builds one zero score slot and one index per question, then shuffles the indexes to fix
        // the display order for this session.
        for (i in 0 until noOfQuestions)
            user_score.add(0)
        for (i in 0 until noOfQuestions)
            number.add(i)
        Collections.shuffle(number)
        // Nextposition is still 0 here, so qid becomes the first shuffled index, which
        // getQuestions displays right after this returns.
        qid = number[Nextposition]
        // Dismissed at the end of getQuestions once the first question is on screen.
        progressDialog.show()
        next.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(this@StudentQuizActivity, R.anim.anim_alpha))
            //Save the current answers
            val uans = findViewById<RadioButton>(grp.checkedRadioButtonId)
            var ans = ""
            try {
                ans = uans.text.toString()
            } catch (e: Exception) {
            }

            if (!ans.isEmpty()) {
                Log.d("yourans", " " + currentQ.answer + " " + ans)
                currentQ.user_answer = grp.checkedRadioButtonId
                // The stored answer is option text, so this is a case-sensitive comparison with
                // the checked button's label; the result goes to Currentposition, the display
                // slot, not to qid.
                user_score[Currentposition] = if (currentQ.answer.equals(ans, ignoreCase = false)) 1 else 0
            }
            Log.d("score", "Your score " + Currentposition + "\t" + user_score[Currentposition])

            // Trace for three questions: position 0 starts with Nextposition 1; clicks at
            // positions 0 and 1 show the next shuffled question and advance; at position 2
            // Nextposition is 3, so that click opens the confirmation instead.
            if (Nextposition < noOfQuestions) {
                currentQ = quesList[qid]
                setQuestionView()
                changePositionValues(Currentposition + 1)
            } else {
                //Ask for confirmation before submitting
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle("Confirm")
                alertDialogBuilder.setMessage("Submit Test?")
                // Choosing No keeps the last question on screen; the next click scores it again
                // with the current selection and asks again.
                alertDialogBuilder.setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                alertDialogBuilder.setPositiveButton(
                    "Yes"
                ) { _, _ ->
                    result = 0
                    // Correct count is the sum of the 0/1 slots.
                    for (i in 0 until noOfQuestions) {
                        result += user_score[i]
                    }

                    var startDate: Date? = null
                    var endDate: Date? = null
                    val currentTime = Calendar.getInstance().time

                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    endTime = formatter.format(currentTime.time)
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    try {
                        // Both strings use the same pattern as startTimer so they parse back; on a
                        // parse failure the trace is printed and the dates stay null.
                        startDate = sdf.parse(startTime)
                        endDate = sdf.parse(endTime)
                    } catch (e: ParseException) {
                        e.printStackTrace()

                    }

                    // Example: started at 10:00:05 and submitted at 10:01:40 gives 95000 ms, sent
                    // as timeTaken 95.0 seconds.
                    val difference = endDate!!.time - startDate!!.time

                    val diff = difference.toDouble()

                    val paramsQuizResult = JSONObject()
                    paramsQuizResult.put("uuid", Global().uuid)
                    paramsQuizResult.put("quizId", quizId)
                    paramsQuizResult.put("quizName", quizName)
                    paramsQuizResult.put("name", SaveSharedPreference.getStudentName(this))
                    paramsQuizResult.put("studentId", SaveSharedPreference.getStudentId(this))
                    paramsQuizResult.put("correctAnswer", result)
                    paramsQuizResult.put("outOf", noOfQuestions)
                    paramsQuizResult.put("timeTaken", diff / 1000.0)
                    // The result screen opens only when the server answers this post with
                    // statusCode 1.
                    makeRequestToServer(paramsQuizResult, "quizwin/add", Request.Method.POST, "api_quiz_result")
                }

                val dialog = alertDialogBuilder.create()
                dialog.show()
                // Dialog buttons exist only after show(), so their colours are set afterwards.
                val pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                pbutton.setTextColor(resources.getColor(R.color.colorPurple))
                val nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                nbutton.setTextColor(resources.getColor(R.color.colorPurple))
            }
        }
    }

    /**
     * Fills the question and options from currentQ, clears the group, then re-checks the button
     * whose id is saved in user_answer when it matches one of the four.
     */
    fun setQuestionView() {
        txtQuestion.text = currentQ.que
        rda.text = currentQ.option1
        rdb.text = currentQ.option2
        rdc.text = currentQ.option3
        rdd.text = currentQ.option4
        // Clearing first keeps the previous question's selection from carrying over.
        grp.clearCheck()
        try {
            when (currentQ.user_answer) {
                R.id.radio0 -> rda.isChecked = true
                R.id.radio1 -> rdb.isChecked = true
                R.id.radio2 -> rdc.isChecked = true
                R.id.radio3 -> rdd.isChecked = true
            }
        } catch (e: Exception) {
            Log.d("Exception", "" + e.message)
        }

    }

    /**
     * Moves the display cursor to currPosition and preloads qid with the question for the
     * following position; at the last position qid is left unchanged because number has no further
     * entry.
     */
    fun changePositionValues(currPosition: Int) {
        Log.d("CurrentPositionValue", "" + currPosition)
        Currentposition = currPosition
        Prevposition = currPosition - 1
        Nextposition = currPosition + 1

        Log.d("PositionValues", Prevposition.toString() + "\t" + Currentposition + "\t" + Nextposition)

        if (Nextposition < noOfQuestions) {
            qid = number[Nextposition]
        }

        // Nextposition is the one-based number of the question now shown, e.g. position 0 shows
        // "Question No. 1/5".
        txtNumber.text = "Question No. $Nextposition/$noOfQuestions"
        next.visibility = View.VISIBLE
    }

    @Throws(JSONException::class)
    fun getQuestions(quesArray: JSONArray) {
        noOfQuestions = quesArray.length()
        for (i in 0 until noOfQuestions) {
            var answer: String
            val question = Question()
            question.que = quesArray.getJSONObject(i).getString("question")
            question.option1 = quesArray.getJSONObject(i).getString("a")
            question.option2 = quesArray.getJSONObject(i).getString("b")
            question.option3 = quesArray.getJSONObject(i).getString("c")
            question.option4 = quesArray.getJSONObject(i).getString("d")
            // "answer" holds the key of the correct option
            answer = quesArray.getJSONObject(i).getString("answer")
            // The second lookup turns the option key into its text, e.g. answer "c" stores the
            // value of field "c".
            answer = quesArray.getJSONObject(i).getString(answer)
            question.answer = answer
            quesList.add(question)
        }
        // Order matters: changeQuestionUI sets qid, setQuestionView needs currentQ, then
        // changePositionValues(0) sets the counters and label.
        changeQuestionUI()
        currentQ = quesList[qid]
        setQuestionView()
        changePositionValues(0)
        linearLayout.visibility = View.VISIBLE
        progressDialog.dismiss()
        // The timer starts only once the first question is visible, so loading time is not
        // counted.
        startTimer()
    }

    /**
     * Does not call super; the screen closes only through Yes, which finishes without submitting.
     */
    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Confirm")
        alertDialogBuilder.setMessage("Cancel Test & Exit?")
        alertDialogBuilder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }
        alertDialogBuilder.setPositiveButton(
            "Yes"
        ) { dialog, which ->
            dialog.dismiss()
            finish()
        }

        val dialog = alertDialogBuilder.create()
        dialog.show()
        val pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        pbutton.setTextColor(resources.getColor(R.color.colorPurple))
        val nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        nbutton.setTextColor(resources.getColor(R.color.colorPurple))

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val menuItem = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_blue)
        val view = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val txt_noti_badge = view.findViewById<View>(R.id.badge_notification) as TextView
        val btn_menu_noti = view.findViewById<View>(R.id.btn_menu_noti) as ImageView
        // Opens NotificationActivity.
        btn_menu_noti.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NotificationActivity::class.java
                )
            )
        }
        // The badge shows the stored notification count and is hidden when it is zero.
        val notifyCount = SaveSharedPreference.getNotificationCount(this)
        if (notifyCount != 0) {
            txt_noti_badge.visibility = View.VISIBLE
            txt_noti_badge.text = Integer.toString(notifyCount)
        } else {
            txt_noti_badge.visibility = View.GONE
        }
        return true
    }

    fun makeRequestToServer(post_data: JSONObject?, url: String, method: Int, apiName: String) {
        // The cache is cleared before every request.
        ClearCache.deleteCache(this)
        // Offline: a toast is shown and nothing is sent.
        if (isNetworkAvailable) {
            Log.d("post_data", "$url$post_data")
            val jsonRequest = JsonObjectRequest(method, Global().globalUrl_API + url, post_data,
                Response.Listener { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and converted; a non-numeric value
                            // throws, and the outer catch only prints it.
                            when (response.getString("statusCode").toInt()) {
                                1 ->
                                    when (apiName) {
                                        "api_quiz" -> try {
                                            val jsonObject = response.getJSONObject("data")
                                            try {
                                                quizName = jsonObject.getString("quizName")
                                            } catch (e: Exception) {
                                            }

                                            try {
                                                quizId = jsonObject.getString("quizId")
                                            } catch (e: Exception) {
                                            }

                                            val jsonArray = jsonObject.getJSONArray("qna")
                                            getQuestions(jsonArray)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        "api_quiz_result" -> {
                                            val intent =
                                                Intent(this, ResultActivity::class.java)
                                            intent.putExtra("result", result)
                                            intent.putExtra("noofquestions", noOfQuestions)
                                            startActivity(intent)
                                            finish()
                                        }
                                        "api_getad" ->
                                            if (!response.isNull("data")) {
                                                val jsonObject = response.getJSONObject("data")
                                                Picasso.with(this)
                                                    .load(jsonObject.getString("media"))
                                                    .into(relAdvertise)
                                                relAdvertise.setOnClickListener {
                                                    var url = jsonObject.optString("url").ifEmpty { return@setOnClickListener }
                                                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                        url = "http://$url"
                                                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                                    startActivity(browserIntent)
                                                }
                                            }
                                    }
                                // Status 2 shows a login-failure message whatever the api; any
                                // other status code is ignored.
                                2 -> Toast.makeText(this, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Reached when the response has no statusCode at all.
                            Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }

                    } catch (ex: Exception) {
                        // Any exception from parsing or handling is only printed.
                        ex.printStackTrace()
                    }

                },
                Response.ErrorListener { error -> Log.d("Error.Response", error.toString()) })

            // 30 second timeout, one retry, and a backoff multiplier of 1, so the retry keeps the
            // same timeout.
            jsonRequest.retryPolicy = DefaultRetryPolicy(
                30000, //after 30 secs resend request to server
                1,
                1f
            )
            jsonRequest.setShouldCache(false)
            // Adding request to request queue
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonRequest)
        } else
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()

    }

    /**
     * True only when there is an active network reporting itself connected; activeNetworkInfo is
     * null when there is no default network.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

}
