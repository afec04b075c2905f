package com.zalrino.app.user

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.zalrino.app.user.main.SplashActivity
import com.zalrino.app.user.main.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app under Robolectric against the server stand-in, from the
 * launcher's splash screen to the home screen, prints what the home screen shows and saves its picture
 * as target/home.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        School.reset()
        println("School server stand-in at ${School.server.baseUrl}")
        val splash = launch(SplashActivity::class.java)
        var next: android.content.Intent? = null
        // The splash gets 10 s here instead of the default 8 s before it must have started the
        // next screen.
        waitFor(10000) { next = splash.nextStarted(); next != null }
        // The splash's own intent is reused so any extras it carries reach HomeActivity.
        val home = launch(HomeActivity::class.java, next!!)
        waitFor { home.text(R.id.textNewsTitle).isNotEmpty() }
        // Images arrive on the main looper, some after a short delay: let the clock run for a while.
        repeat(30) {
            // idleFor advances the looper clock so delayed posts run, 3 s in total. The sleep
            // gives network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        println("Home screen shows:")
        texts(home.window.decorView).forEach { println("  $it") }
        val root = home.window.decorView
        // setup() has laid out the decor view, so its size follows the qualifiers: 411x891 dp at
        // xxhdpi (3x) is 1233x2673 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }
}
