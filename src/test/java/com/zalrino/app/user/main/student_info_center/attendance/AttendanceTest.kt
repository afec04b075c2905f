/*
 * Tests attendance lookup by date and by subject with reset School data and a student logged in.
 * pick opens a field's date picker and sets a 1-based month, and search taps a button then waits
 * until either an activity was started or a toast appeared, returning the intent or null. Each
 * found intent is launched as its result screen to check the shown texts, colours and the days
 * selected on the calendar. Other tests cover field errors, missing data, a refused server and the
 * page's ad.
 */
package com.zalrino.app.user.main.student_info_center.attendance

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.mycallibrary.CalendarView2
import com.zalrino.app.user.mycallibrary.cells
import com.zalrino.app.user.mycallibrary.selectedDays
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    @Before
    fun setUp() {
        School.reset()
        loginAsStudent()
    }

    /**
     * Runs the main looper's pending work so clicks, fragment commits and callbacks finish before
     * the test reads state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the date field and sets the date in the picker it opens. */
    private fun pick(a: AppCompatActivity, field: Int, y: Int, m: Int, d: Int) {
        a.findViewById<View>(field).performClick()
        idle()
        // The picker is found by its fragment tag only after idle has committed it.
        val picker = (a.supportFragmentManager.findFragmentByTag("Date Picker") as DialogFragment).dialog as DatePickerDialog
        // Callers pass 1-based months: 2024, 3, 5 becomes March 5, 2024.
        picker.updateDate(y, m - 1, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun search(a: AppCompatActivity, button: Int): Intent? {
        a.findViewById<View>(button).performClick()
        var next: Intent? = null
        // Stops on whichever comes first, a started screen or a toast; next stays null when only a
        // toast was shown.
        waitFor { next = a.nextStarted(); next != null || toast() != null }
        return next
    }

    /**
     * Returns null when the field has no error.
     */
    private fun error(a: AppCompatActivity, id: Int) = a.findViewById<EditText>(id).error?.toString()

    private fun calendar(a: AppCompatActivity) = a.findViewById<CalendarView2>(R.id.calendarView)

    @Test
    fun byDateShowsThePresentDayOnTheCalendar() {
        val tabs = launch(AttendanceTabsActivity::class.java)
        pick(tabs, R.id.editAttendanceDate, 2024, 3, 5)
        assertEquals("2024-03-05", tabs.text(R.id.editAttendanceDate))
        val next = search(tabs, R.id.rippleSearch)!!
        // The date goes to the next screen as midnight UTC in ISO form.
        assertEquals("2024-03-05T00:00:00.000Z", next.getStringExtra("date"))

        val day = launch(AttendanceSingleDateActivity::class.java, next)
        assertEquals("05 Mar 2024", day.text(R.id.textViewDate))
        assertEquals("P", day.text(R.id.textViewPA))
        assertEquals(context.getColor(R.color.colorBlue), day.findViewById<TextView>(R.id.textViewPA).currentTextColor)
        val cal = calendar(day)
        // Selected days are written without zero padding, e.g. "2024-3-5".
        assertEquals(listOf("2024-3-5"), selectedDays(cal))
        assertEquals(View.GONE, cal.getChildAt(0).visibility)
        cells(cal).first { it.date.day == 12 }.performClick()
        // Tapping another day does not change the selection.
        assertEquals(listOf("2024-3-5"), selectedDays(cal))
    }

    @Test
    fun byDateAbsentNoRecordAndNoDate() {
        val tabs = launch(AttendanceTabsActivity::class.java)
        tabs.findViewById<View>(R.id.rippleSearch).performClick()
        idle()
        // Searching without a date sets the field error and starts nothing.
        assertEquals("Select Date", error(tabs, R.id.editAttendanceDate))
        assertNull(tabs.nextStarted())

        pick(tabs, R.id.editAttendanceDate, 2024, 3, 6)
        val day = launch(AttendanceSingleDateActivity::class.java, search(tabs, R.id.rippleSearch)!!)
        assertEquals("A", day.text(R.id.textViewPA))
        assertEquals(context.getColor(R.color.colorRed), day.findViewById<TextView>(R.id.textViewPA).currentTextColor)

        pick(tabs, R.id.editAttendanceDate, 2024, 3, 10)
        assertNull(search(tabs, R.id.rippleSearch))
        // A date with no record starts nothing and toasts instead.
        assertEquals("No Attendance Data Found", toast())
    }

    @Test
    fun bySubjectCountsPresentAndAbsentDaysInTheRange() {
        val tabs = launch(AttendanceTabsActivity::class.java)
        val spinner = tabs.findViewById<Spinner>(R.id.spinnerAttendanceSubjectList)
        // The spinner is ready once its four entries have loaded.
        waitFor { spinner.adapter?.count == 4 }
        assertEquals("Mathematics", spinner.adapter.getItem(1))
        pick(tabs, R.id.editAttendanceFromDate, 2024, 3, 4)
        pick(tabs, R.id.editAttendanceToDate, 2024, 3, 8)
        // setSelection(i, false) reports the pick once; idle lets the listener run.
        spinner.setSelection(1, false)
        idle()
        val next = search(tabs, R.id.rippleSearchSub)!!
        // 4 to 8 March is five days: 3 present and 2 absent.
        assertEquals(3, next.getIntExtra("present", -1))
        assertEquals(2, next.getIntExtra("absent", -1))

        val data = launch(AttendanceDataActivity::class.java, next)
        assertEquals("04 Mar 2024 To 08 Mar 2024", data.text(R.id.textViewFromToDate))
        assertEquals("Mathematics", data.text(R.id.textViewSubjectName))
        // The counts are shown padded to two digits.
        assertEquals("03", data.text(R.id.textViewPresentCount))
        assertEquals("02", data.text(R.id.textViewAbsentCount))
        // Every day of the range, 4 to 8 March, is selected on the calendar.
        assertEquals((4..8).map { "2024-3-$it" }, selectedDays(calendar(data)))

        // The page's advertisement is the attendance one
        val ad = tabs.findViewById<View>(R.id.relAdvertise)
        waitFor { ad.hasOnClickListeners() }
        ad.performClick()
        assertEquals("http://www.example.com/bus", tabs.nextStarted()!!.dataString)

        // A later search whose days were all present has no absences
        School.answerEveryCall("{\"statusCode\":1,\"data\":[{\"_id\":\"present\",\"count\":4}]}")
        val again = search(tabs, R.id.rippleSearchSub)!!
        assertEquals(4, again.getIntExtra("present", -1))
        assertEquals(0, again.getIntExtra("absent", -1))
    }

    @Test
    fun bySubjectChecksDatesAndSubjectThenFindsNoData() {
        val tabs = launch(AttendanceTabsActivity::class.java)
        val spinner = tabs.findViewById<Spinner>(R.id.spinnerAttendanceSubjectList)
        waitFor { spinner.adapter?.count == 4 }
        val search = tabs.findViewById<View>(R.id.rippleSearchSub)
        search.performClick()
        assertEquals("Select From Date", error(tabs, R.id.editAttendanceFromDate))
        pick(tabs, R.id.editAttendanceFromDate, 2024, 3, 4)
        search.performClick()
        assertEquals("Select To Date", error(tabs, R.id.editAttendanceToDate))
        pick(tabs, R.id.editAttendanceToDate, 2024, 3, 8)
        search.performClick()
        idle()
        // A missing subject shows a toast rather than a field error.
        assertEquals("Select Subject", toast())
        assertNull(tabs.nextStarted())

        // English has no attendance records
        spinner.setSelection(3, false)
        idle()
        search.performClick()
        waitFor { toast() == "No Data found" }
        assertNull(tabs.nextStarted())
    }

    @Test
    fun refusedCallsCloseTheDialogsWithAMessage() {
        School.answerEveryCall("{\"statusCode\":0}")
        val tabs = launch(AttendanceTabsActivity::class.java)
        val pages = tabs.supportFragmentManager.fragments
        // The subject page's two calls: its ad and its subjects
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertFalse(pages.filterIsInstance<FragmentAttendanceBySubject>().single().tp.isShowing)
        assertEquals("Something went wrong,please try later", toast())

        val byDate = pages.filterIsInstance<FragmentAttendanceByDate>().single()
        pick(tabs, R.id.editAttendanceDate, 2024, 3, 5)
        tabs.findViewById<View>(R.id.rippleSearch).performClick()
        waitFor { !byDate.tp.isShowing }
        // The by-date search's refusal adds a third toast after its loader closes.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun adWithoutALinkOpensNothing() = assertNull(tapAdWithoutALink(AttendanceTabsActivity::class.java))
}
