/*
 * Drives the splash screen into HomeActivity and checks what Home shows with data from the fixture
 * server. The Intent that the splash starts is captured with nextStarted and passed to a second
 * launch of HomeActivity, because the test runs each screen itself. Three cases are covered: a
 * guest, a stored student whose unread count is fetched and shown on the bell, and a student with
 * no network.
 */
package com.zalrino.app.user.main

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.home.HomeActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.text
import com.zalrino.app.user.toast
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = School.reset()

    @Test
    fun splashLeadsToHomeWithTheSchoolsData() {
        val splash = launch(SplashActivity::class.java)
        var next: android.content.Intent? = null
        // The splash hands over only after a delay, so this waits up to 10000 ms for the next
        // Intent.
        waitFor(10000) { next = splash.nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)

        val home = launch(HomeActivity::class.java, next!!)
        waitFor { home.text(R.id.textNewsTitle).isNotEmpty() }
        assertEquals("Green Valley Public School", home.text(R.id.textToolbarSubTitle))
        assertEquals("Admissions open for 2030", home.text(R.id.textNewsTitle))
        val winners = home.findViewById<ListView>(R.id.listQuizWinners)
        // There are two winners. The row at position 1 carries the quiz title in textQuizDate and
        // the winner's name in textQuizNo.
        assertEquals(2, winners.adapter.count)
        val row = winners.adapter.getView(1, null, winners)
        assertEquals("Science Quiz", row.findViewById<TextView>(R.id.textQuizDate).text.toString())
        assertEquals("Aarav Sharma", row.findViewById<TextView>(R.id.textQuizNo).text.toString())
    }

    @Test
    fun storedStudentsUnreadCountShowsOnTheBell() {
        loginAsStudent()
        val splash = launch(SplashActivity::class.java)
        var next: Intent? = null
        // nextStarted is polled on every pass, and the elvis keeps the first Intent it sees so a
        // later poll can't drop it. The wait also lasts until the stored unread count reaches 3.
        waitFor(10000) { next = next ?: splash.nextStarted(); next != null && SaveSharedPreference.getNotificationCount(context) == 3 }
        val home = launch(HomeActivity::class.java, next!!)
        val badge = home.findViewById<TextView>(R.id.badge_notification)
        // Home reads the stored count into the badge, so the badge must be visible and show the
        // same number.
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())
        // The bell leads to the notification list.
        home.findViewById<View>(R.id.btn_menu_noti).performClick()
        assertEquals(NotificationActivity::class.java.name, home.nextStarted()!!.component!!.className)
    }

    @Test
    fun offlineStudentGetsAToastAndHomeStillOpens() {
        loginAsStudent()
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = launch(SplashActivity::class.java)
        var next: Intent? = null
        // Even offline the splash moves on to Home, so the wait needs both the Intent and the
        // toast.
        waitFor(10000) { next = next ?: splash.nextStarted(); next != null && toast() != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        assertEquals("Unable to connect \n Please check internet connection", toast())
    }
}
