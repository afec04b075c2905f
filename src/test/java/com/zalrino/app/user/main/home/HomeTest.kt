/*
 * Checks HomeActivity against the fixture server. It covers the school info in the slider and
 * subtitle and the city and state stored from it, and the options strip, whose first entry depends
 * on login. It also covers news, the featured video's votes, playback and comments, quiz winners,
 * the city-bound advertisement, and the failure and offline paths. Most tests launch through the
 * shared launch helper and use waitFor for async replies. The options test builds the activity
 * with a controller so it can run it through stop and restart. Guests are sent to LoginActivity,
 * and loginAsStudent changes what later taps in the same test do.
 */
package com.zalrino.app.user.main.home

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.VideoView
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter
import com.daimajia.slider.library.Tricks.ViewPagerEx
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.login.LoginActivity
import com.zalrino.app.user.main.about_us.AboutUsActivity
import com.zalrino.app.user.main.contact_us.ContactUsActivity
import com.zalrino.app.user.main.facilities.FacilitiesActivity
import com.zalrino.app.user.main.faculty.FacultyActivity
import com.zalrino.app.user.main.gallery.GalleryTabActivity
import com.zalrino.app.user.main.home.student_quiz.quiz_results.QuizResultsActivity
import com.zalrino.app.user.main.home.videos_comments.CommentsActivity
import com.zalrino.app.user.main.home.view_news.ViewNewsActivity
import com.zalrino.app.user.main.student_info_center.InformationActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = School.reset()

    /**
     * The expected news body, checked on both Home and ViewNewsActivity.
     */
    private val news = "Admissions for classes 1 to 11 are open. Forms are available at the school office."

    /**
     * A null Intent fails at !! before the class names are compared.
     */
    private fun Intent?.opens(cls: Class<*>) = assertEquals(cls.name, this!!.component!!.className)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** The image URLs of the slider's slides. */
    private fun slides(home: Activity): List<String?> {
        // The slider's pager is found by the slider library's own view id.
        val pager = home.findViewById<ViewPagerEx>(com.daimajia.slider.library.R.id.daimajia_slider_viewpager)
        // The pager's adapter is an InfinitePagerAdapter, so the real slides come from the adapter
        // it wraps.
        val slides = (pager.adapter as InfinitePagerAdapter).realAdapter
        return (0 until slides.count).map { slides.getSliderView(it).url }
    }

    @Test
    fun schoolInfoFillsSliderAndSubtitleAndStoresCityAndState() {
        val home = launch(HomeActivity::class.java)
        // The subtitle reads I Am First until the reply is applied, so a change means the school
        // info has loaded.
        waitFor { home.text(R.id.textToolbarSubTitle) != "I Am First" }
        assertEquals("Green Valley Public School", home.text(R.id.textToolbarSubTitle))
        assertEquals((1..3).map { School.server.baseUrl + "images/slide$it.png" }, slides(home))
        // The city and state from the school reply are saved to preferences, and the advertisement
        // test relies on them.
        assertEquals("Pune", SaveSharedPreference.getSchoolCity(context))
        assertEquals("Maharashtra", SaveSharedPreference.getSchoolState(context))
        // no unread count stored: no badge
        assertEquals(View.GONE, home.findViewById<View>(R.id.badge_notification).visibility)
    }

    @Test
    fun optionsStripOpensItsScreensAndEntryZeroFollowsTheLogin() {
        // The controller is kept so the lifecycle can be driven again later in this test.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val strip = home.findViewById<RecyclerView>(R.id.recyclerHomeOptions)
        // Each entry is bound into a fresh holder, so no layout is needed to read it.
        fun entry(i: Int) = strip.adapter!!.let { a -> a.createViewHolder(strip, 0).also { a.bindViewHolder(it, i) }.itemView }
        fun tap(i: Int) = entry(i).findViewById<View>(R.id.rippleHome).performClick().let { home.nextStarted() }

        // There are six entries. Entry 0 depends on login, and entries 1 to 5 open the five
        // classes listed below, in that order.
        assertEquals(6, strip.adapter!!.itemCount)
        assertEquals(listOf(home.getString(R.string.information)), texts(entry(0)))
        val login = tap(0)
        login.opens(LoginActivity::class.java)
        // The tag extra tells the login that it was started from Home.
        assertEquals("HOME", login!!.getStringExtra("tag"))
        listOf(GalleryTabActivity::class.java, AboutUsActivity::class.java, FacultyActivity::class.java,
            ContactUsActivity::class.java, FacilitiesActivity::class.java).forEachIndexed { i, cls -> tap(i + 1).opens(cls) }

        // back from the login: onStart rebuilds the strip
        loginAsStudent()
        // Going from pause back through resume runs onStart again, which rebuilds the strip now
        // that a student is logged in, so entry 0 switches to the dashboard label and opens
        // InformationActivity.
        controller.pause().stop().restart().start().resume()
        assertEquals(listOf(home.getString(R.string.dashboard)), texts(entry(0)))
        tap(0).opens(InformationActivity::class.java)
    }

    @Test
    fun viewNewsOpensTheNewsScreen() {
        val home = launch(HomeActivity::class.java)
        waitFor { home.text(R.id.textNewsTitle).isNotEmpty() }
        assertEquals(news, home.text(R.id.textNewsDesc))
        home.tap(R.id.rippleViewNews)
        val intent = home.nextStarted()
        intent.opens(ViewNewsActivity::class.java)
        assertEquals(School.server.baseUrl + "images/news1.png", intent!!.getStringExtra("image"))
        val screen = launch(ViewNewsActivity::class.java, intent)
        assertEquals("Admissions open for 2030", screen.text(R.id.textViewNewsTitle))
        assertEquals(news, screen.text(R.id.textViewNewsDescription))
    }

    @Test
    fun emptyNewsShowsNoNewsAdded() {
        // A single empty news object. The wait uses the video title because the news title stays
        // empty.
        School.server.data.put("news", JSONArray().put(JSONObject()))
        val home = launch(HomeActivity::class.java)
        waitFor { home.text(R.id.textVideoNewsTitle).isNotEmpty() }
        home.tap(R.id.rippleViewNews)
        assertEquals("No news Added", toast())
        assertNull(home.nextStarted())
    }

    @Test
    fun videoIsLikedDislikedPlayedAndOpensItsComments() {
        val home = launch(HomeActivity::class.java)
        // The fixture video has 24 likes and 2 dislikes.
        waitFor { home.text(R.id.textVideoLikes) == "24 Likes" }
        assertEquals("2 Dislikes", home.text(R.id.textVideoDislikes))
        assertEquals("Annual Day 2024", home.text(R.id.textVideoNewsTitle))
        assertEquals("Highlights of the annual day celebration.", home.text(R.id.textVideoNewsDesc))

        // a guest is sent to the login
        home.tap(R.id.rippleVideoLikes)
        home.nextStarted().opens(LoginActivity::class.java)

        // Once logged in, one like and one dislike each add one, both on screen and in the server
        // data: 24 to 25 and 2 to 3.
        loginAsStudent()
        home.tap(R.id.rippleVideoLikes)
        home.tap(R.id.rippleVideoDislikes)
        waitFor { home.text(R.id.textVideoLikes) == "25 Likes" && home.text(R.id.textVideoDislikes) == "3 Dislikes" }
        val video = School.server.data.getJSONArray("videos").getJSONObject(0)
        assertEquals(25, video.getInt("likes"))
        assertEquals(3, video.getInt("dislikes"))

        val play = home.findViewById<View>(R.id.playVideoButton)
        val player = shadowOf(home.findViewById<VideoView>(R.id.VideoView))
        // The first tap hides the play button and starts the video from its URL, and the second
        // tap stops it and shows the button again.
        home.tap(R.id.layoutPlayVideo)
        assertEquals(View.GONE, play.visibility)
        assertEquals(School.server.baseUrl + "media/annual_day.mp4", player.videoURIString)
        assertEquals(ShadowVideoView.START, player.currentVideoState)
        home.tap(R.id.layoutPlayVideo)
        assertEquals(View.VISIBLE, play.visibility)
        assertEquals(ShadowVideoView.STOP, player.currentVideoState)

        home.tap(R.id.rippleVideoComments)
        val comments = home.nextStarted()
        comments.opens(CommentsActivity::class.java)
        // The comments screen gets the video's id, V1, as the videoId extra.
        assertEquals("V1", comments!!.getStringExtra("videoId"))
    }

    @Test
    fun moreWinnersListsTheBestOfEachQuiz() {
        val home = launch(HomeActivity::class.java)
        home.tap(R.id.rippleMoreWinners)
        // The captured Intent is checked to target QuizResultsActivity before it is launched.
        val screen = launch(QuizResultsActivity::class.java, home.nextStarted()!!.also { it.opens(QuizResultsActivity::class.java) })
        val list = screen.findViewById<ExpandableListView>(R.id.listWinners)
        waitFor { list.expandableListAdapter != null }
        val a = list.expandableListAdapter
        // Maps each group's single text, the quiz name, to the single texts of its children, the
        // winner names, keeping their order.
        val groups = (0 until a.groupCount).associate { g ->
            texts(a.getGroupView(g, false, null, list)).single() to
                (0 until a.getChildrenCount(g)).map { texts(a.getChildView(g, it, false, null, list)).single() }
        }
        // The order of names inside each group is part of what is checked.
        assertEquals(mapOf("General Knowledge" to listOf("Diya Patel", "Aarav Sharma"),
            "Science Quiz" to listOf("Aarav Sharma", "Diya Patel")), groups)
    }

    @Test
    fun advertisementForTheStoredCityShowsAndOpensItsLink() {
        // the home ad now needs the school's city and state in the request
        School.server.data.getJSONArray("ads").getJSONObject(0).put("city", "Pune").put("state", "Maharashtra")
        val home = launch(HomeActivity::class.java)
        // The banner is an ImageView, and both its click listener and its loaded bitmap arrive
        // later.
        val banner = home.findViewById<ImageView>(R.id.relAdvertise)
        // the stand-in's 16 px image replaces the 48 px placeholder
        waitFor { banner.hasOnClickListeners() && (banner.drawable as? BitmapDrawable)?.bitmap?.width == 16 }
        banner.performClick()
        val intent = home.nextStarted()
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("http://www.example.com/books", intent.dataString)
    }

    @Test
    fun advertisementWithoutALinkOpensNothing() = assertNull(tapAdWithoutALink(HomeActivity::class.java))

    @Test
    fun replyWithoutStatusCodeShowsSomethingWentWrong() {
        // An empty object has no statusCode, and Home answers with its failure toast, which ends
        // with a space.
        School.answerEveryCall("{}")
        launch(HomeActivity::class.java)
        waitFor { toast() != null }
        assertEquals("Something went wrong,please try later ", toast())
    }

    @Test
    fun noNetworkShowsUnableToConnect() {
        // Offline, the toast shows straight after launch and the subtitle keeps its initial text.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = launch(HomeActivity::class.java)
        assertEquals("Unable to connect \n Please check internet connection", toast())
        assertEquals("I Am First", home.text(R.id.textToolbarSubTitle))
    }
}
