package com.zalrino.app.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.zalrino.app.user.util.utils.SaveSharedPreference
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import schoolserver.SchoolServer
import java.net.InetSocketAddress

/** The school's server stand-in, shared by every test and reloaded from its data file before each. */
object School {
    /**
     * Started on first use and then kept for the whole run.
     */
    val server: SchoolServer by lazy { SchoolServer().also { it.start() } }

    fun reset() {
        server.reset()
        // Must be set before any Global is made, since Global reads this property when it is
        // constructed.
        System.setProperty("school.api.url", server.baseUrl)
    }

    private var reply = ""
    private val fixed: HttpServer by lazy {
        // Port 0 lets the system pick a free port; the actual port is read back from address.port.
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = reply.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                // The length must be the byte count, not the character count, or non-ASCII replies
                // are cut short.
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    /** Until the next [reset], every call gets [json], e.g. {"statusCode":0} as for a call the server refuses. */
    fun answerEveryCall(json: String) {
        reply = json
        System.setProperty("school.api.url", "http://127.0.0.1:${fixed.address.port}/")
    }
}

val context get() = RuntimeEnvironment.getApplication()

/** Runs the main looper (where Volley delivers replies) until [done] holds, for at most [millis]. */
fun waitFor(millis: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        // Idles first so replies already queued are delivered before the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Fails only once the deadline has passed and done() has still not held.
        assertTrue("condition not met in $millis ms", System.currentTimeMillis() < end)
        // The short sleep lets Volley's network threads make progress between idles.
        Thread.sleep(20)
    }
}

/** Stores the data file's student S1 as the login screen does. */
fun loginAsStudent() = SaveSharedPreference.setStudentDetails(context, "S1", "C1", "Aarav Sharma", "10th A",
    School.server.baseUrl + "images/student1.png")

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(context, cls)): T =
    Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

/** Takes every ad's link away, opens [cls], taps its ad once it is shown and returns what the tap started. */
fun <T : Activity> tapAdWithoutALink(cls: Class<T>): Intent? {
    School.server.data.getJSONArray("ads").let { a -> (0 until a.length()).forEach { a.getJSONObject(it).remove("url") } }
    val screen = launch(cls)
    val ad = screen.findViewById<View>(R.id.relAdvertise)
    waitFor { ad.hasOnClickListeners() }
    // Drains earlier starts so the returned intent is only what the tap caused.
    while (screen.nextStarted() != null) Unit // what the screen starts by itself, e.g. a permission request
    ad.performClick()
    return screen.nextStarted()
}

/** Picks [position] as a user would: one selection event (Robolectric's setSelection(Int) sends a second). */
fun select(spinner: Spinner, position: Int) {
    spinner.setSelection(position, false)
    shadowOf(Looper.getMainLooper()).idle()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Every shown text under [view], in layout order. */
fun texts(view: View): List<String> = when {
    // Hidden subtrees are left out, both INVISIBLE and GONE.
    view.visibility != View.VISIBLE -> emptyList()
    // Blank texts are skipped so empty labels do not show up in the list.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
