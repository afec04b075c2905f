/*
 * Home screen of the student app. On creation it binds the toolbar and views, then chains server
 * calls: the school info reply fills the image slider, and slider() then requests quiz winners,
 * the home video and news, and an advertisement. Every network call goes through
 * makeRequestToServer, which routes each JSON reply by its apiName tag to the branch that stores
 * the data in fields and binds the views. Taps on ripple buttons all arrive in onComplete. Actions
 * that need a student check the stored student id and otherwise open LoginActivity. Fields such as
 * news, video, videoId and the like counts are set by replies and read by later taps, so a tap
 * before a reply arrives sees the empty starting values.
 */
package com.zalrino.app.user.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.zalrino.app.user.R
import com.zalrino.app.user.login.LoginActivity
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.main.gallery.images.ViewImageActivity
import com.zalrino.app.user.main.home.student_quiz.StudentQuizActivity
import com.zalrino.app.user.main.home.student_quiz.quiz_results.QuizResult
import com.zalrino.app.user.main.home.student_quiz.quiz_results.QuizResultAdapter
import com.zalrino.app.user.main.home.student_quiz.quiz_results.QuizResultsActivity
import com.zalrino.app.user.main.home.videos_comments.CommentsActivity
import com.zalrino.app.user.main.home.view_news.ViewNewsActivity
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.util.utils.UtilsMessage
import com.zalrino.app.user.util.utils.VollySingleTon
import com.google.firebase.iid.FirebaseInstanceId

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.toast

import org.json.JSONException
import org.json.JSONObject

class HomeActivity : AppCompatActivity(), RippleRelativeLayout.OnRippleCompleteListener {

    //toolbar variables

    lateinit var toolbar: Toolbar
    lateinit var titleToolbar: TextView
    /**
     * Set to fixed text in initViews and replaced by the school name once the school info reply
     * has been handled.
     */
    lateinit var subTitleToolbar: TextView

    //notification variable

    internal var textMenuNoti: TextView? = null
    /**
     * Both notification views stay null until onCreateOptionsMenu inflates the menu, which is why
     * initHomeGridOptions reaches them only through safe calls.
     */
    internal var imageMenuNoti: ImageView? = null

    //home option recycler

    lateinit var recyclerHomeOptions: RecyclerView

    //news

    lateinit var mTextNewsTitle: TextView
    lateinit var mTextNewsDesc: TextView
    lateinit var mImageNewsHead: ImageView
    lateinit var mButtonViewNews: RippleRelativeLayout
    lateinit var rippleMoreWinners: RippleRelativeLayout
    lateinit var buttonStartQuiz: RippleRelativeLayout
    lateinit var listQuizWinners: ListView

    //video

    lateinit var videoView: VideoView
    /**
     * Toggle for the in-app player. At 0 the video is stopped, so a tap starts it and sets 1. Any
     * positive value means it is playing, so a tap stops it and resets to 0.
     */
    var videoPlayCounter = 0
    lateinit var textVideoNewsTitle: TextView
    lateinit var textVideoNewsDesc: TextView
    lateinit var rippleVideoLikes: RippleRelativeLayout
    lateinit var rippleVideoDislikes: RippleRelativeLayout
    lateinit var rippleVideoComment: RippleRelativeLayout
    lateinit var textVideoLikes: TextView
    lateinit var textVideoDislikes: TextView
    lateinit var textVideoComment: TextView
    lateinit var layoutPlayVideo: RelativeLayout

    //data from server

    var news = JSONObject()
    /**
     * These objects start empty and are replaced by the api_home and api_getad replies. onComplete
     * checks news.length(), so a tap before the reply gives a toast instead of a JSON exception.
     */
    var advertisement = JSONObject()
    var video = JSONObject()
    var schoolName = ""
    /**
     * Empty until the api_home reply is bound. The like, dislike and comment actions send whatever
     * value is here at tap time.
     */
    var videoId = ""
    /**
     * Both counts come from the server in initVideoNewsViews. After that they are only raised by
     * one locally when a like or dislike succeeds, and they are not reloaded.
     */
    var likeCount = 0
    var dislikeCount = 0

    //global variables

    var mArraySlider = mutableListOf<String>()
    /**
     * The slider and its indicator are looked up in slider() rather than in initViews, so they are
     * only assigned once the school info reply has arrived.
     */
    lateinit var mSliderLayout: SliderLayout
    lateinit var mPagerIndicator: PagerIndicator
    /**
     * Winners from the api_quizwinner reply. The list is cleared before each refill, so repeated
     * replies replace the entries instead of appending to them.
     */
    var mArrayQuizResult = ArrayList<QuizResult>()
    /**
     * Receives the advertisement image in initAdvertisementBanner, which also sets the click that
     * opens the ad link.
     */
    lateinit var advertiseImageLayout:ImageView

    /**
     * The theme is set before super.onCreate and setContentView so the inflated layout uses it.
     * All further setup starts from initToolbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemeWhite)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_home)
        initToolbar()
    }

    /**
     * The navigation icon works as a profile button. With no stored student id it opens login
     * tagged HOME, otherwise it shows the profile dialog. The method ends by calling initViews, so
     * views are bound only after the action bar is set up.
     */
    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_stud_prof)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (SaveSharedPreference.getStudentId(this@HomeActivity).isEmpty()) {
                    startActivity(Intent(this@HomeActivity, LoginActivity::class.java).putExtra("tag", "HOME"))
                } else {
                    dialogStudentProfile()
                }
            }
        })
        initViews()
    }

    /**
     * Binds every view and registers this activity as the ripple listener for the news, quiz,
     * winners and video buttons. It then starts the request chain with school info only. The other
     * home requests are sent from slider() after that reply succeeds.
     */
    private fun initViews() {

        titleToolbar = findViewById(R.id.textToolbarTitle)
        subTitleToolbar = findViewById(R.id.textToolbarSubTitle)
        titleToolbar.text = "Educational App"
        subTitleToolbar.text = "I Am First"
        // homepage options
        recyclerHomeOptions = findViewById(R.id.recyclerHomeOptions)

        mTextNewsTitle = findViewById(R.id.textNewsTitle)
        mTextNewsDesc = findViewById(R.id.textNewsDesc)
        mImageNewsHead = findViewById(R.id.imageNewsHead)

        mButtonViewNews = findViewById(R.id.rippleViewNews)
        mButtonViewNews.setOnRippleCompleteListener(this)

        rippleMoreWinners = findViewById(R.id.rippleMoreWinners)
        buttonStartQuiz = findViewById(R.id.rippleStartQuiz)
        listQuizWinners = findViewById(R.id.listQuizWinners)

        rippleMoreWinners.setOnRippleCompleteListener(this)
        buttonStartQuiz.setOnRippleCompleteListener(this)

        //video news
        textVideoNewsTitle = findViewById(R.id.textVideoNewsTitle)
        textVideoNewsDesc = findViewById(R.id.textVideoNewsDesc)
        layoutPlayVideo = findViewById(R.id.layoutPlayVideo)
        videoView = findViewById(R.id.VideoView)

        //likes comment dislikes
        rippleVideoLikes = findViewById(R.id.rippleVideoLikes)
        rippleVideoDislikes = findViewById(R.id.rippleVideoDislikes)
        rippleVideoComment = findViewById(R.id.rippleVideoComments)
        textVideoLikes = findViewById(R.id.textVideoLikes)
        textVideoDislikes = findViewById(R.id.textVideoDislikes)
        textVideoComment = findViewById(R.id.textVideoComments)

        rippleVideoLikes.setOnRippleCompleteListener(this)
        rippleVideoDislikes.setOnRippleCompleteListener(this)
        rippleVideoComment.setOnRippleCompleteListener(this)


        advertiseImageLayout = findViewById(R.id.relAdvertise)



        //api data calls
        makeRequestToServer(null, "school/get/" + Global().uuid, Request.Method.GET, "api_school_info")
    }

    /**
     * Rebuilds the horizontal option strip from scratch each time, because its first entry depends
     * on login state. It runs from onStart and after a logout. It also shows or hides the
     * notification views by login state, which has no effect while the menu has not been created
     * and those fields are null.
     */
    private fun initHomeGridOptions() {

        // Detaching the old adapter first means the new list fully replaces the previous one.
        recyclerHomeOptions.adapter = null
        var homeOptionsAdapter = HomeGridOptionsAdapter(this@HomeActivity, initHomeOptions())
        val mLayoutManager = LinearLayoutManager(this@HomeActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerHomeOptions.layoutManager = mLayoutManager
        recyclerHomeOptions.itemAnimator = DefaultItemAnimator()
        recyclerHomeOptions.adapter = homeOptionsAdapter


        if (SaveSharedPreference.getStudentId(this@HomeActivity).isEmpty()) {
            textMenuNoti?.visibility = View.INVISIBLE
            imageMenuNoti?.visibility = View.INVISIBLE
        } else {
            textMenuNoti?.visibility = View.VISIBLE
            imageMenuNoti?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs each time the screen becomes visible again, so the options and the notification views
     * follow a login or logout done in another activity.
     */
    override fun onStart() {
        super.onStart()
        initHomeGridOptions()
    }

    /**
     * Shows a profile card filled from values in SaveSharedPreference, not from the server. Any
     * exception while building it is only logged, so in that case no dialog appears.
     */
    fun dialogStudentProfile() {


        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_stud_profile)

            val textStudName: TextView = dialog.findViewById(R.id.textStudName)
            val textStudClass: TextView = dialog.findViewById(R.id.textStudClass)
            val imageStudeProfile: CircleImageView = dialog.findViewById(R.id.imageStudProfile)
            val rippleLogout: RippleRelativeLayout = dialog.findViewById(R.id.rippleLogout)

            // Logout first asks for confirmation in a second dialog. This profile dialog is closed
            // right away, whatever the answer.
            rippleLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dialogLogout()
                    dialog.dismiss()
                }
            })

            // The error drawable covers a missing or failing picture. DiskCacheStrategy.ALL keeps
            // the downloaded photo on disk for later openings.
            Glide.with(this).load(SaveSharedPreference.getStudentPic(this)).apply(RequestOptions().error(R.drawable.dialog_icon).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageStudeProfile)

            // Tapping the photo opens it full screen, with this view as the shared element of the
            // transition.
            imageStudeProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showExpandableImage(this@HomeActivity, SaveSharedPreference.getStudentPic(this@HomeActivity), SaveSharedPreference.getStudentName(this@HomeActivity), imageStudeProfile)

                }
            })


            textStudName.text = SaveSharedPreference.getStudentName(this@HomeActivity)
            textStudClass.text = SaveSharedPreference.getStudentClass(this@HomeActivity)
            val displayMetrics = resources.displayMetrics
            val displayWidth = displayMetrics.widthPixels
            // The dialog is three quarters of the screen width. For example, a width of 1080 px
            // gives 1080*6/8 = 810 px. The height wraps the content.
            dialog.window!!.setLayout(displayWidth * 6 / 8, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()

        } catch (e: Exception) {
            Log.d("ExceptionNotes", "error " + e.message)
        }
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, so the badge reads the current
     * stored notification count each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
    }

    /**
     * Confirmation before logout. Yes posts the uuid and student id to student/logout, and the
     * stored student data is only deleted when that reply carries status 1. No just closes the
     * dialog through DismissClickListener.
     */
    @SuppressLint("ResourceAsColor")
    fun dialogLogout() {

        var dialog = AlertDialog.Builder(this)
        dialog.setMessage("Are you sure,You wanted to make decision")
        dialog.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {

                var postData = JSONObject()
                postData.put("uuid", Global().uuid)
                postData.put("studentId", SaveSharedPreference.getStudentId(this@HomeActivity))
                makeRequestToServer(postData, "student/logout", Request.Method.POST, "student_logout")
                dialog!!.dismiss()
            }
        })
        dialog.setNegativeButton(android.R.string.no, DismissClickListener)
        var alert: AlertDialog = dialog.create()
        alert.show()
        // AlertDialog creates its buttons during show(), so getButton only returns them here,
        // after show(), and the colours must be set afterwards.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.colorPurple))

        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorPurple))

        }

    /**
     * Replaces the notification item with a custom layout and keeps its badge and icon in fields
     * for initHomeGridOptions. The badge shows the stored count when it is non-zero, for example 3
     * shows "3", and it is GONE at 0. Returning true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val item = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(item, R.layout.layout_noti_blue)
        val notificationIconLayout = MenuItemCompat.getActionView(item) as RelativeLayout
        textMenuNoti = notificationIconLayout.findViewById(R.id.badge_notification)
        imageMenuNoti = notificationIconLayout.findViewById(R.id.btn_menu_noti)

        // The click goes on the icon inside the custom action view, which opens
        // NotificationActivity directly instead of going through onOptionsItemSelected.
        imageMenuNoti!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@HomeActivity, NotificationActivity::class.java))
            }
        })

        var count = 0
        count = SaveSharedPreference.getNotificationCount(this)
        if (count != 0) {
            textMenuNoti!!.visibility = View.VISIBLE
            textMenuNoti!!.setText(Integer.toString(count))
        } else {
            textMenuNoti!!.visibility = View.GONE
        }

        return true
    }

    //bind data

    fun slider() {

        // Called only from the school info reply. It rebuilds the slides from mArraySlider and
        // uses the bundled large_advertise image when the list is empty. It then sends the
        // remaining home requests, so they run after the school city and state have been saved.
        mSliderLayout = findViewById(R.id.slider)
        mPagerIndicator = findViewById(R.id.custom_indicator)
        Log.d("Length is ", mArraySlider.size.toString())

        // All slides are removed first so a rebuild does not stack onto the old ones.
        mSliderLayout.removeAllSliders()
        if (mArraySlider.size > 0) {
            for (i in 0 until mArraySlider.size) {
                // Empty entries are skipped. The fallback image below is used only when the list
                // itself has no entries.
                if (mArraySlider[i].isNotEmpty()) {
                    val slider = DefaultSliderView(this)
                    slider
                            .image(mArraySlider[i])
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                    slider.bundle(Bundle())
                    // Each slide gets a bundle whose extra is built from its index, for example
                    // "a0" and "a1".
                    slider.bundle.putString("extra", "a" + i.toString())
                    mSliderLayout.addSlider(slider)
                    mSliderLayout.setCustomIndicator(mPagerIndicator)
                }
            }
        }else{
            val slider = DefaultSliderView(this)
            slider
                    .image(R.drawable.large_advertise)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
            slider.bundle(Bundle())
            slider.bundle.putString("extra", "a")
            mSliderLayout.addSlider(slider)
            mSliderLayout.setCustomIndicator(mPagerIndicator)
        }


        // Quiz winners, home content and the ad are queued together. Their replies may arrive in
        // any order, and each is handled by its own apiName branch.
        makeRequestToServer(null, "quizwin/getwinner/" + Global().uuid, Request.Method.GET, "api_quizwinner")
        makeRequestToServer(null, "student/home/" + Global().uuid, Request.Method.GET, "api_home")

        var advertisePost = JSONObject()
        // The ad request uses the city and state that setSchoolDetails stored just before, from
        // the school info reply, plus the first entry of Global's page names.
        advertisePost.put("publishOn", Global().pageNames[0])
        advertisePost.put("city",SaveSharedPreference.getSchoolCity(this))
        advertisePost.put("state",SaveSharedPreference.getSchoolState(this))
        makeRequestToServer(advertisePost, "advertisement/getad", Request.Method.POST, "api_getad")
    }

    /**
     * The first entry is Dashboard for a logged-in student and Information otherwise, both with
     * the same icon. The other five entries are fixed, giving six options in all.
     */
    fun initHomeOptions(): ArrayList<HomeOptions> {

        var arrayList = ArrayList<HomeOptions>()


        if (SaveSharedPreference.getStudentId(this).isNotEmpty()) {
            arrayList.add(HomeOptions(getString(R.string.dashboard), R.drawable.information))
        } else {
            arrayList.add(HomeOptions(getString(R.string.information), R.drawable.information))
        }


        arrayList.add(HomeOptions(getString(R.string.gallery), R.drawable.gallery))
        arrayList.add(HomeOptions(getString(R.string.about_us), R.drawable.about_us))
        arrayList.add(HomeOptions(getString(R.string.faculty), R.drawable.faculty))
        arrayList.add(HomeOptions(getString(R.string.contact_us), R.drawable.contact_us))
        arrayList.add(HomeOptions(getString(R.string.facilities), R.drawable.facility))
        return arrayList
    }

    /**
     * getString throws JSONException when a key is missing, and the caller's catch then abandons
     * the rest of the api_home branch.
     */
    private fun initNewsViews(news: JSONObject) {

        mTextNewsTitle.text = news.getString("title")
        // DiskCacheStrategy.NONE fetches the header image again each time. The 0.6 thumbnail shows
        // a smaller version while the full image loads.
        Glide.with(this).load(news.getString("media")).thumbnail(0.6f).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(mImageNewsHead)
        mTextNewsDesc.text = news.getString("description")

    }

    /**
     * The empty_photo placeholder shows while loading and stays if the load fails. The JSON object
     * is captured by the click listener, so a later ad reply replaces both the image and the link.
     */
    private fun initAdvertisementBanner(ads: JSONObject){

        Glide.with(this).load(ads.getString("media")).thumbnail(0.6f).apply(
                RequestOptions().placeholder(R.drawable.empty_photo).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.empty_photo))
                .into(advertiseImageLayout)

        advertiseImageLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // optString gives an empty string for a missing url, and ifEmpty { return } then
                // leaves onClick, so tapping does nothing.
                var advertiseUrl = ads.optString("url").ifEmpty { return }

                var intent = Intent(Intent.ACTION_VIEW, if (advertiseUrl.startsWith("http://") || advertiseUrl.startsWith("https://")) Uri.parse(advertiseUrl) else Uri.parse("http://$advertiseUrl"))
                startActivity(intent)
            }
        })
    }


    /**
     * Fills the video card and stores videoId and the counts used by the like, dislike and comment
     * actions. Type "video" means media is a direct file played in the VideoView. Any other type
     * opens url through the YouTube app package. A missing key throws before the click handler is
     * set.
     */
    @SuppressLint("SetTextI18n")
    private fun initVideoNewsViews(video: JSONObject) {

        Log.d("VIDEO TYPE", video.toString())

        videoId = video.getString("videoId")

        likeCount = video.getInt("likes")
        dislikeCount = video.getInt("dislikes")

        // Label example: likes 12 gives "12 Likes".
        textVideoLikes.text = likeCount.toString() + " Likes"
        textVideoDislikes.text = dislikeCount.toString() + " Dislikes"
        textVideoComment.text = "Comments"

        textVideoNewsTitle.text = video.getString("title")
        var type = video.getString("type")
        var videoUrl = ""
        Log.d("THE_URL_OF_VIDEO", videoUrl)
        textVideoNewsDesc.text = video.getString("description")


        try {
            if (type == "video") {
                videoUrl = video.getString("media")
                layoutPlayVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The first tap hides the play icon and streams the file into the
                        // VideoView. The next tap shows the icon again and stops playback, so the
                        // counter goes 0, 1, 0.
                        if (videoPlayCounter == 0) {

                            var playVideoIcon: ImageView = findViewById(R.id.playVideoButton)
                            playVideoIcon.visibility = View.GONE
                            var videoUri: Uri = Uri.parse(videoUrl)
                            videoView.setVideoURI(videoUri)
                            videoView.start();
                            videoPlayCounter = videoPlayCounter + 1
                        } else if (videoPlayCounter > 0) {

                            var playVideoIcon: ImageView = findViewById(R.id.playVideoButton)
                            playVideoIcon.visibility = View.VISIBLE
                            videoPlayCounter = 0
                            videoView.stopPlayback()
                        }
                    }
                })
            } else {
                videoUrl = video.getString("url")
                layoutPlayVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        try {

                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl))
                            // setPackage limits the intent to the YouTube app. If that app is
                            // missing, startActivity throws ActivityNotFoundException, which the
                            // catch turns into a toast.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            intent.setPackage("com.google.android.youtube");
                            startActivity(intent)
                        } catch (e: Exception) {
                            toast("Unable to play video")
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toast("$Unit")
        }


    }


    /**
     * One ripple handler for every registered button, chosen by view id. Like, dislike, comments
     * and start quiz need a stored student id. Without one they open LoginActivity, tagged QUIZ
     * for the quiz and HOME otherwise. More winners opens the results list with no login check.
     */
    override fun onComplete(rippleView: RippleRelativeLayout?) {

        when (rippleView!!.id) {
            R.id.rippleViewNews -> {

                // news is still the empty starting object until api_home succeeds, so a length of
                // 0 means there is nothing to open yet.
                if (news.length() > 0) {
                    var intent = Intent(this, ViewNewsActivity::class.java)
                    intent.putExtra("title", news.getString("title"))
                    intent.putExtra("image", news.getString("media"))
                    intent.putExtra("desc", news.getString("description"))
                    startActivity(intent)
                } else {
                    toast("No news Added")
                }
            }
            R.id.rippleVideoLikes -> {

                if (SaveSharedPreference.getStudentId(this).isEmpty()) {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("tag", "HOME"))
                } else {
                    var postData = JSONObject()
                    postData.put("uuid", Global().uuid)
                    postData.put("studentId", SaveSharedPreference.getStudentId(this))
                    postData.put("videoId", videoId)
                    // The shown count only changes when the server answers with status 1, in the
                    // api_video_like branch.
                    makeRequestToServer(postData, "video/like", Request.Method.POST, "api_video_like")
                }
            }
            R.id.rippleVideoDislikes -> {

                if (SaveSharedPreference.getStudentId(this).isEmpty()) {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("tag", "HOME"))
                } else {
                    var postData = JSONObject()
                    postData.put("uuid", Global().uuid)
                    postData.put("studentId", SaveSharedPreference.getStudentId(this))
                    postData.put("videoId", videoId)
                    makeRequestToServer(postData, "video/dislike", Request.Method.POST, "api_video_dislike")
                }
            }
            R.id.rippleVideoComments -> {

                if (SaveSharedPreference.getStudentId(this).isEmpty()) {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("tag", "HOME"))
                } else {
                    // Passes the current videoId, which is empty if the home reply has not been
                    // handled yet.
                    startActivity(Intent(this, CommentsActivity::class.java).putExtra("videoId", videoId))
                }

            }
            R.id.rippleMoreWinners -> {

                startActivity(Intent(this, QuizResultsActivity::class.java))
            }
            R.id.rippleStartQuiz -> {

                if (SaveSharedPreference.getStudentId(this).isNotEmpty()) {
                    startActivity(Intent(this, StudentQuizActivity::class.java))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("tag", "QUIZ"))
                }

            }
        }


    }

    //volly

    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {

        // Every server call passes through here. A null postData sends no body, and apiName
        // chooses the reply branch. ClearCache.deleteCache runs before every request.
        ClearCache.deleteCache(this@HomeActivity)

        // With no connected network only a toast is shown and nothing is queued, so the views keep
        // whatever they had.
        if (!isNetworkAvailable()){
            Toast.makeText(this, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }else{
            Log.d("post_data", url + postData)

            // The full address is Global's API base plus the relative path, for example
            // "school/get/" followed by the uuid.
            val jsonObjectRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData,
                    Response.Listener { response ->
                        Log.d("ResponseReceived ", "" + response.toString())
                        try {

                            // A reply without statusCode gets a generic toast and the apiName is
                            // logged. Code 1 runs the apiName branch, code 2 shows a login error
                            // toast, and any other code is ignored.
                            if (response.has("statusCode")) {

                                // Going through toString and parseInt accepts the code as a JSON
                                // number or as numeric text. A non-numeric value throws and lands
                                // in the outer catch.
                                when (Integer.parseInt(response["statusCode"].toString())) {

                                    1 -> {

                                        // A JSONException from any branch is caught here and other
                                        // exceptions reach the outer catch. Either way, the steps
                                        // after the failing line in that branch are skipped.
                                        try {

                                            when (apiName) {
                                                "api_school_info" -> {

                                                    if (!response.isNull("data")) {

                                                        var city = ""
                                                        var state = ""

                                                        // City and state are optional. A missing key leaves
                                                        // an empty string, which is still saved and later
                                                        // sent with the ad request.
                                                        try {
                                                            city = response.getJSONObject("data").getString("city");
                                                        } catch (e: Exception) {
                                                        }

                                                        try {
                                                            state = response.getJSONObject("data").getString("state");
                                                        } catch (e: Exception) {
                                                        }

                                                        SaveSharedPreference.setSchoolDetails(this@HomeActivity, city, state)
                                                    }

                                                    var dataObj = response.getJSONObject("data")
                                                    var imageArr = dataObj.getJSONArray("slideImages")
                                                    Log.d("IMAGES ARRAY", imageArr.toString())
                                                    // Each slide path is appended to mArraySlider. An
                                                    // item without a path adds an empty string, which
                                                    // slider() skips.
                                                    for (i in 0 until imageArr.length()) {

                                                        var imageUrl = ""
                                                        try {
                                                            imageUrl = imageArr.getJSONObject(i).getString("path");
                                                        } catch (e: Exception) {
                                                        }


                                                        mArraySlider.add(imageUrl)
                                                    }

                                                    schoolName = response.getJSONObject("data").getString("name")
                                                    subTitleToolbar.text = "" + schoolName
                                                    // slider() must come after the list is filled and
                                                    // the school details are saved, since it both draws
                                                    // the slides and sends the follow-up requests.
                                                    slider()
                                                }

                                                "api_home" -> {

                                                    // For a logged-in student, the current Firebase
                                                    // token is posted to student/updatetoken along with
                                                    // the uuid and student id.
                                                    if (SaveSharedPreference.getStudentId(this@HomeActivity).isNotEmpty()){
                                                        var postData = JSONObject()
                                                        postData.put("uuid", Global().uuid)
                                                        postData.put("studentId", SaveSharedPreference.getStudentId(this@HomeActivity))
                                                        postData.put("token",FirebaseInstanceId.getInstance().token)
                                                        makeRequestToServer(postData, "student/updatetoken", Request.Method.POST, "api_school_info")
                                                    }

                                                    // The video is bound before the news, so a missing
                                                    // video field throws and also leaves the news card
                                                    // unbound.
                                                    var jsonObject = response.getJSONObject("data")
                                                    video = jsonObject.getJSONObject("video")
                                                    news = jsonObject.getJSONObject("news")

                                                    initVideoNewsViews(video)
                                                    initNewsViews(news)

                                                }

                                                "api_video_like" -> {

                                                    // Local increment, so 12 shows "13 Likes". The
                                                    // ripple listener is then set to null, so this
                                                    // button no longer reaches onComplete on this
                                                    // screen.
                                                    likeCount = likeCount + 1

                                                    textVideoLikes.text = likeCount.toString() + " Likes"
                                                    rippleVideoLikes.setOnRippleCompleteListener(null)
                                                }

                                                "api_video_dislike" -> {

                                                    dislikeCount = dislikeCount + 1
                                                    textVideoDislikes.text = dislikeCount.toString() + " Dislikes"
                                                    rippleVideoDislikes.setOnRippleCompleteListener(null)

                                                }

                                                "api_quizwinner" -> {

                                                    // Here data is an array. Each entry's quizName and
                                                    // name fall back to empty when missing, and a new
                                                    // adapter built with the "home" tag replaces the
                                                    // list's old one.
                                                    var jsonArray = response.getJSONArray("data")
                                                    mArrayQuizResult.clear()

                                                    for (i in 0 until jsonArray.length()) {

                                                        var quizName = ""
                                                        var studentName = ""

                                                        try {
                                                            quizName = jsonArray.getJSONObject(i).getString("quizName")
                                                        } catch (e: Exception) {
                                                        }

                                                        try {
                                                            studentName = jsonArray.getJSONObject(i).getString("name")
                                                        } catch (e: Exception) {
                                                        }

                                                        mArrayQuizResult.add(QuizResult(quizName, studentName))
                                                    }

                                                    var quizResultsHomeAdapter = QuizResultAdapter(this@HomeActivity, mArrayQuizResult,"home")
                                                    listQuizWinners.adapter = quizResultsHomeAdapter

                                                }

                                                "api_getad"->{

                                                    // The reply object is kept in advertisement and
                                                    // passed on, so the banner image and its click link
                                                    // both come from this reply.
                                                    advertisement = response.getJSONObject("data")
                                                    Log.d("ADVERTISEMENT BANNER ", advertisement.toString())
                                                    initAdvertisementBanner(advertisement)
                                                }

                                                "student_logout" -> {

                                                    // After the stored student details are deleted,
                                                    // rebuilding the options switches the first entry
                                                    // back to Information and hides the notification
                                                    // views.
                                                    SaveSharedPreference.DeleteStudentDetails(this@HomeActivity)
                                                    UtilsMessage.showToast(this@HomeActivity, "Student Logout Successfully")
                                                    initHomeGridOptions()
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }

                                    }
                                    2 -> {

                                        Toast.makeText(this@HomeActivity, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                Toast.makeText(this@HomeActivity, "Something went wrong,please try later ", Toast.LENGTH_SHORT).show()
                                Log.d("API NAME : ", apiName)
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }, ErrorLogListener)

            // Each attempt may take up to 30 s, with Volley's default retry count and backoff
            // multiplier.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                    30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Replies are not stored in Volley's cache, so each call goes to the server.
            jsonObjectRequest.setShouldCache(false)
            // The shared queue is obtained with the application context rather than the activity.
            VollySingleTon.getInstance(applicationContext).addToRequestQueue(jsonObjectRequest)
        }

    }

    //check network
    private fun isNetworkAvailable(): Boolean {
        // True only when an active network exists and reports itself connected, using the
        // NetworkInfo API of ConnectivityManager.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    //image expand

    fun showExpandableImage(context: Context, imageUri: String, title: String, view: View) {
        // Opens ViewImageActivity with the image url and title as extras, and animates the given
        // view as a shared element whose name is the image url. context must be an Activity for
        // the cast. Any failure is only printed and the image does not open.
        try {
            val intent = Intent(context, ViewImageActivity::class.java)
            intent.putExtra("url", imageUri)
            intent.putExtra("type", title)
            val pair = Pair.create(view, imageUri)
            //This is how to make bundle
            val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, pair).toBundle()
            ActivityCompat.startActivity(context, intent, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
