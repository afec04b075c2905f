/*
 * Tests the leave application form with reset School data and a student logged in. pick taps a
 * date field, finds the picker fragment by its tag, sets the date and confirms it. The tests check
 * that a complete form is stored with the reason trimmed and a pending status, and that each empty
 * field stops the request with its own error.
 */
package com.zalrino.app.user.main.student_info_center.apply_for_leave

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.attendance.DatePickerFragment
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

@RunWith(RobolectricTestRunner::class)
class ApplyForLeaveTest {
    @Before
    fun setUp() {
        School.reset()
        loginAsStudent()
    }

    /**
     * A getter, so each read returns the leaves array in the current server data.
     */
    private val leaves get() = School.server.data.getJSONArray("leaves")

    /** Taps [field], then picks the date in the picker it opens. */
    private fun pick(leave: ApplyForLeaveActivity, field: EditText, year: Int, month: Int, day: Int) {
        field.performClick()
        // Running the main looper commits the picker fragment so findFragmentByTag can see it; the
        // second idle lets the date callback fill the field.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = leave.supportFragmentManager.findFragmentByTag("Date Picker") as DatePickerFragment
        val dialog = picker.dialog as DatePickerDialog
        // DatePicker months are 0-based: 2030, 2, 5 becomes 2030-03-05.
        dialog.datePicker.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun completeFormReachesTheServer() {
        val leave = launch(ApplyForLeaveActivity::class.java)
        pick(leave, leave.editLeaveFromDate, 2030, 2, 5)
        pick(leave, leave.editLeaveToDate, 2030, 2, 7)
        assertEquals("2030-03-05", leave.editLeaveFromDate.text.toString())
        assertEquals("2030-03-07", leave.editLeaveToDate.text.toString())
        // The surrounding spaces must be removed: the server receives "Family wedding".
        leave.editLeaveReason.setText("  Family wedding ")
        leave.rippleApplyLeave.performClick()

        waitFor { leave.isFinishing }
        assertEquals("Leave Applied Successfully", toast())
        assertEquals(1, leaves.length())
        val sent = leaves.getJSONObject(0)
        // Compares the stored fields in order; the new leave starts as "pending".
        assertEquals(listOf("S1", "C1", "2030-03-05", "2030-03-07", "Family wedding", "pending"),
            listOf("studentId", "classId", "fromDate", "toDate", "reason", "status").map { sent.getString(it) })
    }

    @Test
    fun eachEmptyFieldStopsTheRequestWithItsError() {
        val leave = launch(ApplyForLeaveActivity::class.java)
        fun apply() {
            leave.rippleApplyLeave.performClick()
            // An unshown loader means the click started no request.
            assertFalse("nothing is sent", leave.tp.isShowing)
        }
        apply()
        assertEquals("Select From Date", leave.editLeaveFromDate.error)

        pick(leave, leave.editLeaveFromDate, 2030, 2, 5)
        // A picked date clears the field's earlier error.
        assertNull(leave.editLeaveFromDate.error)
        apply()
        assertEquals("Select To Date", leave.editLeaveToDate.error)

        pick(leave, leave.editLeaveToDate, 2030, 2, 7)
        // A reason of spaces only counts as empty.
        leave.editLeaveReason.setText("   ")
        apply()
        assertEquals("Enter Reason", leave.editLeaveReason.error)

        assertFalse(leave.isFinishing)
        // After three refused attempts the screen is still open and nothing was stored.
        assertEquals(0, leaves.length())
    }
}
