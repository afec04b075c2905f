/*
 * Fetches quiz winners and shows them in an expandable list, one group per "_id", with the winner
 * names as children. onCreate sets the theme and layout, then initToolbar wires back navigation
 * and posts a body holding only Global().uuid. makeRequestToServer checks connectivity, then
 * queues a Volley JsonObjectRequest on the shared queue. On statusCode 1, the listener fills
 * expandableListDetail, copies its keys into expandableListTitle, and binds a
 * CustomExpandableListAdapter built from both.
 */
package com.zalrino.app.user.main.home.student_quiz.quiz_results

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONException
import org.json.JSONObject

class QuizResultsActivity : AppCompatActivity() {
    /**
     * Assigned only inside the success branch of the response listener, so reading it before a
     * successful response throws UninitializedPropertyAccessException.
     */
    lateinit var expandableListView: ExpandableListView
    lateinit var expandableListAdapter: ExpandableListAdapter
    /**
     * Holds the keys of expandableListDetail in HashMap iteration order, so groups need not appear
     * in the order the server sent them.
     */
    var expandableListTitle = ArrayList<String>()
    /**
     * Maps each "_id" to its winner names; a repeated "_id" in the response replaces the earlier
     * list.
     */
    var expandableListDetail = HashMap<String, List<String>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place when the layout is inflated.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_results)
        // Also starts the network fetch, so the request is sent again whenever the activity is
        // recreated.
        initToolbar()
    }
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val postData = JSONObject()
        postData.put("uuid", Global().uuid)
        // The path is appended to Global().globalUrl_API, and apiName selects the parsing branch
        // in the listener.
        makeRequestToServer(postData, "quizwin/getwinnerlist", Request.Method.POST, "api_winnerlist")
    }
    private fun makeRequestToServer(postData: JSONObject, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(this)
        // When offline, nothing is queued, a toast is shown and the list stays unbound.
        if (isNetworkAvailable()) {
            Log.d("post_data", "$url$postData")
            val jsonObjectRequest = JsonObjectRequest(
                    method,
                    Global().globalUrl_API + url,
                    postData,
                    Response.Listener { response ->
                        Log.d("ResponseReceived ", "" + response.toString())
                        try {

                            // A body without statusCode shows a generic toast; statusCode values
                            // other than 1 and 2 fall through the when with no effect.
                            if (response.has("statusCode")) {
                                when (response.getString("statusCode").toInt()) {
                                    1 -> {
                                        try {
                                            when (apiName) {
                                                "api_winnerlist" -> {
                                                    val jsonArray = response.getJSONArray("data")
                                                    for (i in 0 until jsonArray.length()) {
                                                        val title = jsonArray.getJSONObject(i).getString("_id")
                                                        val winners = jsonArray.getJSONObject(i).getJSONArray("winnerName")
                                                        val list = ArrayList<String>()
                                                        for (j in 0 until winners.length()) {
                                                            // A winner without "name" still adds an empty
                                                            // string, so each group keeps one child per array
                                                            // entry; for example, [{"name":"A"},{}] gives ["A",
                                                            // ""].
                                                            val name = if (winners.getJSONObject(j).has("name")) winners.getJSONObject(j).getString("name") else ""
                                                            list.add(name)
                                                        }
                                                        // If a later item fails to parse, the JSONException
                                                        // skips the adapter setup below, so groups already
                                                        // stored are never shown.
                                                        expandableListDetail[title] = list
                                                    }
                                                    expandableListView = findViewById(R.id.listWinners)
                                                    // Copied only after every group is parsed, so titles
                                                    // and detail keys match one to one.
                                                    expandableListTitle = ArrayList(expandableListDetail.keys)
                                                    expandableListAdapter = CustomExpandableListAdapter(this, expandableListTitle, expandableListDetail)
                                                    expandableListView.setAdapter(expandableListAdapter)
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    2 -> Toast.makeText(this@QuizResultsActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this@QuizResultsActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        Log.d("Error.Response", error.toString())
                    })
            // Sets a 30000 ms timeout and one retry; the backoff multiplier of 1.0 keeps the
            // retry's timeout at 30 s.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            jsonObjectRequest.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)

        } else {
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()

        }
    }
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // False when there is no active network, and also when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
