/*
 * Full-screen screen that shows a finished quiz's score. onCreate reads the right-answer count and
 * the question count from the launching intent. It then calls initToolbar, which calls initViews,
 * and initViews fills the name, right and wrong labels from those counts. The play-again button
 * restarts StudentQuizActivity and closes this screen. The options menu shows a notification badge
 * built from the saved notification count.
 */
package com.zalrino.app.user.main.home.student_quiz

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.utils.SaveSharedPreference

class ResultActivity : AppCompatActivity(), View.OnClickListener {


    var quizResult: Int = 0
    var noOfQuestions: Int = 0
    lateinit var textQuizRightAnswerCount: TextView
    lateinit var textQuizWrongAnswerCount: TextView
    lateinit var textQuizUserName: TextView
    lateinit var buttonPlayQuizAgain: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, or Android throws when the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        //Get the result through Intent
        quizResult = intent.extras.getInt("result")
        noOfQuestions = intent.extras.getInt("noofquestions")
        // This must come after the extras are read, because initToolbar calls initViews and
        // initViews reads quizResult and noOfQuestions.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById(R.id.myToolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        textQuizRightAnswerCount = findViewById(R.id.textQuizRightAnswerCount)
        textQuizWrongAnswerCount = findViewById(R.id.textQuizWrongAnswerCount)
        textQuizUserName = findViewById(R.id.textQuizUserName)
        buttonPlayQuizAgain = findViewById(R.id.buttonPlayQuizAgain)

        //Register listener
        buttonPlayQuizAgain.setOnClickListener(this)
        textQuizUserName.text=SaveSharedPreference.getStudentName(this)
        textQuizRightAnswerCount.text=quizResult.toString()+" right answers"
        // The wrong count is the question count minus the right answers. For example, 10 questions
        // and 7 right give "3 wrong answer".
        textQuizWrongAnswerCount.text=(noOfQuestions-quizResult).toString()+" wrong answer"

    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.buttonPlayQuizAgain -> {
                startActivity(Intent(this@ResultActivity, StudentQuizActivity::class.java))
                // Finishing here means that pressing back in the new quiz does not return to this
                // old result.
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.main, menu)

        val notification = menu.findItem(R.id.action_notification)

        // The custom action view takes over the item's clicks, so the ImageView listener below
        // opens notifications instead of onOptionsItemSelected.
        MenuItemCompat.setActionView(notification, R.layout.layout_noti_blue)
        val notif = MenuItemCompat.getActionView(notification) as RelativeLayout

        val txt_badge = notif.findViewById(R.id.badge_notification) as TextView
        val btn = notif.findViewById(R.id.btn_menu_noti) as ImageView

        btn.setOnClickListener {
            val intent = Intent(this@ResultActivity, NotificationActivity::class.java)
            startActivity(intent)
        }


        val notificationCount = SaveSharedPreference.getNotificationCount(this@ResultActivity)
        // The badge is removed from the layout when the count is zero. Otherwise it shows the
        // count as text.
        if (notificationCount!=0){
            txt_badge.visibility=View.VISIBLE
            txt_badge.text=notificationCount.toString()+""
        }else
            txt_badge.visibility=View.GONE

        // Returning true lets the inflated menu be shown.
        return true
    }
}
