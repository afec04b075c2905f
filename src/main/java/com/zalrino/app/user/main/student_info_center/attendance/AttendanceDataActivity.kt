/*
 * Shows a subject's attendance over a date range, all taken from the launching Intent: "fromDate"
 * and "toDate" as yyyy-MM-dd strings, "subject", and the "present" and "absent" counts. Control
 * runs onCreate, then initToolbar, then initViews, then setSelectedDateRange. initViews fills the
 * text views, reformatting both dates with changeDateFormat, then puts the CalendarView2 in range
 * mode, disables it and marks the range by passing the two dates to its onDateClicked.
 */
package com.zalrino.app.user.main.student_info_center.attendance

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.mycallibrary.CalendarDay
import com.zalrino.app.user.mycallibrary.CalendarView2
import com.zalrino.app.user.mycallibrary.DayView
import com.zalrino.app.user.mycallibrary.SPreference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AttendanceDataActivity : AppCompatActivity() {
    lateinit var widget: CalendarView2
    lateinit var mTextViewFromToDate: TextView
    lateinit var mTextViewSubjectName: TextView
    lateinit var mTextViewPresentCount: TextView
    lateinit var mTextViewAbsentCount: TextView
    lateinit var fromDate: String
    lateinit var toDate: String
    lateinit var subject: String
    /**
     * Both counts fall back to 0 when their extra is missing.
     */
    var present: Int = 0
    var absent: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_data)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        fromDate = intent.getStringExtra("fromDate")
        toDate = intent.getStringExtra("toDate")
        subject = intent.getStringExtra("subject")
        present = intent.getIntExtra("present", 0)
        absent = intent.getIntExtra("absent", 0)

        mTextViewFromToDate = findViewById(R.id.textViewFromToDate)
        mTextViewSubjectName = findViewById(R.id.textViewSubjectName)
        mTextViewPresentCount = findViewById(R.id.textViewPresentCount)
        mTextViewAbsentCount = findViewById(R.id.textViewAbsentCount)

        // "%02d" pads to two digits: 7 becomes "07", 12 stays "12", and 123 keeps all three
        // digits.
        mTextViewPresentCount.text = (String.format(Locale.getDefault(),"%02d", present))
        mTextViewAbsentCount.text = String.format(Locale.getDefault(),"%02d", absent)
        mTextViewFromToDate.text = changeDateFormat(fromDate) + " To " + changeDateFormat(toDate)
        mTextViewSubjectName.text = subject

        widget = this.findViewById(R.id.calendarView) as CalendarView2
        widget.setSelectionMode(CalendarView2.SELECTION_MODE_RANGE)
        widget.hideTitleAndArrows(true)
        // Disabled after setup so the shown range is display-only; the range itself is applied
        // afterwards by code, not by taps.
        widget.isEnabled = false
        widget.invalidate()
        SPreference.setCalState(this, "false")
        setSelectedDateRange(fromDate, toDate)
    }


    /**
     * Parses both strings as yyyy-MM-dd and feeds a start DayView then an end DayView to
     * onDateClicked, the range mode set in initViews deciding how the two clicks combine. Both
     * dates are parsed before any click, so if either fails to parse, the ParseException is caught
     * and printed and no date is marked.
     */
    fun setSelectedDateRange(strFromDate: String, strToDate: String) {
        Log.d("FromToDate", "fromDate-$strFromDate\ttoDate-$strToDate")

        try {
            val fromDateConvert = SimpleDateFormat("yyyy-MM-dd")
            // convertDate is only written to the log.
            val convertDate = fromDateConvert.format(fromDateConvert.parse(strFromDate))

            val firstDate = fromDateConvert.parse(strFromDate)
            val lastDate = fromDateConvert.parse(strToDate)
            Log.d("convertDate", "$convertDate\t\t${fromDateConvert.format(fromDateConvert.parse(strFromDate))}")
            Log.d("Date1Date2", "$firstDate\t$lastDate")
            Log.d("OnDateSelected", "$firstDate\t$lastDate")

            val firstDay = DayView(this, CalendarDay(firstDate))
            val lastDay = DayView(this, CalendarDay(lastDate))
            Log.d("OnDateSelected", "${firstDay.date}\t${lastDay.date}")

            widget.onDateClicked(firstDay)
            widget.onDateClicked(lastDay)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * Turns a yyyy-MM-dd string into day, abbreviated month name and four-digit year; month names
     * follow the device's default locale since neither format is given one.
     */
    fun changeDateFormat(date: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
        val outputFormat = SimpleDateFormat("dd MMM yyyy")
        var d: Date? = null
        try {
            d = inputFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val output = outputFormat.format(d)
        Log.i("DATE", "" + output)
        return output
    }

}
