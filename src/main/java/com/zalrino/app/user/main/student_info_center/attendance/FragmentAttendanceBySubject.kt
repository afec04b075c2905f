/*
 * Shows a form for choosing a subject and a from/to date range, then fetches the student's
 * attendance counts for that subject and opens AttendanceDataActivity with them. On creation the
 * fragment reads the student and class ids from SaveSharedPreference, wires the views and sends
 * two POST requests: one for an advertisement image and one for the class's subject list, which
 * fills the spinner. Both date fields open a shared picker, and its single callback writes into
 * whichever field the last click marked. The search button posts the chosen range and subject id.
 * All three calls go through makeRequestToServer, which routes each response by an api name and
 * shares one progress dialog.
 */
package com.zalrino.app.user.main.student_info_center.attendance

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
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

import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class FragmentAttendanceBySubject : Fragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    lateinit var mSpinnerAttendanceSubjectList: Spinner
    lateinit var mEditAttendanceFromDate: EditText
    lateinit var mEditAttendanceToDate: EditText
    /**
     * Set by the date callback in zero-padded YYYY-MM-DD form and passed on as intent extras when
     * results arrive; the search request itself reads the text fields instead.
     */
    var fromDate: String = ""
    var toDate: String = ""
    /**
     * Both are cleared to empty when the spinner's placeholder row is chosen, and the search posts
     * nothing while selectedSubject is empty.
     */
    var selectedSubject: String = ""
    var selectedSubjectId: String = ""
    /**
     * Marks which date field the next picker result goes to: "fm" for the from date, anything else
     * for the to date.
     */
    var strDate: String = ""
    lateinit var mButtonSearch: RippleRelativeLayout
    lateinit var relAdvertise: ImageView
    /**
     * Reset to 0 before each attendance response is read, so counts from an earlier search never
     * carry over.
     */
    var present: Int = 0
    var absent: Int = 0
    /**
     * Parallel lists indexed by spinner position: index 0 holds the placeholder pair ("null",
     * "Select Subject"), and subject i of the server response lands at index i + 1 in both.
     */
    var mArraySubjectIds = ArrayList<String>()
    var mArraySubjectList = ArrayList<String>()
    internal val DATE_PICKER_ID = 1111
    lateinit var viewLayout: View
    var studentId: String = ""
    var classId: String = ""
    lateinit var tp: TransparentProgressDialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        viewLayout = inflater.inflate(R.layout.activity_attendance, container, false)!!
        // Both ids are read here, before initViews, because the subject-list request built there
        // needs classId and the search handler posts studentId.
        studentId = SaveSharedPreference.getStudentId(context)
        classId = SaveSharedPreference.getClassId(context)
        initViews()
        return viewLayout
    }

    private fun initViews() {
        // The progress dialog must exist before the first makeRequestToServer call below, which
        // shows it, or dismisses it when offline; tp is lateinit, so reading it earlier would
        // throw.
        tp = TransparentProgressDialog(context!!)
        relAdvertise = viewLayout.findViewById(R.id.relAdvertise)
        mEditAttendanceFromDate = viewLayout.findViewById(R.id.editAttendanceFromDate)
        mEditAttendanceToDate = viewLayout.findViewById(R.id.editAttendanceToDate)
        mButtonSearch = viewLayout.findViewById(R.id.rippleSearchSub)
        mEditAttendanceFromDate.setOnClickListener(this)
        mEditAttendanceToDate.setOnClickListener(this)

        // Checks run in order and only the first missing input is reported; a request is sent only
        // when both dates and a subject are present.
        mButtonSearch.setOnRippleCompleteListener { _ ->
            val fromDate = mEditAttendanceFromDate.text.toString()
            val toDate = mEditAttendanceToDate.text.toString()
            if (TextUtils.isEmpty(fromDate)) {
                mEditAttendanceFromDate.error = "Select From Date"
            } else if (TextUtils.isEmpty(toDate)) {
                mEditAttendanceToDate.error = "Select To Date"
            } else if (TextUtils.isEmpty(selectedSubject)) {
                UtilsMessage.showToast(context!!, "Select Subject")
            } else {
                // The dates are sent exactly as the text fields show them, already in YYYY-MM-DD
                // form from the picker.
                val postData = JSONObject()
                postData.put("uuid", Global().uuid)
                postData.put("studentId", studentId)
                postData.put("subjectId", selectedSubjectId)
                postData.put("startDate", fromDate)
                postData.put("endDate", toDate)
                makeRequestToServer(postData, "attendance/get", Request.Method.POST, "api_attendance")
            }
        }

        val jsonObject = JSONObject()
        jsonObject.put("publishOn", Global().pageNames[4])
        jsonObject.put("city", SaveSharedPreference.getSchoolCity(context))
        jsonObject.put("state", SaveSharedPreference.getSchoolState(context))
        makeRequestToServer(jsonObject, "advertisement/getad", Request.Method.POST, "api_getad")

        val dataSubject = JSONObject()
        dataSubject.put("uuid", Global().uuid)
        dataSubject.put("classId", classId)

        mSpinnerAttendanceSubjectList = viewLayout.findViewById(R.id.spinnerAttendanceSubjectList)
        // The lists are reset to just the placeholder before the subject request, so the response
        // appends after it and spinner positions stay aligned with the ids.
        mArraySubjectIds.clear()
        mArraySubjectIds.add("null")
        mArraySubjectList.clear()
        mArraySubjectList.add("Select Subject")

        // The ad and subject requests run at the same time, and each response handler dismisses
        // the shared dialog on its own.
        makeRequestToServer(dataSubject, "class/subjectlist", Request.Method.POST, "api_subjectlist")


    }

    override fun onClick(v: View?) {
        // Only the two date fields register this fragment as their click listener.
        when (v!!.id) {
            R.id.editAttendanceFromDate -> {
                strDate = "fm"
                showDatePicker()
            }

            R.id.editAttendanceToDate -> {
                strDate = "tm"
                showDatePicker()
            }
        }
    }

    /**
     * Packs today's year, zero-based month and day into the picker's arguments under "year",
     * "month" and "day", and hands it ondate, so one callback serves both date fields.
     */
    @Suppress("DEPRECATION")
    private fun showDatePicker() {
        val datePicker = DatePickerFragment()
        val calendar = Calendar.getInstance()
        val args = Bundle()
        args.putInt("year", calendar.get(Calendar.YEAR))
        args.putInt("month", calendar.get(Calendar.MONTH))
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        datePicker.arguments = args
        datePicker.setCallBack(ondate)
        datePicker.show(fragmentManager, "Date Picker")
    }

    /**
     * monthOfYear is zero-based, so 1 is added before formatting.
     */
    internal var ondate: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        val date = "" + year + "/" + (monthOfYear + 1) + "/" + dayOfMonth
        val months = monthOfYear + 1

        // Single-digit months and days get a leading zero, giving the "YYYY-MM-DD" form, e.g.
        // month index 2, day 15 gives "YYYY-03-15".
        if (strDate == "fm") {
            // With a two-digit month only the day is padded: month index 11 and day 5 give
            // "YYYY-12-05".
            if (months.toString().length > 1) {
                fromDate = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth.toString().padStart(2, '0')
            } else if (dayOfMonth.toString().length > 1) {
                fromDate = "" + year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth
            } else {
                fromDate = "" + year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth
            }
            mEditAttendanceFromDate.setText(fromDate)
        } else {
            // The same three cases as the from-date branch, writing into toDate and its field.
            if (months.toString().length > 1) {
                toDate = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth.toString().padStart(2, '0')
            } else if (dayOfMonth.toString().length > 1) {
                toDate = "" + year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth
            } else {
                toDate = "" + year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth
            }
            mEditAttendanceToDate.setText(toDate)
        }
    }

    /**
     * Sends one request and dispatches its response by apiName: "api_getad", "api_subjectlist" or
     * "api_attendance". The full URL is Global().globalUrl_API followed by url. With no network it
     * only dismisses the dialog and shows a toast, and nothing is queued.
     */
    private fun makeRequestToServer(postData: JSONObject, url: String, method: Int, apiName: String) {
        // Called before every request, whether or not the network is up.
        ClearCache.deleteCache(context)
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", url + postData)
            val jsonRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                    Response.Listener<JSONObject> { response ->
                        Log.d("ResponseReceived ", "" + response.toString())
                        try {
                            if (response.has("statusCode")) {
                                // statusCode is read as a string and then parsed; a non-numeric
                                // value throws and lands in the outer catch, which only dismisses
                                // the dialog.
                                val statusCode = response.getString("statusCode").toInt()
                                when (statusCode) {
                                    1 -> {
                                        try {
                                            when (apiName) {
                                                "api_getad" -> {
                                                    tp.dismiss()
                                                    val adData = response.getJSONObject("data")
                                                    // Picasso loads the image from the "media" field
                                                    // into the banner; a missing "data" or "media"
                                                    // throws JSONException, which is handled below.
                                                    Picasso.with(context).load(adData.getString("media")).into(relAdvertise)
                                                    relAdvertise.setOnClickListener(object : View.OnClickListener {
                                                        override fun onClick(p0: View?) {
                                                            // The target URL is read when the ad is tapped, from
                                                            // the object captured when the ad loaded; an ad
                                                            // without one opens nothing.
                                                            val dataUrl = adData.optString("url").ifEmpty { return }
                                                            var url = ""
                                                            url = if (dataUrl.startsWith("http://") || dataUrl.startsWith("https://")) {
                                                                dataUrl
                                                            } else {
                                                                "http://$dataUrl"
                                                            }
                                                            val i = Intent(Intent.ACTION_VIEW)
                                                            i.data = Uri.parse(url)
                                                            startActivity(i)
                                                        }
                                                    })
                                                }
                                                "api_subjectlist" -> {
                                                    val dataobject = response.getJSONObject("data")
                                                    val dataArray = dataobject.getJSONArray("subjects")
                                                    val length = dataArray.length()
                                                    // getString throws if a subject lacks "subjectName"
                                                    // or "_id". Entries before it stay added, and the
                                                    // inner catch skips building the adapter.
                                                    for (i in 0 until length) {
                                                        mArraySubjectList.add(dataArray.getJSONObject(i).getString("subjectName"))
                                                        mArraySubjectIds.add(dataArray.getJSONObject(i).getString("_id"))
                                                    }
                                                    tp.dismiss()
                                                    // The adapter wraps mArraySubjectList itself, so
                                                    // spinner rows line up with mArraySubjectIds by
                                                    // position.
                                                    val subjectAdapter = ArrayAdapter(context, R.layout.simple_spinner_item, mArraySubjectList)
                                                    subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                                    mSpinnerAttendanceSubjectList.adapter = subjectAdapter
                                                    // Inside this lambda, this is the fragment, so
                                                    // selection changes go to onItemSelected below.
                                                    mSpinnerAttendanceSubjectList.onItemSelectedListener = this
                                                }
                                                "api_attendance" -> {
                                                    tp.dismiss()
                                                    // Here "data" is an array of {_id, count} entries.
                                                    // For example,
                                                    // [{"_id":"present","count":12},{"_id":"absent","count":3}]
                                                    // gives present 12 and absent 3, and if an _id
                                                    // repeats, the last entry's count wins.
                                                    val dataArray = response.getJSONArray("data")

                                                    if (dataArray.length() > 0) {
                                                        val length = dataArray.length()
                                                        present = 0
                                                        absent = 0
                                                        for (i in 0 until length) {
                                                            // Counts are keyed by "_id". Entries other than
                                                            // present and absent are ignored, and a missing key
                                                            // leaves that count at 0.
                                                            when (dataArray.getJSONObject(i).getString("_id")) {
                                                                "present" -> {
                                                                    present = dataArray.getJSONObject(i).getInt("count")
                                                                }
                                                                "absent" -> {
                                                                    absent = dataArray.getJSONObject(i).getInt("count")
                                                                }
                                                            }
                                                        }
                                                        // The activity receives the picker-set dates, the
                                                        // subject name and both counts.
                                                        val intent = Intent(context, AttendanceDataActivity::class.java)
                                                        intent.putExtra("fromDate", fromDate)
                                                        intent.putExtra("toDate", toDate)
                                                        intent.putExtra("subject", selectedSubject)
                                                        intent.putExtra("present", present)
                                                        intent.putExtra("absent", absent)
                                                        startActivity(intent)
                                                    } else {
                                                        UtilsMessage.showToast(context!!, "No Data found")
                                                    }
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            // A JSON shape mismatch in any of the three handlers
                                            // ends here: the dialog is dismissed and the error is
                                            // only logged, with no message to the user.
                                            tp.dismiss()
                                            e.printStackTrace()

                                            Log.d("ATBSError", "" + e.message)
                                        }
                                    }
                                    // Status 2 only shows a message. Any other status dismisses the
                                    // dialog with a message.
                                    2 -> {
                                        // Status 2 also dismisses the dialog before its toast.
                                        tp.dismiss()
                                        Toast.makeText(context, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                    }
                                    else -> {
                                        tp.dismiss()
                                        Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                tp.dismiss()
                                Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // Catches other failures in response handling, such as an unparsable
                            // statusCode, and dismisses the dialog without a message.
                            tp.dismiss()
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener { error ->
                Log.d("Error.Response", error.toString())
                // Network and HTTP errors only log and dismiss the dialog, and the user sees no
                // message.
                tp.dismiss()
            })
            // Volley's DefaultRetryPolicy with a 30-second initial timeout, one retry and backoff
            // multiplier 1.0, so the retry's timeout grows to 60 seconds (30000 plus 30000 × 1.0).
            jsonRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            jsonRequest.setShouldCache(false)
            VollySingleTon.getInstance(context).addToRequestQueue(jsonRequest)
        } else {
            tp.dismiss()
            Toast.makeText(context, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when a default network exists and reports itself connected; a null
     * activeNetworkInfo gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the placeholder row, which clears both fields so the search asks for a
        // subject again. Any other position reads the name and id from the same index of the
        // parallel lists.
        if (position != 0) {
            selectedSubjectId = mArraySubjectIds[position]
            selectedSubject = mArraySubjectList[position]
        } else {
            selectedSubject = ""
            selectedSubjectId = ""
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
