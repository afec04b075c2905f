/*
 * Robolectric tests for the student schedule screens: the hub that opens the timetable, exam and
 * program screens; the timetable's day list and week strip; the exam list by subject and its
 * detail dialog; the program list by class and its dialog. Each test starts from School.reset()
 * and a student login. Tests that need other data either edit School.server.data before launching
 * a screen or make every call return one fixed reply. Results are read from the views with small
 * helpers for list columns and real touch taps. Timetable expectations depend on today's weekday,
 * so some tests branch on Saturday.
 */
package com.zalrino.app.user.main.student_info_center.schedule

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.WeekTimeTableListAdapter
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.select
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.schedule.Timetable.TimeTableActivity
import com.zalrino.app.user.main.student_info_center.schedule.Timetable.TodayTimeTableListRowAdapter
import com.zalrino.app.user.main.student_info_center.schedule.exam_schedule.ExamScheduleActivity
import com.zalrino.app.user.main.student_info_center.schedule.program_schedule.ProgramScheduleActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /**
     * Today's English weekday name, compared with the "day" field of timetable entries and looked
     * up in week, so the timetable tests depend on the device clock.
     */
    private val today = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())
    /**
     * Sunday comes first, and a day's index here is used as the week strip's adapter position. The
     * tests therefore assume the strip's cell i shows week[i].
     */
    private val week = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

    @Before
    fun setUp() {
        // Runs before each test, and the login comes after the reset, so every test starts from
        // the same logged-in data that it may then edit.
        School.reset()
        loginAsStudent()
    }

    /** Sets class C1's periods on [day] in the stand-in's data; each period is from, to, subject, teacher, room. */
    private fun setPeriods(day: String, vararg periods: List<String>) {
        // Replaces "periods" on the first timetable entry whose "day" matches. first throws if no
        // entry has that day. When no periods are passed, the day gets an empty array, which
        // daysWithoutPeriodsShowTheToastAndNoList relies on.
        val t = School.server.data.getJSONArray("timetable")
        (0 until t.length()).map { t.getJSONObject(it) }.first { it.getString("day") == day }.put("periods", JSONArray(periods.map {
            // Each period list is read by position (0 from, 1 to, 2 subject, 3 faculty name, 4
            // room), so it needs at least five items. Every period gets the same faculty image.
            JSONObject().put("from", it[0]).put("to", it[1]).put("subject", it[2]).put("facultyName", it[3])
                .put("facultyImage", "images/faculty1.png").put("room_no", it[4])
        }))
    }

    /** The texts of view [id] in every row of [list]. */
    private fun column(list: ListView, id: Int) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id).text.toString() }

    /** A finger's tap on the week strip's cell [position]. */
    private fun tapDay(strip: RecyclerView, position: Int) {
        // The holder is only found for a cell that is laid out; !! makes the test fail at once if
        // the cell isn't laid out.
        val cell = strip.findViewHolderForAdapterPosition(position)!!.itemView
        // The centre of the cell, in the strip's coordinates, because left and top are relative to
        // the strip.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        // Both events share one down time, and the up comes 50 ms later so the pair reads as a
        // short tap.
        val t = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the work posted by the tap, such as reloading the day, before the caller asserts on
        // the list.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun hubOpensTimetableExamAndProgramSchedules() {
        val hub = launch(ScheduleActivity::class.java)
        mapOf(R.id.rippleTimeTable to TimeTableActivity::class.java, R.id.rippleExamSchedule to ExamScheduleActivity::class.java,
            R.id.rippleProgramSchedule to ProgramScheduleActivity::class.java).forEach { (id, screen) ->
            hub.findViewById<View>(id).performClick()
            // nextStarted gives the next intent the hub started. The class name must match the
            // screen paired with the ripple just clicked, so every click has to start exactly one
            // screen.
            assertEquals(screen.name, hub.nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun timetableShowsTodayThenTheDayTappedInTheWeekStrip() {
        // The first period is over at any hour of the day
        setPeriods(today, listOf("00:00", "08:00", "Mathematics", "Anil Kulkarni", "101"),
            listOf("13:30", "15:00", "Science", "Priya Nair", "Lab 2"))
        // The adapter is set once the day's data arrives, so each check waits for it before
        // reading rows.
        val tt = launch(TimeTableActivity::class.java)
        val list = tt.findViewById<ListView>(R.id.listTodaysTimeTable)
        waitFor { list.adapter != null }
        assertEquals(listOf("Mathematics", "Science"), column(list, R.id.textClassSubjectName))
        // The start times show on a 12-hour clock: 00:00 becomes 12, 00, AM and 13:30 becomes 1,
        // 30, PM.
        assertEquals(listOf("12", "1"), column(list, R.id.textViewHour))
        assertEquals(listOf("00", "30"), column(list, R.id.textViewMin))
        assertEquals(listOf("AM", "PM"), column(list, R.id.textViewAmPm))
        // Only the first row's status is fixed. The second row's status depends on whether 13:30
        // has passed.
        assertEquals("Completed", column(list, R.id.textClassTiming)[0])
        assertEquals(listOf("Anil Kulkarni", "Priya Nair"), column(list, R.id.textClassSubjectTeacherName))
        // setPeriods writes no designation, yet both rows show the same one.
        assertEquals(listOf("Professor", "Professor"), column(list, R.id.textClassSubjectTeacherDesig))
        assertEquals(listOf("Room No. 101", "Room No. Lab 2"), column(list, R.id.textRoomNo))

        // Another day of this week, from the data file
        val strip = tt.findViewById<RecyclerView>(R.id.recyclerShowWeekTT)
        // The tapped day always differs from today: Sunday on a Saturday, Saturday on any other
        // day. Its rows come from School's own timetable data, not from setPeriods.
        if (today == "Saturday") {
            tapDay(strip, week.indexOf("Sunday"))
            assertEquals(listOf("Revision", "Self Study"), column(list, R.id.textClassSubjectName))
            assertEquals(listOf("Room No. 101", "Room No. Library"), column(list, R.id.textRoomNo))
        } else {
            tapDay(strip, week.indexOf("Saturday"))
            assertEquals(listOf("Sports", "Art", "Self Study"), column(list, R.id.textClassSubjectName))
            assertEquals(listOf("Room No. Ground", "Room No. Art Room", "Room No. Library"), column(list, R.id.textRoomNo))
        }
        // Tapping today's cell again brings back the periods edited at the start.
        tapDay(strip, week.indexOf(today))
        assertEquals(listOf("Mathematics", "Science"), column(list, R.id.textClassSubjectName))
    }

    @Test
    fun otherDaysCountTheirTimeFromToday() {
        // The first minute of a later day is still to come, the last minute of an earlier day is over
        val (day, from, shown) = if (today == "Saturday") Triple("Friday", "23:59", "Completed") else Triple("Saturday", "00:00", "Will start in")
        setPeriods(day, listOf(from, "23:59", "Art", "Priya Nair", "Art Room"))
        val tt = launch(TimeTableActivity::class.java)
        val list = tt.findViewById<ListView>(R.id.listTodaysTimeTable)
        waitFor { list.adapter != null }
        tapDay(tt.findViewById(R.id.recyclerShowWeekTT), week.indexOf(day))
        // The message is the shown text, so a failure prints it. startsWith is used because the
        // remaining time after the prefix varies.
        assertTrue(column(list, R.id.textClassTiming)[0], column(list, R.id.textClassTiming)[0].startsWith(shown))
    }

    @Test
    fun weekStripCellLosesTheCircleWhenReusedForAnotherDay() {
        val strip = launch(TimeTableActivity::class.java).findViewById<RecyclerView>(R.id.recyclerShowWeekTT)
        // One holder is bound outside the strip, first to the selected day and then to the next
        // day, which is how a reused cell is filled. (selected + 1) % 7 wraps Saturday (6) to
        // Sunday (0).
        val adapter = strip.adapter as WeekTimeTableListAdapter
        val holder = adapter.createViewHolder(strip, 0)
        val selected = adapter.mListOptions.indexOfFirst { it.date == adapter.selectedDay }
        adapter.bindViewHolder(holder, selected)
        adapter.bindViewHolder(holder, (selected + 1) % 7)
        // A null background on the date view after the second bind means the selection circle was
        // cleared.
        assertNull(holder.itemView.findViewById<TextView>(R.id.textWeekDate).background)
    }

    @Test
    fun daysWithoutPeriodsShowTheToastAndNoList() {
        // t is today's index. Today and the next day (wrapping from Saturday to Sunday) get empty
        // periods.
        val t = week.indexOf(today)
        setPeriods(today)
        setPeriods(week[(t + 1) % 7])
        val tt = launch(TimeTableActivity::class.java)
        val list = tt.findViewById<ListView>(R.id.listTodaysTimeTable)
        waitFor { toast() == "No timetable for this day" }
        // With no periods the adapter is never set, and the toast confirms the reply arrived.
        assertNull(list.adapter)

        // A day with periods, then one the reply leaves out: its list is cleared
        val strip = tt.findViewById<RecyclerView>(R.id.recyclerShowWeekTT)
        // Two days ahead keeps its data periods, so a list appears.
        tapDay(strip, (t + 2) % 7)
        assertNotNull(list.adapter)
        // The toast count is saved so the assertion below can check that tapping the emptied day
        // shows exactly one more toast.
        val toasts = ShadowToast.shownToastCount()
        tapDay(strip, (t + 1) % 7)
        assertNull(list.adapter)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        // A day sent with no periods gives an empty list
        list.adapter = TodayTimeTableListRowAdapter(tt, 0, ArrayList())
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun examScheduleListsEachSubjectsExamsAndOpensTheDialog() {
        val exams = launch(ExamScheduleActivity::class.java)
        // The spinner's first item is a prompt, and the subjects follow in the order of the reply.
        val spinner = exams.findViewById<Spinner>(R.id.spinnerSelectSubject)
        val list = exams.findViewById<ListView>(R.id.listExamSchedule)
        waitFor { spinner.adapter != null }
        assertEquals(listOf("Please Select Subject", "Mathematics", "Science", "English"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })

        // Index 2 is Science. Picking a subject makes the list visible and fills it with that
        // subject's exams.
        select(spinner, 2)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Science Final Exam", "Science Unit Test"), column(list, R.id.textExamSubjectName))
        assertEquals(listOf("06-03-2030", "12-03-2024"), column(list, R.id.textExamDate))
        assertEquals(listOf("10:00:00 AM", "10:00:00 AM"), column(list, R.id.textExamTime))

        select(spinner, 1)
        assertEquals(listOf("Mathematics Final Exam", "Mathematics Unit Test"), column(list, R.id.textExamSubjectName))
        // Clicking row 1 opens a dialog with that exam's subject, date and time.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Mathematics Unit Test", dialog.findViewById<TextView>(R.id.textExamSubject).text.toString())
        assertEquals("11-03-2024", dialog.findViewById<TextView>(R.id.textExamDate).text.toString())
        assertEquals("10:00:00 AM", dialog.findViewById<TextView>(R.id.textExamTime).text.toString())
        // The close image dismisses the dialog.
        dialog.findViewById<View>(R.id.imageDialogClose).performClick()
        assertFalse(dialog.isShowing)

        // Picked again, a subject keeps the order it was first shown in
        select(spinner, 2)
        assertEquals(listOf("Science Final Exam", "Science Unit Test"), column(list, R.id.textExamSubjectName))

        // Picking the prompt hides the list as INVISIBLE, so it keeps its space.
        select(spinner, 0)
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun examWithoutADateLeavesTheOtherExamsListed() {
        // Every call gets this reply. Mathematics' only exam has no date_time, and both subjects
        // must still be offered.
        School.answerEveryCall("{\"statusCode\":1,\"data\":[{\"_id\":\"Mathematics\",\"data\":[{\"title\":\"Unit Test\"}]}," +
            "{\"_id\":\"Science\",\"data\":[{\"title\":\"Final Exam\",\"date_time\":\"2030-03-06T04:30:00.000Z\"}]}]}")
        val spinner = launch(ExamScheduleActivity::class.java).findViewById<Spinner>(R.id.spinnerSelectSubject)
        waitFor { spinner.adapter != null }
        assertEquals(listOf("Please Select Subject", "Mathematics", "Science"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
    }

    @Test
    fun refusedCallsCloseTheLoaderWithTheToast() {
        // A statusCode of 0 is the refused reply, and each screen must then close its progress
        // dialog tp and show the toast.
        School.answerEveryCall("{\"statusCode\":0}")
        val exams = launch(ExamScheduleActivity::class.java)
        waitFor { !exams.tp.isShowing }
        assertEquals("Something went wrong,please try later", toast())
        // Clears the earlier toast so that toast() reads the one from the program screen.
        ShadowToast.reset()
        val programs = launch(ProgramScheduleActivity::class.java)
        waitFor { !programs.tp.isShowing }
        assertEquals("Something went wrong,please try later", toast())
    }

    @Test
    fun programDialogShowsDateYearClassAndTime() {
        val programs = launch(ProgramScheduleActivity::class.java)
        val spinner = programs.findViewById<Spinner>(R.id.spinnerSelectClass)
        val list = programs.findViewById<ListView>(R.id.listProgramSchedule)
        waitFor { spinner.adapter != null }
        // The class spinner also starts with a prompt.
        assertEquals(listOf("Please Select Class", "10th A"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })

        select(spinner, 1)
        assertEquals(listOf("Annual Day", "Sports Day"), column(list, R.id.textProgramTitle))
        // Both dates show as day, short month, year and 12-hour time.
        assertEquals(listOf("20 Dec 2030 06:00 PM", "26 Jan 2024 09:00 AM"), column(list, R.id.textProgramScheduledOn))
        assertEquals(listOf("02 Mar 2024 11:30 AM", "10 Jan 2024 11:30 AM"), column(list, R.id.textProgramPublishedOn))

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0L)
        val dialog = ShadowDialog.getLatestDialog()
        fun shown(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        // The dialog splits the schedule into "month day", year and time.
        assertEquals("Dec 20", shown(R.id.textProgramDate))
        assertEquals("2030", shown(R.id.textProgramYear))
        assertEquals("06:00 PM", shown(R.id.textProgramTiming))
        // The dialog shows the class name in a different case from the spinner, "10th a" against
        // "10th A".
        assertEquals("Class : 10th a", shown(R.id.textProgramClass))
        assertEquals("Annual Day", shown(R.id.textProgramName))
        assertEquals("Dance, drama and prize giving in the school hall. Parents are invited.", shown(R.id.textProgramDescription))
    }

    @Test
    fun adWithoutALinkOpensNothing() {
        // The helper must return null for both screens, since an ad without a link has nothing to
        // open.
        for (cls in listOf(ExamScheduleActivity::class.java, TimeTableActivity::class.java)) assertNull(tapAdWithoutALink(cls))
    }
}
