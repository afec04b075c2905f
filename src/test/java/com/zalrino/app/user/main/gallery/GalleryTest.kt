/*
 * Checks the gallery screen, a ViewPager with Images and Videos tabs and an ad banner. The pages
 * helper reaches both fragments through the pager's adapter, and grid waits for a tab's adapter
 * and then measures and lays out its RecyclerView so children exist. Tests follow taps from the
 * grids into ViewImageActivity and PlayVideoActivity by launching the captured Intent. They also
 * check that the activity's and both fragments' loaders close on a refused call, and that the
 * grids return after their fragments are detached and attached again.
 */
package com.zalrino.app.user.main.gallery

import android.content.Intent
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.main.gallery.images.GalleryImageFragment
import com.zalrino.app.user.main.gallery.images.ViewImageActivity
import com.zalrino.app.user.main.gallery.videos.GalleryVideosFragment
import com.zalrino.app.user.main.gallery.videos.PlayVideoActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @Before
    fun setUp() = School.reset()

    /**
     * A getter, so each read gets the server's base URL as it is after the reset.
     */
    private val base get() = School.server.baseUrl

    /**
     * Tests call getItem on this adapter and use the result's view, so they rely on it returning
     * the fragment the pager shows.
     */
    private fun pages(gallery: GalleryTabActivity) = gallery.findViewById<ViewPager>(R.id.viewpager).adapter as GalleryTabActivity.ViewPagerAdapter

    /** The grid of tab [tab], once loaded, laid out on a phone-sized area. */
    private fun grid(gallery: GalleryTabActivity, tab: Int): RecyclerView {
        val grid = pages(gallery).getItem(tab).view!!.findViewById<RecyclerView>(R.id.list)
        // A tab's adapter is set only once its own request returns.
        waitFor { grid.adapter != null }
        // An exact 1080 by 1600 area gives room for every item, so childCount equals the item
        // count.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1600)
        return grid
    }

    @Test
    fun galleryListsImagesAndVideosInTabsWithItsAd() {
        val gallery = launch(GalleryTabActivity::class.java)
        val images = grid(gallery, 0)
        val tabs = gallery.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Images", "Videos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, images.childCount)
        // The first and third children share a top, so three items fit on one line.
        assertEquals(images.getChildAt(0).top, images.getChildAt(2).top) // three columns
        // The Videos tab is laid out the same way and holds two videos.
        assertEquals(2, grid(gallery, 1).childCount)

        val ad = gallery.findViewById<View>(R.id.relAdvertise)
        // The banner gets its click listener only after the ad has loaded, so the click waits for
        // that.
        waitFor { ad.hasOnClickListeners() }
        ad.performClick()
        val link = gallery.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://www.example.com/cameras", link.dataString)
    }

    @Test
    fun tappingAnImageOpensItFullScreen() {
        val gallery = launch(GalleryTabActivity::class.java)
        // Tapping the second image must start the full-screen view with that image's URL in the
        // url extra.
        grid(gallery, 0).getChildAt(1).performClick()
        val open = gallery.nextStarted()!!
        assertEquals(ViewImageActivity::class.java.name, open.component!!.className)
        assertEquals(base + "images/gallery2.png", open.getStringExtra("url"))

        val full = launch(ViewImageActivity::class.java, open)
        assertEquals("Gallery", full.text(R.id.textImageTitle))
        // The image view's transitionName is also set to the URL.
        assertEquals(base + "images/gallery2.png", full.findViewById<View>(R.id.imageView).transitionName)
    }

    @Test
    fun tappingAVideoPlaysIt() {
        val gallery = launch(GalleryTabActivity::class.java)
        val videos = grid(gallery, 1)
        val cell = videos.getChildAt(1)
        // The tap is a down and an up touch event, 50 ms apart, dispatched to the grid at the
        // centre of the second cell.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val t = SystemClock.uptimeMillis()
        videos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        videos.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        val play = gallery.nextStarted()!!
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(base + "media/sports_day.mp4", play.getStringExtra("videoUrl"))

        val player = launch(PlayVideoActivity::class.java, play)
        // Playback is checked through the URI recorded by the VideoView shadow.
        assertEquals(base + "media/sports_day.mp4", shadowOf(player.findViewById<VideoView>(R.id.simpleVideoView)).videoURIString)
    }

    @Test
    fun refusedCallsTakeTheLoadersDown() {
        School.answerEveryCall("{\"statusCode\":0}")
        val gallery = launch(GalleryTabActivity::class.java)
        val images = pages(gallery).getItem(0) as GalleryImageFragment
        val videos = pages(gallery).getItem(1) as GalleryVideosFragment
        // All three loaders must close: the activity's tp and each fragment's dialog.
        waitFor { !gallery.tp.isShowing && !images.dialog.isShowing && !videos.dialog.isShowing }
        assertEquals("Something went wrong,please try later", toast())
    }

    @Test
    fun adWithoutALinkOpensNothing() = assertNull(tapAdWithoutALink(GalleryTabActivity::class.java))

    @Test
    fun tabsRebuiltWithTheirListsShowTheGridsAgain() {
        val gallery = launch(GalleryTabActivity::class.java)
        grid(gallery, 0)
        grid(gallery, 1)
        val fm = gallery.supportFragmentManager
        (0..1).map { pages(gallery).getItem(it) }.forEach { f ->
            fm.beginTransaction().detach(f).commitNow()
            fm.beginTransaction().attach(f).commitNow()
        }
        // The rebuilt grids must show the same three images and two videos as before.
        assertEquals(3, grid(gallery, 0).childCount)
        assertEquals(2, grid(gallery, 1).childCount)
    }
}
