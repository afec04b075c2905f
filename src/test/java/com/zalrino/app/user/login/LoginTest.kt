/*
 * Robolectric tests of logging in and out against the school server data, which is reset before
 * each test. A login fills LoginActivity's fields and taps its login layout. The intent's "tag"
 * extra decides where a successful login leads: "HOME" finishes back to home with nothing started,
 * while "QUIZ" starts the quiz. Results are read from SaveSharedPreference, the server's data, the
 * first home option, toasts and the latest dialog. Replies arrive on the main looper, so checks
 * that follow a request wait with waitFor.
 */
package com.zalrino.app.user.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.gallery.images.ViewImageActivity
import com.zalrino.app.user.main.home.HomeActivity
import com.zalrino.app.user.main.home.student_quiz.StudentQuizActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = School.reset()

    /**
     * Scans the toolbar's children for the first ImageButton and clicks it.
     */
    private fun Activity.tapProfileIcon() =
        findViewById<Toolbar>(R.id.toolbar).let { t -> (0 until t.childCount).map { t.getChildAt(it) } }
            .first { it is ImageButton }.performClick()

    /**
     * Creates and binds the holder for position 0 directly. Its first shown text names the option:
     * "Information" before login and "Dashboard" after.
     */
    private fun firstOption(home: Activity): String {
        val strip = home.findViewById<RecyclerView>(R.id.recyclerHomeOptions)
        val adapter = strip.adapter!!
        val holder = adapter.createViewHolder(strip, 0).also { adapter.bindViewHolder(it, 0) }
        return texts(holder.itemView).first()
    }

    /**
     * The given intent is passed in so its "tag" extra reaches LoginActivity. The request is sent
     * asynchronously, so callers must wait for its result.
     */
    private fun logIn(intent: Intent, username: String, password: String): LoginActivity =
        launch(LoginActivity::class.java, intent).apply {
            findViewById<EditText>(R.id.editUsername).setText(username)
            findViewById<EditText>(R.id.editPassword).setText(password)
            findViewById<RippleRelativeLayout>(R.id.rippleLogin).performClick()
        }

    /**
     * Reads the student's record from the server's live data, which login and logout change, for
     * example the token.
     */
    private fun student(id: String) = School.server.data.getJSONArray("students").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("studentId") == id }
    }

    @Test
    fun loginFromHomeStoresTheStudentAndReturnsHome() {
        // The controller is kept so the home screen can be paused, stopped and brought back around
        // the login, as when another screen covers it.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        assertEquals("Information", firstOption(home))
        home.tapProfileIcon()
        val intent = home.nextStarted()!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals("HOME", intent.getStringExtra("tag"))
        controller.pause().stop()

        val login = logIn(intent, "student1", "pass123")
        // A successful login finishes the screen, and with the HOME tag nothing new is started.
        waitFor { login.isFinishing }
        assertNull(login.nextStarted())
        assertEquals("S1", SaveSharedPreference.getStudentId(context))
        assertEquals("C1", SaveSharedPreference.getClassId(context))
        assertEquals("Aarav Sharma", SaveSharedPreference.getStudentName(context))
        assertEquals("10th A", SaveSharedPreference.getStudentClass(context))
        assertEquals(School.server.baseUrl + "images/student1.png", SaveSharedPreference.getStudentPic(context))

        // Once home comes back, its first option shows that it has picked up the stored login.
        controller.restart().start().resume()
        assertEquals("Dashboard", firstOption(home))
    }

    @Test
    fun wrongPasswordShowsTheToastAndStoresNothing() {
        val login = logIn(Intent(), "student1", "wrong")
        waitFor { toast() != null }
        assertEquals("Incorrect Username or Password", toast())
        // Nothing was stored, so the id still reads as empty.
        assertEquals("", SaveSharedPreference.getStudentId(context))
        assertFalse(login.isFinishing)
    }

    @Test
    fun emptyFieldsShowErrorsAndSendNothing() {
        // A username of only spaces counts as empty, so the username error is set and no request
        // is sent.
        val login = logIn(Intent(), "  ", "pass123")
        assertEquals("Enter Username", login.findViewById<EditText>(R.id.editUsername).error.toString())
        // Second case: the username is filled and the password is empty.
        login.findViewById<EditText>(R.id.editUsername).setText("student1")
        login.findViewById<EditText>(R.id.editPassword).setText("")
        login.findViewById<RippleRelativeLayout>(R.id.rippleLogin).performClick()
        assertEquals("Enter Password", login.findViewById<EditText>(R.id.editPassword).error.toString())
        // The loader shows only when a request goes out.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun loginFromStartQuizOpensTheQuiz() {
        val home = launch(HomeActivity::class.java)
        home.findViewById<RippleRelativeLayout>(R.id.rippleStartQuiz).performClick()
        val intent = home.nextStarted()!!
        assertEquals("QUIZ", intent.getStringExtra("tag"))

        // The QUIZ tag from the start-quiz tap makes a successful login start StudentQuizActivity
        // instead of simply finishing.
        val login = logIn(intent, "student1", "pass123")
        waitFor { login.isFinishing }
        assertEquals(StudentQuizActivity::class.java.name, login.nextStarted()!!.component!!.className)
    }

    @Test
    fun profileDialogHomeFeedTokenAndLogout() {
        // Stores the student directly, without going through the login screen.
        loginAsStudent()
        val home = launch(HomeActivity::class.java)
        home.tapProfileIcon()
        val profile = ShadowDialog.getLatestDialog()
        assertEquals("Aarav Sharma", profile.findViewById<TextView>(R.id.textStudName).text.toString())
        assertEquals("10th A", profile.findViewById<TextView>(R.id.textStudClass).text.toString())
        // Tapping the profile picture opens the image viewer with the picture's URL and the
        // student's name in the "type" extra.
        profile.findViewById<View>(R.id.imageStudProfile).performClick()
        val image = home.nextStarted()!!
        assertEquals(ViewImageActivity::class.java.name, image.component!!.className)
        assertEquals(School.server.baseUrl + "images/student1.png", image.getStringExtra("url"))
        assertEquals("Aarav Sharma", image.getStringExtra("type"))

        // The home feed load sends the student's token.
        waitFor { student("S1").getString("token") == FirebaseInstanceId.getInstance().token }
        // Logout first closes the profile dialog and asks for confirmation in an AlertDialog. The
        // logout request goes out only from the positive button.
        profile.findViewById<RippleRelativeLayout>(R.id.rippleLogout).performClick()
        assertFalse(profile.isShowing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast appears only once the server has replied. After it, every stored detail is
        // empty and the server's token for the student is cleared.
        waitFor { toast() == "Student Logout Successfully" }
        assertEquals("", SaveSharedPreference.getStudentId(context))
        assertEquals("", SaveSharedPreference.getClassId(context))
        assertEquals("", SaveSharedPreference.getStudentName(context))
        assertEquals("", student("S1").getString("token"))
        // Home falls back to its logged-out options without being restarted.
        assertEquals("Information", firstOption(home))
    }
}
