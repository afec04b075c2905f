/*
 * Checks the notification screen under Robolectric. A logged-in student's list is built from the
 * fixture server's notifications, sorted newest first and shown in the default time zone. A tap on
 * an entry marks it read on the server, lowers the stored unread count and starts the screen that
 * matches the entry's key. Two more tests cover a reply with statusCode 0 and a device with no
 * active network. The first test edits School.server.data before launching the activity, so the
 * request already sees the added entries.
 */
package com.zalrino.app.user.main

import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.attendance.AttendanceTabsActivity
import com.zalrino.app.user.main.student_info_center.notes.NotesActivity
import com.zalrino.app.user.main.student_info_center.notice.NoticeActivity
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.schedule.program_schedule.ProgramScheduleActivity
import com.zalrino.app.user.main.student_info_center.score.ScoreActivity
import com.zalrino.app.user.main.student_info_center.task.TasksActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * JUnit runs this before every test, and the tests below edit School.server.data or call
     * answerEveryCall expecting a reset School at the start.
     */
    @Before
    fun setUp() = School.reset()

    @Test
    fun listIsNewestFirstAndATapMarksItReadAndOpensItsScreen() {
        loginAsStudent()
        // S1 also gets one notification for each key the data file lacks
        val all = School.server.data.getJSONArray("notifications")
        // Dates follow the index, so attendance (i = 2) is the newest entry and lands in row 0,
        // notes in row 1 and schedule in row 2.
        listOf("schedule", "notes", "attendance").forEachIndexed { i, key ->
            all.put(JSONObject().put("notificationId", "K$i").put("studentId", "S1").put("key", key).put("message", key)
                .put("createDate", "2024-04-0${i + 1}T08:00:00.000Z").put("read", false))
        }
        // The default zone is saved and replaced so the displayed times don't depend on the
        // machine. The finally block restores it even when an assertion fails.
        val zone = TimeZone.getDefault()
        // At +5:30 each 08:00 UTC timestamp displays as 01:30 PM, as row 0 shows.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val screen = launch(NotificationActivity::class.java)
            val list = screen.findViewById<RecyclerView>(R.id.notification_list)
            waitFor { list.adapter != null }
            val adapter = list.adapter!!
            // Creates and binds a fresh holder for position i, so any row can be read without
            // measuring or laying out the RecyclerView.
            fun row(i: Int) = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView
            // The three appended entries plus the data file's own entries for S1 give seven rows.
            assertEquals(7, adapter.itemCount)
            assertEquals(listOf("attendance", "3 Apr 2024 01:30 PM"), texts(row(0)))
            assertEquals(listOf("Science unit test scores are out", "15 Mar 2024 04:15 PM"), texts(row(3)))

            row(0).findViewById<View>(R.id.rippleNotification).performClick()
            assertEquals(AttendanceTabsActivity::class.java.name, screen.nextStarted()!!.component!!.className)
            // The stored count changes only after the server answers, hence the wait; it must
            // settle at 5 once the tapped entry counts as read.
            waitFor { SaveSharedPreference.getNotificationCount(context) == 5 }
            // The array had five entries before the loop added three, so index 7 is the last one
            // added: the attendance entry tapped in row 0.
            assertTrue(all.getJSONObject(7).getBoolean("read"))

            // Rows 1 to 6 are tapped in order, and each must start the class at the same position
            // in this list.
            listOf(NotesActivity::class.java, ProgramScheduleActivity::class.java, ScoreActivity::class.java, TasksActivity::class.java,
                NoticeActivity::class.java, ExamScheduleActivity::class.java).forEachIndexed { i, cls ->
                row(i + 1).findViewById<View>(R.id.rippleNotification).performClick()
                assertEquals(cls.name, screen.nextStarted()!!.component!!.className)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aRefusedCallClosesTheLoaderWithAMessage() {
        loginAsStudent()
        School.answerEveryCall("{\"statusCode\":0}")
        val screen = launch(NotificationActivity::class.java)
        waitFor { toast() != null }
        assertEquals("Something went wrong,please try later", toast())
        // The loader must be dismissed on the failure path as well.
        assertFalse(screen.pd.isShowing)
    }

    @Test
    fun noNetworkShowsUnableToConnect() {
        loginAsStudent()
        // With no active network the toast is already there right after launch, and no adapter is
        // ever set.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = launch(NotificationActivity::class.java)
        assertEquals("Unable to connect \n Please check internet connection", toast())
        assertNull(screen.findViewById<RecyclerView>(R.id.notification_list).adapter)
    }
}
