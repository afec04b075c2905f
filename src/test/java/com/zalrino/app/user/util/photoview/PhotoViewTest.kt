/*
 * Robolectric tests for PhotoView's gestures on a 100x50 bitmap in a 200x200 view. Multi-pointer
 * events are built by hand on a private clock. Every display rect the view reports through its
 * matrix listener is recorded, and the assertions read the last one. The tests check the pinch and
 * double-tap zoom rects, where a single tap lands as fractions of the image, and fling speed.
 */
package com.zalrino.app.user.util.photoview

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhotoViewTest {
    private lateinit var photo: PhotoView
    /**
     * Each matrix report is copied into a new RectF, and the last one is the current display rect.
     */
    private val rects = ArrayList<RectF>()
    /**
     * The event clock: each event moves it forward, so the gaps between events decide what counts
     * as a double tap or a fling.
     */
    private var time = 1000L

    @Before
    fun setUp() {
        School.reset()
        // A 100x50 image in a 200x200 view: fitted at 2x, it covers (0,50)-(200,150)
        photo = PhotoView(context)
        photo.setImageDrawable(BitmapDrawable(context.resources, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)))
        photo.layout(0, 0, 200, 200)
        photo.setOnMatrixChangeListener { rects.add(RectF(it)) }
    }

    /** Sends one event with a pointer at each of [xy] (x, y pairs), [ms] after the previous one. */
    private fun touch(action: Int, vararg xy: Float, ms: Long = 20) {
        time += ms
        // One pointer per x, y pair, with ids 0, 1 and so on.
        val n = xy.size / 2
        val props = Array(n) { PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        // Every event shares down time 1000, and only the event time moves.
        photo.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun tap(x: Float, y: Float, ms: Long = 20) {
        touch(MotionEvent.ACTION_DOWN, x, y, ms = ms)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    @Test
    fun pinchOrDoubleTapZoomsAndReportsTheMatrix() {
        touch(MotionEvent.ACTION_DOWN, 70f, 100f)
        // The pointer index 1 in the action bits marks the second finger as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70f, 100f, 130f, 100f)
        touch(MotionEvent.ACTION_MOVE, 0f, 100f, 200f, 100f)   // span 200: the pinch starts
        touch(MotionEvent.ACTION_MOVE, -50f, 100f, 250f, 100f) // span 300: 1.5x about the centre
        assertEquals(RectF(-50f, 25f, 250f, 175f), rects.last())
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50f, 100f, 250f, 100f)
        touch(MotionEvent.ACTION_UP, -50f, 100f)

        // The 1000 ms gap keeps the first tap apart from the earlier gesture, and the second tap
        // 100 ms later makes a double tap.
        tap(100f, 100f, ms = 1000)
        tap(100f, 100f, ms = 100) // double tap on a zoomed image: back to the fit
        assertEquals(RectF(0f, 50f, 200f, 150f), rects.last())
        tap(100f, 100f, ms = 1000)
        tap(100f, 100f, ms = 100) // and on a fitted one: 3x
        // 3x the fit is 600x300 about the centre (100,100), which spans -200 to 400 by -50 to 250.
        assertEquals(RectF(-200f, -50f, 400f, 250f), rects.last())
    }

    @Test
    fun tapOnTheImageReportsWhereAndAFlingIsReported() {
        val taps = ArrayList<List<Float>>()
        photo.setOnPhotoTapListener { _, x, y -> taps.add(listOf(x, y)) }
        var fling = 0f
        photo.setOnSingleFlingListener { _, _, vx, _ -> fling = vx; true }

        // The image spans x 0 to 200 and y 50 to 150, so (50,75) is 50/200 = 0.25 across and
        // 25/100 = 0.25 down.
        tap(50f, 75f)
        // Advancing the clock past the double-tap wait lets the single tap be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // no second tap follows
        tap(50f, 20f, ms = 1000) // above the image
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(listOf(0.25f, 0.25f)), taps)

        // The finger moves 60 px every 10 ms, about 6000 px/s, well above the 1000 the assertion
        // needs.
        touch(MotionEvent.ACTION_DOWN, 20f, 100f, ms = 1000)
        touch(MotionEvent.ACTION_MOVE, 80f, 100f, ms = 10)
        touch(MotionEvent.ACTION_MOVE, 140f, 100f, ms = 10)
        touch(MotionEvent.ACTION_UP, 180f, 100f, ms = 10)
        assertTrue("fling speed $fling", fling > 1000f)
    }
}
