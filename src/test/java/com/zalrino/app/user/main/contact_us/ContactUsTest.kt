/*
 * Checks the Contact Us screen. Address, website and phone come from the fixture school, and the
 * map fragment shows the school's name in terrain mode. The directions button passes the school's
 * lat and lan to the Google Maps app. The contactUs helper waits for the phone text, which signals
 * that the reply has been applied. Other cases cover missing coordinates, negative coordinates and
 * a refused call.
 */
package com.zalrino.app.user.main.contact_us

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.zalrino.app.user.R
import com.zalrino.app.user.School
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
class ContactUsTest {
    @Before
    fun setUp() = School.reset()

    private fun contactUs() = launch(ContactUsActivity::class.java).also { a -> waitFor { a.text(R.id.textPhone) == "02025431234" } }

    @Test
    fun contactUsShowsTheSchoolOnTheMapAndGivesDirections() {
        val contact = contactUs()
        assertEquals("12 Hill Road, Kothrud, Pune 411038", contact.text(R.id.textAddress))
        assertEquals("www.greenvalley.example.com", contact.text(R.id.textWebsite))
        val map = contact.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The school name is the only text found inside the map fragment's view.
        assertEquals(listOf("Green Valley Public School"), texts(map.view!!))
        var type = 0
        // getMapAsync delivers on the main looper, so the looper is idled before the captured type
        // is read.
        map.getMapAsync { type = it.mapType }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, type)

        contact.findViewById<View>(R.id.rippleGetLocation).performClick()
        val maps = contact.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The destination is lat then lan, followed by the school name in parentheses.
        assertEquals("http://maps.google.com/maps?daddr=18.5074,73.8077 (Green Valley Public School)", maps.dataString)
        // Setting the package sends the Intent only to the Maps app.
        assertEquals("com.google.android.apps.maps", maps.`package`)
    }

    @Test
    fun schoolWithoutLocationShowsNoLocationAvailable() {
        // Both coordinates are removed, so the button must give a toast and start nothing.
        School.server.data.getJSONObject("school").apply { remove("lat"); remove("lan") }
        val contact = contactUs()
        contact.findViewById<View>(R.id.rippleGetLocation).performClick()
        assertEquals("No Location Available", toast())
        assertNull(contact.nextStarted())
    }

    @Test
    fun aSchoolSouthAndWestStillGetsDirections() {
        // Negative values keep their minus signs in the daddr pair, as the next assertion shows.
        School.server.data.getJSONObject("school").apply { put("lat", -23.5505); put("lan", -46.6333) }
        val contact = contactUs()
        contact.findViewById<View>(R.id.rippleGetLocation).performClick()
        assertEquals("http://maps.google.com/maps?daddr=-23.5505,-46.6333 (Green Valley Public School)", contact.nextStarted()!!.dataString)
    }

    @Test
    fun aRefusedCallClosesTheLoaderWithAMessage() {
        School.answerEveryCall("{\"statusCode\":0}")
        val contact = launch(ContactUsActivity::class.java)
        waitFor { toast() != null }
        // This screen's failure message ends with a space, unlike most other screens here.
        assertEquals("Something went wrong,please try later ", toast())
        assertFalse(contact.tp.isShowing)
    }
}
