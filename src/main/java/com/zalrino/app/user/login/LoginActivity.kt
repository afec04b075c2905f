/*
 * Login screen for a student. Tapping the login control checks both fields, then POSTs the uuid,
 * username and password as JSON to "student/login" through the shared Volley queue. A progress
 * dialog stays up while the request runs. Status 1 stores the returned student details in
 * SaveSharedPreference and closes the screen, first opening the quiz when the screen was started
 * with tag "QUIZ". Status 2 shows an incorrect-credentials toast.
 */
package com.zalrino.app.user.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.home.student_quiz.StudentQuizActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * These lateinit views and the dialog are set in initViews, which onCreate reaches through
     * initToolbar; the response callbacks rely on tp being set.
     */
    lateinit var editUsername: EditText
    lateinit var editPassword: EditText
    lateinit var rippleLogin: RippleRelativeLayout
    lateinit var tp: TransparentProgressDialog
    // "HOME" returns to the caller after login, "QUIZ" opens the quiz first.
    var tag: String = "HOME"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the inflated layout uses it.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A missing extra falls back to "HOME". Any value other than "QUIZ" only closes the screen
        // after login.
        tag = intent.getStringExtra("tag") ?: "HOME"
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // initViews runs only after setContentView and the toolbar, so the findViewById lookups
        // find the inflated views.
        initViews()
    }

    private fun initViews() {
        tp = TransparentProgressDialog(this)
        editUsername = findViewById(R.id.editUsername)
        editPassword = findViewById(R.id.editPassword)
        rippleLogin = findViewById(R.id.rippleLogin)

        rippleLogin.setOnRippleCompleteListener { _ ->
            val username = editUsername.text.toString().trim()
            val password = editPassword.text.toString()
            // Only the first empty field gets an error, and nothing is sent until both are filled.
            if (TextUtils.isEmpty(username)) {
                editUsername.error = "Enter Username"
            } else if (TextUtils.isEmpty(password)) {
                editPassword.error = "Enter Password"
            } else {
                val loginData = JSONObject()
                loginData.put("uuid", Global().uuid)
                loginData.put("username", username)
                loginData.put("password", password)
                // "api_login" selects the matching branch in the status-1 handler.
                makeRequestToServer(loginData, "student/login", Request.Method.POST, "api_login")
            }
        }
    }

    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        // ClearCache.deleteCache runs before every attempt, including when offline.
        ClearCache.deleteCache(this)
        // When offline, no request is built; the dismiss is harmless because the dialog was never
        // shown.
        if (isNetworkAvailable()) {
            tp.show()
            Log.d("post_data", url + postData)
            // The full URL is Global().globalUrl_API followed by "student/login".
            val jsonObjReq = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                Response.Listener<JSONObject> { response ->
                    Log.d("ResponseReceived ", "" + response.toString())
                    try {
                        if (response.has("statusCode")) {
                            //status code:1,Data success(means r/w)
                            //status code:2,user not validated(incorrect username or pwd)
                            when (Integer.parseInt(response.getString("statusCode"))) {
                                1 ->
                                    try {
                                        when (apiName) {
                                            "api_login" -> {
                                                tp.dismiss()
                                                // A missing "data" object throws JSONException,
                                                // caught just below. Missing fields inside it come
                                                // back from optString as "".
                                                val data = response.getJSONObject("data")
                                                SaveSharedPreference.setStudentDetails(this,
                                                    data.optString("studentId"),
                                                    data.optString("classId"),
                                                    data.optString("studentName"),
                                                    data.optString("class"),
                                                    data.optString("studentImage"))
                                                // The quiz is started before finish, so Back from
                                                // the quiz does not return to login.
                                                if (tag == "QUIZ")
                                                    startActivity(Intent(this, StudentQuizActivity::class.java))
                                                // Home rebuilds its options and bell on resume.
                                                finish()
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        tp.dismiss()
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
            // Responses are not cached, so each login reaches the server.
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
        // Returns true only when an active network exists and reports connected; with no active
        // network it returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
