/*
 * Tests the student information dashboard and the screens it opens, with the School data reset and
 * a student logged in before each test. Some tests edit School.server.data before launching: one
 * replaces today's timetable periods so a period always covers the current moment, and another
 * empties the scores. The assertions read view texts once the loading calls have filled them.
 * Navigation is checked by tapping each grid tile, see-all link and the notice menu item, and
 * comparing the class of the intent the dashboard started.
 */
package com.zalrino.app.user.main.student_info_center

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.apply_for_leave.ApplyForLeaveActivity
import com.zalrino.app.user.main.student_info_center.attendance.AttendanceTabsActivity
import com.zalrino.app.user.main.student_info_center.books_stationary.BooksStationaryActivity
import com.zalrino.app.user.main.student_info_center.fees.FeesActivity
import com.zalrino.app.user.main.student_info_center.notes.NotesActivity
import com.zalrino.app.user.main.student_info_center.notice.NoticeActivity
import com.zalrino.app.user.main.student_info_center.schedule.ScheduleActivity
import com.zalrino.app.user.main.student_info_center.schedule.Timetable.TimeTableActivity
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.score.ScoreActivity
import com.zalrino.app.user.main.student_info_center.task.TasksActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.toast
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class InformationTest {
    @Before
    fun setUp() {
        School.reset()
        loginAsStudent()
    }

    @Test
    fun dashboardShowsNextExamNextPeriodLatestScoreAndAd() {
        // Today's only period began at midnight and runs to the end of the day, whatever the clock says
        val day = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())
        // The first timetable entry for today's English weekday name has its periods replaced by
        // one period; put overwrites any existing list.
        val timetable = School.server.data.getJSONArray("timetable")
        (0 until timetable.length()).map { timetable.getJSONObject(it) }.first { it.getString("day") == day }
            .put("periods", JSONArray().put(JSONObject().put("from", "00:00").put("to", "23:59:59").put("subject", "Mathematics")))

        val info = launch(InformationActivity::class.java)
        val ad = info.findViewById<ImageView>(R.id.relAdvertise)
        // The dashboard is ready only when the exam date, period timing and score texts are filled
        // and the ad has a click listener, i.e. every call has answered.
        waitFor {
            listOf(R.id.textViewDate, R.id.textClassTiming, R.id.textLatestScorePercentage).all { info.text(it).isNotEmpty() } &&
                ad.hasOnClickListeners()
        }
        // Next exam: Mathematics Final Exam, 2030-03-04 04:30 UTC, shown in IST
        assertEquals("Mathematics", info.text(R.id.textViewSubject))
        // 04:30 UTC plus IST's 5 h 30 min gives 10:00 AM on 04 Mar 2030.
        assertEquals("04 Mar 2030", info.text(R.id.textViewDate))
        assertEquals("10:00 AM", info.text(R.id.textViewClassTiming))
        // The weekday is formatted in the same zone rather than written out, so the expectation
        // follows the default locale's short day names.
        assertEquals(SimpleDateFormat("E").apply { timeZone = TimeZone.getTimeZone("IST") }.format(Date.from(Instant.parse("2030-03-04T04:30:00Z"))),
            info.text(R.id.textViewDay))
        // Next period
        assertEquals("Mathematics", info.text(R.id.textSubjectName))
        // The period began at 00:00, before any run of the test, so its start slot reads
        // "Completed".
        assertEquals("Completed", info.text(R.id.textClassStartTime))
        // The end time 23:59:59 is shown to the minute as 11:59 PM.
        assertEquals("12:00 AM to 11:59 PM", info.text(R.id.textClassTiming))
        // Latest score: exam E3, (31 + 18) / (40 + 20)
        assertEquals("Aarav Sharma", info.text(R.id.textLatestScoreStudName))
        assertEquals("Class 10th A", info.text(R.id.textLatestScoreBoard))
        // 49 / 60 is 81.67 %, which would round to 82, so the shown percentage is cut to its
        // integer part.
        assertEquals("81 %", info.text(R.id.textLatestScorePercentage))
        // The dashboard's ad opens its link
        ad.performClick()
        val link = info.nextStarted()!!
        // The ad opens its link through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://www.example.com/uniforms", link.dataString)
    }

    @Test
    fun studentWithoutScoresHasNoLatestScoreBlock() {
        // With an empty scores array the latest score block must end up hidden.
        School.server.data.put("scores", JSONArray())
        val info = launch(InformationActivity::class.java)
        waitFor { info.findViewById<View>(R.id.linearLatestScore).visibility == View.GONE }
    }

    @Test
    fun refusedCallsCloseTheDialogWithAMessage() {
        // Every call answers statusCode 0, so the loader must close and show the generic error
        // toast.
        School.answerEveryCall("{\"statusCode\":0}")
        val info = launch(InformationActivity::class.java)
        waitFor { !info.tp.isShowing }
        assertEquals("Something went wrong,please try later", toast())
    }

    @Test
    fun adWithoutALinkOpensNothing() = assertNull(tapAdWithoutALink(InformationActivity::class.java))

    @Test
    fun gridSeeAllLinksAndNoticeOpenTheirScreens() {
        val info = launch(InformationActivity::class.java)
        val grid = info.findViewById<GridView>(R.id.gridStudInfoOption)
        val screens = listOf(ScheduleActivity::class.java, AttendanceTabsActivity::class.java, ScoreActivity::class.java,
            ApplyForLeaveActivity::class.java, NotesActivity::class.java, BooksStationaryActivity::class.java,
            TasksActivity::class.java, FeesActivity::class.java)
        // The grid must hold exactly one tile per screen in this list.
        assertEquals(screens.size, grid.adapter.count)
        // For each position a fresh tile is built, its ripple is tapped and the started class is
        // checked against the same index.
        val labels = screens.indices.map { i ->
            val tile = grid.adapter.getView(i, null, grid)
            tile.findViewById<RippleRelativeLayout>(R.id.rippleSic).performClick()
            assertEquals(screens[i].name, info.nextStarted()!!.component!!.className)
            tile.findViewById<TextView>(R.id.textSIC).text.toString()
        }
        assertEquals(listOf("Schedule", "Attendance", "Score", "Apply For Leave", "Notes", "Books & Stationary", "Task", "Fees"), labels)
        // A tile the grid recycles for another option shows and opens that option
        val recycled = grid.adapter.getView(2, grid.adapter.getView(0, null, grid), grid)
        assertEquals("Score", recycled.findViewById<TextView>(R.id.textSIC).text.toString())
        recycled.findViewById<RippleRelativeLayout>(R.id.rippleSic).performClick()
        assertEquals(ScoreActivity::class.java.name, info.nextStarted()!!.component!!.className)

        // Each see-all link is tapped in turn and must start its own screen.
        mapOf(R.id.rippleViewSeeAllTodayTimetable to TimeTableActivity::class.java,
            R.id.rippleViewSeeAllUpcomingExam to ExamScheduleActivity::class.java,
            R.id.rippleLatestScoreSeeAll to ScoreActivity::class.java).forEach { (id, screen) ->
            info.findViewById<View>(id).performClick()
            assertEquals(screen.name, info.nextStarted()!!.component!!.className)
        }

        // The toolbar's notice action is triggered through the menu, just as a tap would.
        info.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_notice, 0)
        assertEquals(NoticeActivity::class.java.name, info.nextStarted()!!.component!!.className)
    }
}
