/*
 * Shows an about-us screen for a school: a logo slider, a horizontal team list, a description
 * text, social-link buttons and a call-for-enquiry button. initViews starts a sequence of Volley
 * requests through makeRequestToServer. Its success handler, keyed by apiName, fills fields and
 * views and then sends the next request. Values saved by that handler (phone number, social links,
 * slider URLs) are read later by onClick and initSlider. Views and the progress dialog must be
 * bound before the first request, because response handling dismisses the dialog and writes to
 * views.
 */
package com.zalrino.app.user.main.about_us

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.Utility
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon

import org.jetbrains.anko.toast

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AboutUsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set from the school info response and empty until then, so the call button shows a toast if
     * pressed before it arrives.
     */
    var phoneNo: String = ""
    /**
     * The four links start empty. The social-links response sets each one to the server value, or
     * to "NA" when the key is absent, and onClick treats both empty and "NA" as no link.
     */
    var facebookLink: String = ""
    var instagramLink: String = ""
    var youtubeLink: String = ""
    var googleLink: String = ""

    lateinit var mSliderLayout: SliderLayout
    lateinit var mPagerIndicator: PagerIndicator
    lateinit var imageBack: ImageView
    lateinit var tp: TransparentProgressDialog
    /**
     * Rebuilt from each team response by setAdapterList, which clears it first.
     */
    var mArrayTeamMember = ArrayList<OurTeam>()
    /**
     * Image URLs for the slider. Only the school logo is added, and the list is never cleared, so
     * each school info response appends one more entry.
     */
    var mArraySlider: MutableList<String> = ArrayList()
    lateinit var mRecyclerTeamMember: RecyclerView
    /**
     * Holds the tel: URI of the last call started by callPhoneNumber.
     */
    internal var callNumber: String? = null

    lateinit var layoutFacebook: RippleRelativeLayout
    lateinit var layoutGooglePlus: RippleRelativeLayout
    lateinit var layoutYoutube: RippleRelativeLayout
    lateinit var layoutInstagram: RippleRelativeLayout
    lateinit var buttonAboutCallForEnquiry: RippleRelativeLayout
    lateinit var textAboutUs: TextView

    /**
     * On create method
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and fullscreen flag are set before super.onCreate and setContentView so the
        // inflated layout uses them.
        setTheme(R.style.AppThemePurple)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initToolbar()
    }

    /**
     * Method for initialising the tool bar
     */
    private fun initToolbar() {
        imageBack = findViewById<View>(R.id.imageBack) as ImageView
        imageBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        // The remaining views are bound only after the back button, and initViews ends by starting
        // the first request.
        initViews()
    }

    /**
     * init views
     */

    private fun initViews() {
        // The dialog must exist before makeRequestToServer runs below, because that method shows
        // and dismisses it.
        tp = TransparentProgressDialog(this)
        mRecyclerTeamMember = findViewById<View>(R.id.recyclerOurTeamMember) as RecyclerView
        textAboutUs = findViewById<View>(R.id.textAboutUs) as TextView
        layoutFacebook = findViewById<View>(R.id.layoutFacebook) as RippleRelativeLayout
        layoutGooglePlus = findViewById<View>(R.id.layoutGooglePlus) as RippleRelativeLayout
        layoutYoutube = findViewById<View>(R.id.layoutYoutube) as RippleRelativeLayout
        layoutInstagram = findViewById<View>(R.id.layoutInstagram) as RippleRelativeLayout
        buttonAboutCallForEnquiry = findViewById<View>(R.id.rippleEnquiryCallBtn) as RippleRelativeLayout

        buttonAboutCallForEnquiry.setOnClickListener(this)
        layoutFacebook.setOnClickListener(this)
        layoutGooglePlus.setOnClickListener(this)
        layoutYoutube.setOnClickListener(this)
        layoutInstagram.setOnClickListener(this)

        // Starts the chain with the school info request, whose handler calls initSlider, which
        // continues it.
        makeRequestToServer(null, "school/get/" + Global().uuid, Request.Method.GET, "api_school_info")

    }

    /**
     * Fills the slider from mArraySlider, or with the launcher icon when the list is empty (for
     * example when the logo key was missing), then requests the team list. removeAllSliders runs
     * first so repeated calls do not stack slides. Each slide gets an "extra" tag of "a" plus its
     * index, e.g. a0, a1.
     */
    fun initSlider() {
        mSliderLayout = findViewById<View>(R.id.slider) as SliderLayout
        mPagerIndicator = findViewById<View>(R.id.custom_indicator) as PagerIndicator
        Log.d("Length is ", mArraySlider.size.toString())
        mSliderLayout.removeAllSliders()

        if (mArraySlider!!.size > 0) {
            for (i in 0 until mArraySlider!!.size) {
                val sliderView = DefaultSliderView(this)

                sliderView
                        .image(mArraySlider!![i])
                        .setScaleType(BaseSliderView.ScaleType.Fit)

                val bundle = Bundle()
                bundle.putString("extra", "a$i")
                sliderView.bundle(bundle)
                mSliderLayout.addSlider(sliderView)
                mSliderLayout.setCustomIndicator(mPagerIndicator)
            }
        } else {
            val sliderView = DefaultSliderView(this)
            sliderView.image(R.mipmap.ic_launcher).setScaleType(BaseSliderView.ScaleType.Fit)
            val bundle = Bundle()
            bundle.putString("extra", "a")
            sliderView.bundle(bundle)
            mSliderLayout.addSlider(sliderView)
            mSliderLayout.setCustomIndicator(mPagerIndicator)
        }

        // The team request is a POST with the uuid in its body, unlike the school info GET that
        // puts the uuid in the path.
        val requestData = JSONObject()
        requestData.put("uuid", Global().uuid)
        makeRequestToServer(requestData, "team/get", Request.Method.POST, "api_faculty")
    }

    /**
     * this method holds the button click view operation
     * @param v the clicked view
     */
    override fun onClick(v: View) {
        // Each social button opens its link only when the link is neither empty nor "NA", and
        // toasts otherwise. The call button needs phoneNo to be at least 10 characters long, so
        // "12345" toasts while a 10-digit number is dialed.
        when (v.id) {
            R.id.layoutFacebook -> {
                Log.d("AboutUsSocial", "" + facebookLink)
                if (TextUtils.isEmpty(facebookLink)) {
                    toast("No link added")
                } else {
                    if (facebookLink != "NA") {
                        openUrl(facebookLink)
                    } else {
                        toast("No link added")
                    }
                }
            }
            R.id.layoutGooglePlus -> {
                Log.d("AboutUsSocial", "" + googleLink)
                if (TextUtils.isEmpty(googleLink)) {
                    toast("No link added")
                } else {
                    if (googleLink != "NA") {
                        openUrl(googleLink)
                    } else {
                        toast("No link added")
                    }
                }
            }
            R.id.layoutYoutube -> {
                Log.d("AboutUsSocial", "" + youtubeLink)
                if (TextUtils.isEmpty(youtubeLink)) {
                    toast("No link added")
                } else {
                    if (youtubeLink != "NA") {
                        openUrl(youtubeLink)
                    } else {
                        toast("No link added")
                    }
                }
            }
            R.id.layoutInstagram -> {
                Log.d("AboutUsSocial", "" + instagramLink)
                if (TextUtils.isEmpty(instagramLink)) {
                    toast("No link added")
                } else {
                    if (instagramLink != "NA") {
                        openUrl(instagramLink)
                    } else {
                        toast("No link added")
                    }
                }
            }
            R.id.rippleEnquiryCallBtn -> if (!TextUtils.isEmpty(phoneNo) && !phoneNo.equals(null) && phoneNo.length >= 10) {
                callPhoneNumber(phoneNo)
            } else {
                UtilsMessage.showToast(this, "Not Added Contact No")
            }
        }
    }

    private fun openUrl(url: String) {
        var url = url
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url
        val openUrlIntent = Intent(Intent.ACTION_VIEW)
        openUrlIntent.data = Uri.parse(url)
        startActivity(openUrlIntent)
    }

    private fun callPhoneNumber(mobileNumber: String) {
        // The call intent is started only when Utility.checkPermission returns true, and nothing
        // happens here otherwise.
        if (Utility.checkPermission(this@AboutUsActivity)) {
            callNumber = "tel:$mobileNumber"
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse(callNumber)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val menuItem = menu.findItem(R.id.action_notification)
        var notificationCount = 0

        // The menu item gets a custom action view, so its click listener is set on the image
        // button inside that view.
        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)
        val actionView = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val textNotiCount = actionView.findViewById<View>(R.id.badge_notification) as TextView
        val btnNoti = actionView.findViewById<View>(R.id.btn_menu_noti) as ImageView


        btnNoti.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@AboutUsActivity, NotificationActivity::class.java))
            }
        })

        // The badge count is read once when the menu is built. Zero hides the badge, and any other
        // value is shown as text, e.g. 3 shows "3".
        notificationCount = SaveSharedPreference.getNotificationCount(this)
        if (notificationCount != 0) {
            textNotiCount.visibility = View.VISIBLE
            textNotiCount.text = notificationCount.toString()
        } else {
            textNotiCount.visibility = View.GONE
        }
        return true
    }


    /**
     * make request to the sever for fetch data from the server
     * @param postData this holds the data we want to send to server
     * @param url this is the url ending points
     * @param method this holds the method type
     * @param apiName this is the name of the api name
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        // The cache clear runs before every request, including each step of the chain.
        ClearCache.deleteCache(this@AboutUsActivity)
        // When offline, the dialog is dismissed and a toast is shown, and no later request in the
        // chain is made.
        if (isNetworkAvailable) {
            tp.show()
            Log.d("post_data", url + postData)
            // Each step chains the next request from its success branch, so the screen loads in a
            // fixed order: school info, then slider, then team, then about text, then social
            // links. A failure at any step stops the rest of the chain. Only statusCode 1
            // continues the chain, and 2 shows a toast. Any other code dismisses the dialog with
            // the generic error toast.
            val request = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                    Response.Listener<JSONObject> { response ->
                        Log.d("AboutResponseReceived ", response.toString() + "")
                        try {
                            if (response.has("statusCode")) {
                                // statusCode is read as a string and parsed. A non-numeric value
                                // throws, and the outer catch then only dismisses the dialog.
                                val statusCode = Integer.parseInt(response.getString("statusCode"))
                                when (statusCode) {
                                    1 -> try {
                                        when (apiName) {
                                            "api_faculty" -> {
                                                tp.dismiss()
                                                // The about-us request is queued before the team
                                                // data is parsed, so a missing "data" array, caught
                                                // below, does not stop the chain.
                                                makeRequestToServer(null, "school/aboutus/" + Global().uuid, Request.Method.GET, "api_aboutus")
                                                run {
                                                    val dataArray = response.getJSONArray("data")
                                                    setAdapterList(dataArray)
                                                }
                                            }
                                            "api_aboutus" -> {
                                                tp.dismiss()
                                                // A missing data object or description throws into
                                                // the JSONException catch, and the chain stops
                                                // before social links are requested.
                                                val dataObject = response.getJSONObject("data")
                                                textAboutUs.text = dataObject.getString("description")
                                                val requestData = JSONObject()
                                                requestData.put("uuid", Global().uuid)
                                                makeRequestToServer(requestData, "school/getallsociallink", Request.Method.POST, "api_sociallinks")
                                            }
                                            "api_sociallinks" -> {
                                                tp.dismiss()
                                                val dataObject = response.getJSONObject("data")
                                                // Absent keys become "NA", which onClick treats as
                                                // no link.
                                                googleLink = if (dataObject.has("googlePlusLink")) dataObject.getString("googlePlusLink") else "NA"
                                                facebookLink = if (dataObject.has("facebookLink")) dataObject.getString("facebookLink") else "NA"
                                                instagramLink = if (dataObject.has("instagramLink")) dataObject.getString("instagramLink") else "NA"
                                                youtubeLink = if (dataObject.has("youtubeLink")) dataObject.getString("youtubeLink") else "NA"
                                            }
                                            "api_school_info" -> {
                                                tp.dismiss()
                                                // A missing phone throws into the JSONException
                                                // catch, so initSlider is never called and the chain
                                                // stops here.
                                                phoneNo = response.getJSONObject("data").getString("phone")
                                                try {
                                                    // A missing logo is ignored, and the slider falls
                                                    // back to the launcher icon.
                                                    mArraySlider.add(response.getJSONObject("data").getString("logo"))
                                                } catch (e: Exception) {
                                                }

                                                initSlider()

                                            }
                                        }
                                    } catch (e: JSONException) {
                                        // Malformed data only dismisses the dialog and prints the
                                        // trace, with no toast.
                                        tp.dismiss()
                                        e.printStackTrace()
                                    }

                                    2 -> {
                                        tp.dismiss()
                                        Toast.makeText(this@AboutUsActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                    }
                                    else -> {
                                        tp.dismiss()
                                        Toast.makeText(this@AboutUsActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                tp.dismiss()
                                Toast.makeText(this@AboutUsActivity, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            tp.dismiss()
                            e.printStackTrace()
                        }
                    }, Response.ErrorListener { error ->
                tp.dismiss()
                // Network or server errors only dismiss the dialog and log. The user sees no
                // message and the chain stops.
                Log.d("Error.Response", error.toString())
            })
            // Each request waits up to 30000 ms per try and is retried once, with Volley's default
            // backoff multiplier.
            request.retryPolicy = DefaultRetryPolicy(
                    30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Responses are not cached, so each request reaches the server.
            request.setShouldCache(false)
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(request)
        } else {
            tp.dismiss()
            Toast.makeText(this@AboutUsActivity, "Unable to connect \n" + " " + "Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds one OurTeam per array entry. Any of name, designation or img that is missing or
     * unreadable stays an empty string rather than dropping the entry. A new adapter and
     * horizontal layout manager are attached on every call.
     */
    private fun setAdapterList(dataArray: JSONArray) {
        // Cleared first so a repeated team response replaces the list instead of appending to it.
        mArrayTeamMember.clear()

        for (i in 0 until dataArray.length()) {
            var teamName = ""
            var teamDesignation = ""
            var teamMemberProPic = ""

            try {
                teamName = dataArray.getJSONObject(i).getString("name")
            } catch (e: Exception) {
            }

            try {
                teamDesignation = dataArray.getJSONObject(i).getString("designation")
            } catch (e: Exception) {
            }

            try {
                teamMemberProPic = dataArray.getJSONObject(i).getString("img")
            } catch (e: Exception) {
            }

            mArrayTeamMember.add(OurTeam(teamName, teamDesignation, teamMemberProPic))
        }
        val mAdapter = OurTeamMemberAdapter(this, mArrayTeamMember)
        val mLayoutManagerImages = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerTeamMember.layoutManager = mLayoutManagerImages
        mRecyclerTeamMember.itemAnimator = DefaultItemAnimator()
        mRecyclerTeamMember.adapter = mAdapter
    }

    /**
     * checks whether there is an internet connection
     * @return true if the internet is connected otherwise it will false
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // True only when there is an active network that reports connected. With no active
            // network the result is false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
}
