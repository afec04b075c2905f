/*
 * Checks the About Us screen against the fixture school: its text, the team list, the social link
 * buttons and the enquiry call button. The screen loads its data through a chain of requests, and
 * the aboutUs helper waits for youtubeLink before any assertion runs. Link buttons start
 * ACTION_VIEW intents, while a blank or absent link gives a toast instead. The call button first
 * asks for CALL_PHONE and then dials only a number the screen accepts as full.
 */
package com.zalrino.app.user.main.about_us

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.text
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    @Before
    fun setUp() = School.reset()

    /** Launches About Us and waits for the last step of its request chain, the social links. */
    private fun aboutUs() = launch(AboutUsActivity::class.java).also { a -> waitFor { a.youtubeLink.isNotEmpty() } }

    private fun tap(a: AboutUsActivity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun aboutUsShowsTeamAndTextAndOpensALink() {
        val about = aboutUs()
        assertEquals("Green Valley Public School was founded in 1995. It teaches classes 1 to 12 with a focus on science, sports and the arts.",
            about.text(R.id.textAboutUs))
        val team = about.findViewById<RecyclerView>(R.id.recyclerOurTeamMember)
        // The RecyclerView creates no children until it is measured and laid out. A width of
        // exactly 1080 and a height of at most 600 leave room for the first two rows checked
        // below.
        team.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        team.layout(0, 0, 1080, team.measuredHeight)
        // The adapter holds three members, but only the first two children are checked.
        assertEquals(3, team.adapter!!.itemCount)
        assertEquals(listOf("Meera Joshi", "Principal"), texts(team.getChildAt(0)))
        assertEquals(listOf("Rahul Deshmukh", "Vice Principal"), texts(team.getChildAt(1)))

        tap(about, R.id.layoutFacebook)
        val view = about.nextStarted()!!
        // The Facebook button opens its link with ACTION_VIEW, and the Instagram one is then
        // checked only by its data.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://www.example.com/greenvalley", view.dataString)
        tap(about, R.id.layoutInstagram)
        assertEquals("https://www.example.com/greenvalley.photos", about.nextStarted()!!.dataString)
    }

    @Test
    fun aLinkTheSchoolHasNotSetShowsNoLinkAdded() {
        // With youtubeLink removed, the aboutUs helper's wait would never end, so this test waits
        // on facebookLink instead.
        School.server.data.getJSONObject("school").getJSONObject("social").remove("youtubeLink")
        val about = launch(AboutUsActivity::class.java)
        waitFor { about.facebookLink.isNotEmpty() }
        tap(about, R.id.layoutGooglePlus) // stored as ""
        assertEquals("No link added", toast())
        tap(about, R.id.layoutYoutube) // absent
        assertEquals("No link added", toast())
        assertNull(about.nextStarted())
    }

    @Test
    fun aRefusedCallClosesTheLoaderWithAMessage() {
        School.answerEveryCall("{\"statusCode\":0}")
        val about = launch(AboutUsActivity::class.java)
        waitFor { toast() != null }
        assertEquals("Something went wrong,please try later", toast())
        // tp is this screen's loader, and it must be closed once the failure toast shows.
        assertFalse(about.tp.isShowing)
    }

    @Test
    fun callButtonDialsOnceGrantedAndOnlyAFullNumber() {
        val about = aboutUs()
        tap(about, R.id.rippleEnquiryCallBtn) // asks for the permission instead of calling
        // Without the permission, the recorded Intent is the system permission request rather than
        // a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", about.nextStarted()!!.action)
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE)
        tap(about, R.id.rippleEnquiryCallBtn)
        val call = about.nextStarted()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dialled number is the school's phone field under the tel: scheme.
        assertEquals("tel:02025431234", call.dataString)

        // A five-digit phone counts as incomplete. A fresh aboutUs launch fetches the edited data,
        // and the tap then gives a toast and starts nothing.
        School.server.data.getJSONObject("school").put("phone", "12345")
        val short = aboutUs()
        tap(short, R.id.rippleEnquiryCallBtn)
        assertEquals("Not Added Contact No", toast())
        assertNull(short.nextStarted())
    }
}
