package com.zalrino.app.user.main.student_info_center.attendance

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import java.util.Calendar

/**
 * Date picker dialog that opens on the "year", "month" (0-based) and "day" arguments, today when
 * they are missing, and hands the picked date to the listener set with setCallBack.
 */
class DatePickerFragment : DialogFragment() {

    private var ondateSet: DatePickerDialog.OnDateSetListener? = null

    fun setCallBack(ondate: DatePickerDialog.OnDateSetListener) {
        ondateSet = ondate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        // With no arguments, an empty bundle is used, so each value falls back to today's.
        val args = arguments ?: Bundle()
        val year = args.getInt("year", calendar.get(Calendar.YEAR))
        val month = args.getInt("month", calendar.get(Calendar.MONTH))
        val day = args.getInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        // The month is passed 0-based, as DatePickerDialog expects. A null listener still shows
        // the picker but reports no date.
        return DatePickerDialog(activity, ondateSet, year, month, day)
    }
}
