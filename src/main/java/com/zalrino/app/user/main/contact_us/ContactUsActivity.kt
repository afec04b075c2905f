/*
 * Shows a school's contact details and location. On creation it sets up the toolbar, then fetches
 * school info from the server with Volley. The response fills the address, phone and website views
 * and stores the name and coordinates in fields. Only that success branch asks the map fragment
 * for its map, so onMapReady reads coordinates the response has already set. The same latitude and
 * longitude fields gate the directions button, which passes the location to the Maps app, and the
 * options menu adds a notification icon whose badge shows a stored count.
 */
package com.zalrino.app.user.main.contact_us

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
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
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own map callback and click listener, so getMapAsync(this) and
 * setOnClickListener(this) both call back into this class.
 */
class ContactUsActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {
    
    private lateinit var mMap: GoogleMap
    /**
     * These stay 0.0 until the response carries lat or lan. onMapReady and onClick both read them,
     * and a 0.0 value makes onClick show a toast instead of opening directions.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * Created in initViews before the first request. makeRequestToServer shows it, and each
     * response path dismisses it.
     */
    lateinit var tp: TransparentProgressDialog
    lateinit var textAddress: TextView
    lateinit var textPhone: TextView
    lateinit var textWebsite: TextView
    lateinit var fabGetLocation: RippleRelativeLayout
    /**
     * Set from the response's name key; it is used as the marker title and appended in parentheses
     * to the directions link.
     */
    var schoolName = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        // initToolbar goes on to initViews, which starts the network request, so setContentView
        // must run first for the view lookups to succeed.
        initToolbar()
    }
    
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        
        initViews()
    }
    
    private fun initViews() {
        tp = TransparentProgressDialog(this)
        textAddress = findViewById<TextView>(R.id.textAddress)
        textPhone = findViewById<TextView>(R.id.textPhone)
        textWebsite = findViewById<TextView>(R.id.textWebsite)
        fabGetLocation = findViewById<RippleRelativeLayout>(R.id.rippleGetLocation)
        fabGetLocation.setOnClickListener(this)

        // The path is appended to Global().globalUrl_API inside makeRequestToServer. This is a GET
        // with no body, and the api_school_info tag selects the success branch that handles it.
        val url = "school/get/"+Global().uuid
        makeRequestToServer(null, url, Request.Method.GET,"api_school_info")
    }
    
    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the school's location and moves the camera there.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // If the response had no lat or lan key, the missing coordinate stays 0.0 and the marker
        // is placed there.
        val schoolLocation = LatLng(latitude, longitude)
        val markerOptions = MarkerOptions().position(schoolLocation).title(schoolName)
        mMap.addMarker(markerOptions)
        mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder().target(schoolLocation)
                .zoom(14f)
                .build()
        )
        // The camera is first animated to the school at zoom 12. moveCamera is then called at once
        // with the zoom-14 position built above.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(schoolLocation.latitude, schoolLocation.longitude), 12.0f))
        mMap.moveCamera(cameraUpdate)
    }
    
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rippleGetLocation -> {
                // A coordinate left at 0.0 (never loaded) falls to the toast; negative ones, south
                // of the equator or west of Greenwich, are valid locations.
                if (latitude != 0.0 && longitude != 0.0) {
                    // Both LatLng wrappers just return the fields again. For example, 12.5 and
                    // 77.3 give daddr=12.5,77.3 followed by the school name in parentheses.
                    val gmmIntentUri =
                        Uri.parse("http://maps.google.com/maps?daddr=" + LatLng(latitude, longitude).latitude + "," + LatLng(
                            latitude,
                            longitude
                        ).longitude + " (" + schoolName + ")")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // Setting the package makes the intent resolve to the Maps app rather than
                    // showing a chooser.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } else {
                    UtilsMessage.showToast(this, "No Location Available")
                }
            }
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        
        val item = menu.findItem(R.id.action_notification)
        // The item's action view is replaced with a custom layout, so the cast below depends on
        // that layout's root being a RelativeLayout.
        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        
        val notiView = MenuItemCompat.getActionView(item) as RelativeLayout
        val textNotiCount = notiView.findViewById<View>(R.id.badge_notification) as TextView
        val btnNoti = notiView.findViewById<View>(R.id.btn_menu_noti) as ImageView
        btnNoti.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@ContactUsActivity, NotificationActivity::class.java))
            }
        })
        
        // A count of 0 hides the badge. Any other value, including a negative one, is shown as
        // text.
        val count = SaveSharedPreference.getNotificationCount(this)
        if (count != 0) {
            textNotiCount.visibility = View.VISIBLE
            textNotiCount.text = count.toString()
        } else
            textNotiCount.visibility = View.GONE
        
        // Returning true makes the menu visible.
        return true
    }
    
    /**
     * apiName picks the success branch, and only api_school_info has one. postData is null for the
     * GET sent from initViews.
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method : Int, apiName : String) {
        ClearCache.deleteCache(this)
        // When there is no network the request is never queued, and a toast is shown instead.
        if (isNetworkAvailable()) {
            tp.show()
            
            Log.d("post_data",""+url+postData)
            val jsonRequest = JsonObjectRequest(
                method, Global().globalUrl_API + url, postData,
                Response.Listener { response ->
                    Log.d("ResponseReceived ", response.toString() + "")
                    try {
                        if (response.has("statusCode")) {
                            // statusCode arrives as a string and is parsed to Int; a non-numeric
                            // value throws NumberFormatException, caught by the outer handler,
                            // which only hides the loader. Codes other than 1 and 2 hide the
                            // loader and show the generic error toast.
                            when (response.getString("statusCode").toInt()) {
                                1 -> {
                                    
                                    try {
                                        when (apiName) {
                                            "api_school_info" -> {
                                                // The loader is hidden before the fields are read. A
                                                // later JSONException dismisses it again, which does
                                                // no harm.
                                                tp.dismiss()

                                                // getJSONObject throws JSONException when data is
                                                // missing. The catch below prints it and hides the
                                                // loader, and the screen keeps its layout defaults.
                                                val jsonObject = response.getJSONObject("data")

                                                // Each key is optional. A missing key leaves that
                                                // view's text or field as it was.
                                                if (jsonObject.has("address")) {
                                                    textAddress.text = jsonObject.getString("address")
                                                }
                                                if (jsonObject.has("phone")) {
                                                    textPhone.text = jsonObject.getString("phone")
                                                }
                                                if (jsonObject.has("website")) {
                                                    textWebsite.text = jsonObject.getString("website")
                                                }
                                                if (jsonObject.has("name")) {
                                                    schoolName = jsonObject.getString("name")
                                                }
                                                if (jsonObject.has("lat")) {
                                                    latitude = jsonObject.getDouble("lat")
                                                }
                                                if (jsonObject.has("lan")) {
                                                    // The longitude is read from the key lan.
                                                    longitude = jsonObject.getDouble("lan")
                                                }

                                                // The map is requested here, after the fields are
                                                // set, so that onMapReady places the marker at the
                                                // loaded position rather than at 0.0.
                                                val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                                                mapFragment.getMapAsync(this)
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        tp.dismiss()
                                    }
                                    
                                }
                                // Code 2 dismisses the loader and shows a credentials message.
                                2 -> {
                                    tp.dismiss()
                                    Toast.makeText(
                                        this@ContactUsActivity,
                                        "Incorrect Username or Password",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else -> {
                                    tp.dismiss()
                                    Toast.makeText(this@ContactUsActivity, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            tp.dismiss()
                            Toast.makeText(
                                this@ContactUsActivity,
                                "Something went wrong,please try later ",
                                Toast.LENGTH_SHORT
                            ).show()
                            Log.d("API NAME : ", apiName)
                        }
                    } catch (e: Exception) {
                        // This catch covers the statusCode parse and any other exception from the
                        // branches above. It only hides the loader and shows no toast.
                        tp.dismiss()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    tp.dismiss()
                    Log.d("Error.Response", error.toString())
                })
            // This gives a 30-second timeout and one retry with a backoff multiplier of 1.0, so
            // the retry also waits up to 30 seconds.
            jsonRequest.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
            // Caching is turned off, so every visit to the screen fetches fresh data.
            jsonRequest.setShouldCache(false)
            // The shared queue is reached through the application context, so the request does not
            // hold on to the activity through that call.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonRequest)
        } else {
            tp.dismiss()
            Toast.makeText(
                this,
                "Unable to connect \n Please check internet connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //Gets the active network information
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network. isConnected must also be
        // true for the request to be sent.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
