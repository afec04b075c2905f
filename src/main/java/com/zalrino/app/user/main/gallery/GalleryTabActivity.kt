/*
 * Shows a gallery screen with two tabs, one for images and one for videos, and loads one
 * advertisement image from the server. onCreate sets the theme and window flags, then calls
 * initToolbar, which calls initViews to build the pager, link the tabs and post the ad request.
 * makeRequestToServer queues a Volley JSON request. Its listener branches on the response's
 * statusCode and on api_name, loads the ad with Picasso and makes a tap on the image open the ad's
 * link. The progress dialog tp is shown when the request is queued and is dismissed in the
 * response, error and offline branches.
 */
package com.zalrino.app.user.main.gallery

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.MenuItemCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.gallery.images.GalleryImageFragment
import com.zalrino.app.user.main.gallery.videos.GalleryVideosFragment
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.VollySingleTon
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

class GalleryTabActivity : AppCompatActivity() {
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    lateinit var appBarLayout: AppBarLayout
    /**
     * Created in initViews before any request is made. Shown only when a request is queued, and
     * dismissed by the listeners.
     */
    lateinit var tp: TransparentProgressDialog
    /**
     * Receives the ad image. Its click listener is set only after a response with statusCode 1
     * that contains a "data" object.
     */
    lateinit var relAdvertise: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and the no-title feature are applied before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_tab)
        // Also runs initViews, so this one call sets up the whole screen and sends the ad request.
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViews()
    }

    /**
     * outlineProvider is a View property added in API 21. The annotation only silences the lint
     * check and adds no runtime version guard.
     */
    @TargetApi(21)
    private fun initViews() {
        tp = TransparentProgressDialog(this)

        relAdvertise = findViewById(R.id.relAdvertise)
        viewPager = findViewById(R.id.viewpager)
        // The adapter must be set before setupWithViewPager, because the tabs take their titles
        // from getPageTitle.
        setupViewPager(viewPager)
        tabLayout = findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        appBarLayout = findViewById(R.id.app_bar_layout)
        //disable appbar layout elevation
        appBarLayout.outlineProvider = null
        // The request body holds publishOn, taken from Global().pageNames[1], and the school city
        // and state read from shared preferences.
        val advertisementData: JSONObject = JSONObject()

        advertisementData.put("publishOn", Global().pageNames[1])

        advertisementData.put("city", SaveSharedPreference.getSchoolCity(this))
        advertisementData.put("state", SaveSharedPreference.getSchoolState(this))

        // The api name "api_getad" selects which branch the response listener runs.
        makeRequestToServer(advertisementData, "advertisement/getad", Request.Method.POST, "api_getad")
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val viewPageAdapter = ViewPagerAdapter(supportFragmentManager)

        // Tabs follow the order of addFragment calls: position 0 is "Images" and position 1 is
        // "Videos". selectPage indexes into this order.
        viewPageAdapter.addFragment(GalleryImageFragment(), "Images")

        viewPageAdapter.addFragment(GalleryVideosFragment(), "Videos")

        viewPager.adapter = viewPageAdapter
    }

    /**
     * Switches to the page, then links the tabs again. viewPager and tabLayout are lateinit, so
     * calling this before initViews throws UninitializedPropertyAccessException.
     */
    fun selectPage(pageIndex: Int) {
        viewPager.currentItem = pageIndex
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Two parallel lists are kept in step by addFragment, so index i holds both the fragment and
     * its title. getItem returns the stored instance rather than creating a new one.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    /**
     * Puts a custom action view on the notification item. A tap on its icon opens
     * NotificationActivity. Returning true makes the menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        val menuItem: MenuItem
        menuItem = menu.findItem(R.id.action_notification)

        MenuItemCompat.setActionView(menuItem, R.layout.layout_noti_white)

        val notifyMenu = MenuItemCompat.getActionView(menuItem) as RelativeLayout
        val tv_count = notifyMenu.findViewById<TextView>(R.id.badge_notification)
        val iv_icon = notifyMenu.findViewById<ImageView>(R.id.btn_menu_noti)
        iv_icon.setOnClickListener {
            val notificationIntent =
                Intent(this@GalleryTabActivity, NotificationActivity::class.java)
            startActivity(notificationIntent)
        }
        val notification_count: Int = SaveSharedPreference.getNotificationCount(this)
        // A stored count of 0 hides the badge. A count of 3 shows the badge with the text "3".
        if (notification_count != 0) {
            tv_count.visibility = View.VISIBLE
            tv_count.text = "$notification_count"
        } else {
            tv_count.visibility = View.GONE
        }

        return true
    }

    private fun makeRequestToServer(
        post_data: JSONObject, api_url: String, method_type: Int,
        api_name: String
    ) {

        val context = this
        // The app cache is cleared before every request, even when there is no network.
        ClearCache.deleteCache(context)
        if (isNetworkAvailable()) {

            tp.show()

            // Logs the endpoint path joined with the JSON body.
            Log.d("post_data", api_url + post_data)
            val jsonObjectRequest = JsonObjectRequest(
                method_type,
                Global().globalUrl_API + api_url,
                post_data,
                Response.Listener { response ->
                    Log.d("ResponseReceived ", "" + response.toString())

                    try {
                        if (response.has("statusCode")) {
                            // statusCode is read as a string and parsed to Int. A non-numeric
                            // value throws NumberFormatException, which the outer catch handles by
                            // dismissing tp.
                            when (response.getString("statusCode").toInt()) {

                                // Status 1 is the only branch that uses the response data. The
                                // inner when handles only "api_getad".
                                1 -> try {
                                    when (api_name) {
                                        "api_getad" -> {
                                            tp.dismiss()
                                            // getJSONObject throws JSONException when "data" is
                                            // missing. The inner catch then dismisses tp and no
                                            // image is loaded.
                                            val jsonObject = response.getJSONObject("data")
                                            Picasso.with(this)
                                                .load(jsonObject.getString("media"))
                                                .into(relAdvertise)
                                            // The listener captures jsonObject, so later taps use
                                            // this response's data.
                                            relAdvertise.setOnClickListener {
                                                val open_url: Uri
                                                // The url is read when the image is tapped, not when
                                                // the response arrives. A missing "url" key makes the
                                                // tap do nothing.
                                                var url = jsonObject.optString("url").ifEmpty { return@setOnClickListener }
                                                // links without a scheme are opened as http
                                                if (url.startsWith("http://") || url.startsWith(
                                                        "https://"
                                                    )
                                                ) {
                                                    open_url = Uri.parse(url)
                                                } else {
                                                    open_url = Uri.parse("http://$url")

                                                }
                                                val openUrlIntent = Intent(Intent.ACTION_VIEW, open_url)
                                                startActivity(openUrlIntent)
                                            }
                                        }
                                    }
                                } catch (e: JSONException) {
                                    tp.dismiss()

                                    e.printStackTrace()
                                }

                                // Status 2 always shows the same fixed credentials message,
                                // whatever the endpoint.
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(
                                        this,
                                        "Incorrect " + "Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                                }


                            }
                        } else {

                            // A response without a statusCode key gets the same generic message as
                            // an unknown status.
                            tp.dismiss()
                            Toast.makeText(
                                this,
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
                    tp.dismiss()
                    Log.d("Error.Response", error.toString())
                }

            )
            // The first attempt times out after 30000 ms. Volley adds timeout times multiplier for
            // the single retry, so the retry waits 30000 + 30000 × 1 = 60000 ms. The error
            // listener can therefore fire after about 90 s.
            jsonObjectRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    30000,
                    1,
                    1f
                )
            )
            // Turning off caching makes each request reach the server instead of reusing a Volley
            // cache entry.
            jsonObjectRequest.setShouldCache(false)
            // Uses a queue built from the application context. The listeners above still reference
            // this activity until they run.
            VollySingleTon.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest)

        } else {
            // tp was never shown on this branch, so this dismiss has no visible effect.
            tp.dismiss()
            Toast.makeText(
                context,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. It returns
     * false when there is no active network, for example in airplane mode.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
