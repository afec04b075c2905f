/*
 * Shows a screen of three ripple tiles, each opening one schedule screen, plus a notification
 * badge in the toolbar. onCreate sets the theme and a fullscreen window and inflates the layout.
 * initToolbar then wires the toolbar and calls initViews, which registers this activity as the
 * listener on every tile. When a tile's ripple animation finishes, onComplete picks the target
 * screen by that tile's view id. The options menu gives the notification item a custom action view
 * whose badge shows the count stored in shared preferences.
 */
package com.zalrino.app.user.main.student_info_center.schedule

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.student_info_center.schedule.Timetable.TimeTableActivity
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.schedule.program_schedule.ProgramScheduleActivity
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference

class ScheduleActivity : AppCompatActivity(), RippleRelativeLayout.OnRippleCompleteListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, and the no-title feature requested before
        // setContentView. Otherwise the theme is not applied to the inflated views, and Android
        // throws on the late feature request.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)

        //setup a toolbar
        initToolbar()

    }


    private fun initToolbar() {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // initViews runs only after setContentView, because its findViewById lookups need the
        // content view.
        initViews()
    }

    private fun initViews() {
        val rippleExamSchedule = findViewById(R.id.rippleExamSchedule) as RippleRelativeLayout
        rippleExamSchedule.setOnRippleCompleteListener(this)


        val rippleProgramSchedule = findViewById(R.id.rippleProgramSchedule) as RippleRelativeLayout
        rippleProgramSchedule.setOnRippleCompleteListener(this)

        val rippleTimeTable = findViewById(R.id.rippleTimeTable) as RippleRelativeLayout
        rippleTimeTable.setOnRippleCompleteListener(this)
    }

    override fun onComplete(rippleView: RippleRelativeLayout?) {
        // Navigation starts once the ripple finishes rather than on tap. An id with no branch does
        // nothing, and a null view throws.
        when (rippleView!!.getId()) {

            R.id.rippleExamSchedule -> startActivity(Intent(this@ScheduleActivity, ExamScheduleActivity::class.java))

            R.id.rippleProgramSchedule -> startActivity(Intent(this@ScheduleActivity, ProgramScheduleActivity::class.java))

            R.id.rippleTimeTable -> startActivity(Intent(this@ScheduleActivity, TimeTableActivity::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.main, menu)

        val menuItem = menu.findItem(R.id.action_notification)

        // The badge layout replaces the default item view, so the click listener goes on its inner
        // ImageView.
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)

        val view = MenuItemCompat.getActionView(menuItem)

        val layout = view as RelativeLayout

        val tv_noti = layout.findViewById(R.id.badge_notification) as TextView
        val btn_noti_click = layout.findViewById(R.id.btn_menu_noti) as ImageView

        btn_noti_click.setOnClickListener { startActivity(Intent(this, NotificationActivity::class.java)) }
        val notificationCount = SaveSharedPreference.getNotificationCount(this)
        // A count of zero hides the badge; any other value, for example 3, is shown as the text
        // "3".
        if (notificationCount != 0) {
            tv_noti.visibility = View.VISIBLE
            tv_noti.text = notificationCount.toString()
        } else {
            tv_noti.visibility = View.GONE
        }

        // Returning true makes the menu display.
        return true
    }


}
