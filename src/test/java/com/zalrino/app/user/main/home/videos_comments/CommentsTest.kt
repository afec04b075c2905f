/*
 * Tests the comments screen for video "V1" against the reset School server data with a student
 * logged in. comments waits for the list adapter and flattens the texts of every row. The tests
 * check that the send icon appears only while the edit box holds text, and that posting finishes
 * the screen with a toast. Reopening the screen must then list the new comment last.
 */
package com.zalrino.app.user.main.home.videos_comments

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    @Before
    fun setUp() = School.reset()

    /** The shown texts of every comment row, once the list has loaded. */
    private fun comments(screen: CommentsActivity): List<String> {
        val list = screen.findViewById<ListView>(R.id.listComments)
        waitFor { list.adapter != null }
        // Each row adds its texts in order (name, time, comment), so two rows give six strings.
        return (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
    }

    @Test
    fun commentsAreListedAndANewOneIsAdded() {
        loginAsStudent()
        val screen = launch(CommentsActivity::class.java, Intent().putExtra("videoId", "V1"))
        assertEquals(listOf("Diya Patel", "03:45 PM", "Great show!", "Aarav Sharma", "02:10 PM", "The dance was the best part."),
            comments(screen))

        val edit = screen.findViewById<EditText>(R.id.editComment)
        val send = screen.findViewById<View>(R.id.imageSubmitComment)
        assertEquals(View.GONE, send.visibility)
        edit.setText("Well done")
        assertEquals(View.VISIBLE, send.visibility)
        // Deleting the last character leaves "Well don"; the icon stays visible while any text
        // remains.
        edit.text.delete(8, 9)
        assertEquals(View.VISIBLE, send.visibility)
        edit.setText("")
        assertEquals(View.GONE, send.visibility)
        edit.setText("Well done")
        send.performClick()
        waitFor { screen.isFinishing }
        assertEquals("Comment added", toast())

        val again = launch(CommentsActivity::class.java, Intent().putExtra("videoId", "V1"))
        // The last three strings are the newest row's name, time and text; index 1, the time, is
        // dropped because it depends on the clock.
        assertEquals(listOf("Aarav Sharma", "Well done"), comments(again).takeLast(3).filterIndexed { i, _ -> i != 1 })
    }
}
