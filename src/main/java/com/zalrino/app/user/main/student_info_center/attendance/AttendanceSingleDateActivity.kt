/*
 * Shows the attendance mark for one day: it reads a timestamp and a present/absent mark from the
 * launching intent, prints the date as day, short month and year, colours the mark, and highlights
 * that day on a locked, single-selection calendar. onCreate leads through initToolbar into
 * initViews, which must assign widget before setSelectedDate uses it.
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

class AttendanceSingleDateActivity : AppCompatActivity() {
    lateinit var widget: CalendarView2
    lateinit var mTextViewDate: TextView
    lateinit var mTextViewPA: TextView
    lateinit var mDate: String
    var present: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_single_date)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    private fun initViews() {
        // Both extras must be present, or !! throws and the screen is not created.
        mDate = intent.getStringExtra("date")!!
        present = intent.getStringExtra("present")!!
        mTextViewDate = findViewById(R.id.textViewDate)
        mTextViewPA = findViewById(R.id.textViewPA)

        mTextViewDate.text = changeDateFormat(mDate)
        mTextViewPA.text = present
        // Only the exact value "A" turns the mark red; any other value, such as "P", is shown in
        // blue.
        if (present.equals("A"))
            mTextViewPA.setTextColor(resources.getColor(R.color.colorRed))
        else
            mTextViewPA.setTextColor(resources.getColor(R.color.colorBlue))

        widget = findViewById(R.id.calendarView)
        widget.selectionMode = CalendarView2.SELECTION_MODE_SINGLE
        widget.hideTitleAndArrows(true)
        // Disabled so the user cannot change the day; setSelectedDate selects it in code instead.
        widget.isEnabled = false
        widget.invalidate()
        SPreference.setCalState(this, "false")
        setSelectedDate(mDate)
    }

    fun setSelectedDate(mDate: String) {
        Log.d("FromToDate", "fromDate-".plus(mDate))
        try {
            val spf = SimpleDateFormat("yyyy-MM-dd")
            // parse reads only the leading date part, so "2021-03-05T10:15:00.000Z" gives 5 March
            // 2021 and the rest of the text is ignored.
            val tempDate = spf.parse(mDate)
            val convertDate: String = spf.format(spf.parse(mDate))

            Log.d("convertDate", convertDate + "\t\t" + spf.format(spf.parse(mDate)))

            Log.d("Date1Date2", "" + tempDate)
            Log.d("OnDateSelected", "" + tempDate)
            val dayView = DayView(this, CalendarDay(tempDate))
            Log.d("OnDateSelected", "" + dayView.date)
            // Selects the day through the widget's own click handling, the same path a tap takes.
            widget.onDateClicked(dayView)


        } catch (e: ParseException) {
            // An unparseable date is logged and no day is selected.
            e.printStackTrace()
        }
    }

    fun changeDateFormat(date: String): String {
        // 'T' and 'Z' are quoted literals, so the time is read in the device's default zone;
        // "2021-03-05T10:15:00.000Z" prints as "05 Mar 2021".
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val formatter = SimpleDateFormat("dd MMM yyyy")
        var parsed: Date? = null
        try {
            parsed = inputFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val outputText = formatter.format(parsed)
        Log.i("DATE", "" + outputText)
        return outputText
    }
}
