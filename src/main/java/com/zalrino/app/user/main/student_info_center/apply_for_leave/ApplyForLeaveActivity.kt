/*
 * Leave application form. Each date field opens a date picker that writes the picked date as
 * yyyy-MM-dd. Tapping apply checks the fields in order, then POSTs the uuid, the stored student
 * and class ids, both dates and the trimmed reason as JSON to "leave/apply" through the shared
 * Volley queue. A progress dialog covers the request. Status 1 shows a success toast and closes
 * the screen, status 2 shows an error toast, and a response without a status shows a generic
 * failure toast.
 */
package com.zalrino.app.user.main.student_info_center.apply_for_leave

import android.app.DatePickerDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.student_info_center.attendance.DatePickerFragment
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon

import java.util.Calendar

import org.json.JSONObject

class ApplyForLeaveActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var editLeaveFromDate: EditText
    lateinit var editLeaveToDate: EditText
    lateinit var editLeaveReason: EditText
    lateinit var rippleApplyLeave: RippleRelativeLayout
    lateinit var tp: TransparentProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the inflated layout uses it.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_leave)
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // initViews runs after the content view and toolbar are set, so the lookups below find the
        // inflated views.
        initViews()
    }

    private fun initViews() {
        tp = TransparentProgressDialog(this)
        editLeaveFromDate = findViewById(R.id.editLeaveFromDate)
        editLeaveToDate = findViewById(R.id.editLeaveToDate)
        editLeaveReason = findViewById(R.id.editLeaveReason)
        rippleApplyLeave = findViewById(R.id.rippleApplyLeave)
        // The activity handles clicks for both date fields; onClick tells them apart by view id.
        editLeaveFromDate.setOnClickListener(this)
        editLeaveToDate.setOnClickListener(this)

        rippleApplyLeave.setOnRippleCompleteListener { _ ->
            val fromDate = editLeaveFromDate.text.toString()
            val toDate = editLeaveToDate.text.toString()
            // Only the reason is trimmed, so a reason made of spaces is rejected. The dates come
            // from the picker text unchanged.
            val reason = editLeaveReason.text.toString().trim()
            // Only the first empty field gets an error, and nothing is sent until all three are
            // filled.
            if (TextUtils.isEmpty(fromDate)) {
                editLeaveFromDate.error = "Select From Date"
            } else if (TextUtils.isEmpty(toDate)) {
                editLeaveToDate.error = "Select To Date"
            } else if (TextUtils.isEmpty(reason)) {
                editLeaveReason.error = "Enter Reason"
            } else {
                val leaveData = JSONObject()
                leaveData.put("uuid", Global().uuid)
                // The student and class ids come from SaveSharedPreference, where login stores
                // them.
                leaveData.put("studentId", SaveSharedPreference.getStudentId(this))
                leaveData.put("classId", SaveSharedPreference.getClassId(this))
                leaveData.put("fromDate", fromDate)
                leaveData.put("toDate", toDate)
                leaveData.put("reason", reason)
                // "api_apply_leave" selects the matching branch in the status-1 handler.
                makeRequestToServer(leaveData, "leave/apply", Request.Method.POST, "api_apply_leave")
            }
        }
    }

    override fun onClick(v: View?) {
        // v is required to be non-null; a null view would throw here.
        when (v!!.id) {
            R.id.editLeaveFromDate -> showDatePicker(editLeaveFromDate)
            R.id.editLeaveToDate -> showDatePicker(editLeaveToDate)
        }
    }

    // Opens the picker on today's date; the picked date goes into the given field as yyyy-MM-dd.
    private fun showDatePicker(field: EditText) {
        // A new picker fragment is created on each tap, always opening on today's date.
        val datePicker = DatePickerFragment()
        val calendar = Calendar.getInstance()
        val args = Bundle()
        args.putInt("year", calendar.get(Calendar.YEAR))
        // Calendar.MONTH is 0-based, which is what DatePickerFragment reads for "month".
        args.putInt("month", calendar.get(Calendar.MONTH))
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        datePicker.arguments = args
        // The picker reports a 0-based month, so 1 is added. Day 5 of month index 2 is written as
        // -03-05 after the four-digit year.
        datePicker.setCallBack(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            field.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth))
            // Clears the "Select … Date" error that validation may have set on this field.
            field.error = null
        })
        datePicker.show(supportFragmentManager, "Date Picker")
    }

    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        // ClearCache.deleteCache runs before every attempt, including when offline.
        ClearCache.deleteCache(this)
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", url + postData)
            // The full URL is Global().globalUrl_API followed by "leave/apply".
            val jsonObjReq = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                Response.Listener<JSONObject> { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and parsed. A non-numeric value
                            // throws, and the catch below dismisses the dialog. Codes other than 1
                            // and 2 match no branch.
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 ->
                                    when (apiName) {
                                        "api_apply_leave" -> {
                                            tp.dismiss()
                                            UtilsMessage.showToast(this, "Leave Applied Successfully")
                                            finish()
                                        }
                                    }

                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(this, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        tp.dismiss()
                    }
                },
                Response.ErrorListener { error ->
                    Log.d("Error.Response", error.toString())
                    tp.dismiss()
                })
            // 30 000 ms timeout, one retry, and a backoff multiplier of 1, so the retry also waits
            // 30 s.
            jsonObjReq.retryPolicy = DefaultRetryPolicy(30000, 1, 1f)
            // Responses are not cached, so each submission reaches the server.
            jsonObjReq.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjReq)
        } else {
            tp.dismiss()
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns true only when an active network exists and reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
