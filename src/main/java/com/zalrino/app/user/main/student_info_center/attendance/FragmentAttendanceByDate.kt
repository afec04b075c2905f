/*
 * Lets a student pick one date and fetches that day's attendance record from the server. Tapping
 * the date field opens DatePickerFragment seeded with today, and the listener writes the chosen
 * day back into the field as year-month-day text. The search ripple reads that text, turns it into
 * a timestamp string with getDate, builds a JSON body from stored student and class ids plus a
 * uuid, and posts it through Volley. A statusCode of 1 with records opens
 * AttendanceSingleDateActivity carrying the date and an A or P flag; the other outcomes end in a
 * toast or a log line. The progress dialog tp is shown before the request and dismissed in each
 * response branch.
 */
package com.zalrino.app.user.main.student_info_center.attendance

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class FragmentAttendanceByDate : Fragment() {

    lateinit var viewLayout: View

    lateinit var editAttendanceDate: EditText

    lateinit var tp: TransparentProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewLayout = inflater.inflate(R.layout.fragment_attendance_by_sub, container, false)

        tp = TransparentProgressDialog(context!!)


        editAttendanceDate = viewLayout.findViewById(R.id.editAttendanceDate)

        editAttendanceDate.setOnClickListener {
            showDatePicker()

        }
        val rippleSearch = viewLayout.findViewById<RippleRelativeLayout>(R.id.rippleSearch)
        rippleSearch.setOnRippleCompleteListener {
            val date = editAttendanceDate.text.toString()
            // An empty field only sets an error on the field, and nothing is sent.
            if (TextUtils.isEmpty(date)) {
                editAttendanceDate.error = "Select Date"
            } else {
                // Midnight is appended so the text matches the "yyyy-MM-dd HH:mm:ss" pattern that
                // getDate parses.
                val attendanceDate = getDate("$date 00:00:00")
                val postData = JSONObject()
                // A failed put is only logged, so the request still goes out with whichever fields
                // were set.
                try {
                    postData.put("studentId", SaveSharedPreference.getStudentId(context))
                    postData.put("uuid", Global().uuid)
                    postData.put("classId", SaveSharedPreference.getClassId(context))
                    postData.put("date", attendanceDate)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The converted date travels with the request so that the success handler can
                // forward it to the next screen.
                makeRequestToServer(postData, "attendance/student", attendanceDate)

            }
        }
        return viewLayout


    }

    private fun showDatePicker() {
        val datePicker = DatePickerFragment()
        /**
         * Set Up Current Date Into dialog
         */
        val calender = Calendar.getInstance()
        // The month is stored zero-based, as Calendar returns it, which is the same base
        // DatePickerDialog uses.
        val args = Bundle()
        args.putInt("year", calender.get(Calendar.YEAR))
        args.putInt("month", calender.get(Calendar.MONTH))
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH))
        datePicker.arguments = args
        /**
         * Set Call back to capture selected date
         */
        datePicker.setCallBack(ondate)
        datePicker.show(fragmentManager, "Date Picker")
    }

    private var ondate: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                val dates = ((year.toString() + "/" + (monthOfYear + 1) + "/" + dayOfMonth))

                val dateMonth = monthOfYear + 1

                // monthOfYear is zero-based, hence the +1 above. The day is padded only when the
                // month has one digit: monthOfYear 2 with day 5 gives "-03-05", monthOfYear 2 with
                // day 15 gives "-03-15", and monthOfYear 10 with day 5 gives "-11-5". A
                // single-digit day still parses in getDate, because SimpleDateFormat reads numbers
                // without a fixed width when the fields are separated.
                val date =
                    if (("" + dateMonth).length > 1)
                        "$year" + "-" + "$dateMonth" + "-" + "$dayOfMonth"
                    else {
                        if (("" + dayOfMonth).length > 1) {
                            "$year" + "-" + "0" + "$dateMonth" + "-" + "$dayOfMonth"
                        } else {
                            "$year" + "-" + "0" + "$dateMonth" + "-" + "0" + "$dayOfMonth"
                        }
                    }

                editAttendanceDate.setText(date)


            }

        }

    /**
     * Parses the text in the default time zone and formats it back with 'Z' as a literal character
     * and no zone conversion. So "... 00:00:00" comes out as "...T00:00:00.000Z" with the same
     * wall-clock time. If parsing fails, date stays null and the !! on the return line throws.
     */
    @SuppressLint("SimpleDateFormat")
    fun getDate(dt: String): String {
        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt)
            date!!.month = date.month
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        return sdf.format(date!!.time)
    }


    private fun makeRequestToServer(postData: JSONObject, url: String, attendanceDate: String) {
        ClearCache.deleteCache(activity)
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data_112", url + postData.toString())
            // The endpoint is the base URL from Global joined directly to the relative path passed
            // in, here "attendance/student".
            val jsonRequest = JsonObjectRequest(Request.Method.POST, Global().globalUrl_API + url, postData,
                Response.Listener { response ->
                    Log.d("Response_271 ", "" + response.toString())
                    try {
                        // A response without statusCode is treated like an unknown code.
                        if (response.has("statusCode")) {
                            // Codes other than 1 and 2 dismiss the dialog with a message. A
                            // non-numeric statusCode throws and is caught below, which dismisses
                            // the dialog.
                            when (response.getString("statusCode").toInt()) {

                                1 -> {
                                    val dataArray = response.getJSONArray("data")
                                    // Only the first record is read. A status of "0" maps to "A",
                                    // and any other value maps to "P".
                                    if (dataArray.length() > 0) {
                                        val attendance = dataArray.get(0) as JSONObject
                                        val status = attendance.getString("status")
                                        val message =  if(status == "0") "A" else "P"

                                        // The dialog is dismissed before the new activity starts,
                                        // so it does not stay over the screen this fragment leaves
                                        // behind.
                                        tp.dismiss()
                                        val intent = Intent(context,AttendanceSingleDateActivity::class.java)
                                        intent.putExtra("date", attendanceDate)
                                        intent.putExtra("present", message)
                                        startActivity(intent)


                                    } else {
                                        tp.dismiss()
                                        UtilsMessage.showToast(context!!,"No Attendance Data Found")
                                    }
                                }
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(
                                        context,
                                        "Incorrect Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }
                            }

                        } else {
                            tp.dismiss()
                            Toast.makeText(
                                context,
                                "Something went wrong,please try later",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        tp.dismiss()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("Error.Response", error.toString())
                    tp.dismiss()
                })

            // This sets a 30000 ms timeout and one retry. With a backoff multiplier of 1.0, the
            // retry uses the same 30000 ms timeout.
            jsonRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            jsonRequest.setShouldCache(false)
            VollySingleTon.getInstance(context).addToRequestQueue(jsonRequest)
        } else {
            // When offline, nothing is queued and only the connection toast is shown.
            tp.dismiss()
            Toast.makeText(
                context,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Returns true only when there is an active network and it reports isConnected. If the
     * fragment has no activity, the cast yields null and the !! throws.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetworkInfo = connectivityManager!!.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
