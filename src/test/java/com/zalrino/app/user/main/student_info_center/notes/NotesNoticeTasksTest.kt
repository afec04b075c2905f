/*
 * Tests the notes, notice and tasks screens with reset School data and a student logged in.
 * subject picks a spinner entry and returns the list's row texts; open taps a row and returns the
 * latest dialog; download taps the dialog's download icon and lists the URLs enqueued with the
 * shadow DownloadManager, while saved reads the last request's title and file name. Each screen
 * must list its items, open a detail dialog, enqueue a file download or toast when there is none,
 * and hide its loader on a refused call.
 */
package com.zalrino.app.user.main.student_info_center.notes

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.notice.NoticeActivity
import com.zalrino.app.user.main.student_info_center.task.TasksActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.context
import com.zalrino.app.user.tapAdWithoutALink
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesNoticeTasksTest {
    @Before
    fun setUp() {
        School.reset()
        loginAsStudent()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Picks subject [i] once the subjects have arrived; returns the list's row texts. setSelection(i, false)
     * reports the pick once, as a device does (Robolectric's setSelection(i) reports it twice).
     */
    private fun subject(a: Activity, list: Int, i: Int): List<String> {
        val spinner = a.findViewById<Spinner>(R.id.spinnerSelectSubject)
        waitFor { spinner.adapter != null }
        spinner.setSelection(i, false)
        idle()
        return rows(a.findViewById(list))
    }

    /**
     * A list with no adapter yet gives no rows.
     */
    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).flatMap { texts(list.adapter.getView(it, null, list)) }

    /** Taps row [i] and returns the dialog it opens. */
    private fun open(list: ListView, i: Int): Dialog {
        // The row's view is passed so the list's item click listener receives the same position
        // and id.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the dialog's download icon; returns the URLs of all downloads enqueued so far. */
    private fun download(a: Activity, d: Dialog): List<String> {
        d.findViewById<View>(R.id.imageHead).performClick()
        idle()
        val dm = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Request ids are read from 0 upward, so the result covers every download enqueued on this
        // screen.
        return (0 until dm.requestCount).map { shadowOf(dm.getRequest(it.toLong())).uri.toString() }
    }

    /** The latest download's title and its file's path under Downloads. */
    private fun saved(a: Activity) = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).let {
        val r = shadowOf(it.getRequest(it.requestCount - 1L))
        // The request's title and the part of its destination path after the Downloads folder.
        listOf(r.title.toString(), r.destination.path!!.substringAfter("/${Environment.DIRECTORY_DOWNLOADS}/"))
    }

    @Test
    fun notesListPerSubjectAndDownload() {
        val notes = launch(NotesActivity::class.java)
        val spinner = notes.findViewById<Spinner>(R.id.spinnerSelectSubject)
        waitFor { spinner.adapter != null }
        // The first entry is a placeholder, followed by the subjects from the server.
        assertEquals(listOf("Please Select Subject", "Mathematics", "Science"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // With the placeholder selected on load, the screen asks for a subject.
        assertEquals("Select a subject", toast())
        assertEquals(listOf("Arithmetic progression", "Quadratic equations"), subject(notes, R.id.listNotes, 1))

        val list = notes.findViewById<ListView>(R.id.listNotes)
        val dialog = open(list, 1)
        assertEquals("Quadratic equations", dialog.text(R.id.textTaskTitle))
        // The file URL is the server's base URL joined with the note's file path.
        assertEquals(listOf(School.server.baseUrl + "files/quadratic_equations.pdf"), download(notes, dialog))
        // The download's title and its saved file name are both the file's name.
        assertEquals(listOf("quadratic_equations.pdf", "quadratic_equations.pdf"), saved(notes))
        assertEquals("Downloading Notes File...", toast())
        // Starting the download closes the dialog.
        assertFalse(dialog.isShowing)

        // A note without a file
        val empty = open(list, 0)
        // The count stays at 1: a note without a file enqueues nothing and only toasts.
        assertEquals(1, download(notes, empty).size)
        assertEquals("No file added", toast())

        // The ad is the notes page's
        val ad = notes.findViewById<View>(R.id.relAdvertise)
        waitFor { ad.hasOnClickListeners() }
        ad.performClick()
        assertEquals("http://www.example.com/notebooks", notes.nextStarted()!!.dataString)

        // Selecting the placeholder again empties the list and repeats the toast.
        assertEquals(emptyList<String>(), subject(notes, R.id.listNotes, 0))
        assertEquals("Select a subject", toast())
    }

    @Test
    fun noticesNewestFirstWithDialogAndDownload() {
        val notice = launch(NoticeActivity::class.java)
        val list = notice.findViewById<ListView>(R.id.listNotice)
        waitFor { list.adapter != null }
        // Notices are listed newest first.
        assertEquals(listOf("Please submit the library book by Friday", "Parent-teacher meeting on 16 March",
            "School closed on 25 March for Holi"), rows(list))

        val dialog = open(list, 1)
        assertEquals("Parent-teacher meeting on 16 March", dialog.text(R.id.textNoticeTitle))
        // The publish date is shown as dd-MM-yyyy.
        assertEquals("05-03-2024", dialog.text(R.id.textNoticePublishDate))
        assertEquals(listOf(School.server.baseUrl + "files/ptm_circular.pdf"), download(notice, dialog))
        assertEquals(listOf("ptm_circular.pdf", "ptm_circular.pdf"), saved(notice))
        assertEquals("Downloading Notice File...", toast())

        // The third notice has no file, so the request count stays at 1.
        assertEquals(1, download(notice, open(list, 2)).size)
        assertEquals("No file added", toast())
    }

    @Test
    fun tasksListPerSubjectWithDatesAndDownload() {
        val tasks = launch(TasksActivity::class.java)
        // Task titles appear in capitals in the list.
        assertEquals(listOf("GEOMETRY PRACTICE", "ALGEBRA WORKSHEET"), subject(tasks, R.id.listTaskTest, 1))

        val list = tasks.findViewById<ListView>(R.id.listTaskTest)
        val dialog = open(list, 1)
        // The dialog shows the title as stored, dates as dd-MM-yyyy and times as hh:mm:ss with AM
        // or PM.
        assertEquals(listOf("Algebra worksheet", "Solve questions 1 to 20.", "06-03-2024", "12:45:00 PM", "10-03-2030", "06:00:00 PM"),
            listOf(R.id.textTaskTitle, R.id.textTaskDesc, R.id.textTaskPublishedDate, R.id.textTaskPublishedTime,
                R.id.textTaskSubmissionDate, R.id.textTaskSubmissionTime).map { dialog.text(it) })
        assertEquals(listOf(School.server.baseUrl + "files/algebra_worksheet.pdf"), download(tasks, dialog))
        assertEquals(listOf("algebra_worksheet.pdf", "algebra_worksheet.pdf"), saved(tasks))
        assertEquals("Downloading Task File...", toast())

        // The second subject holds one task, which has no file.
        assertEquals(listOf("LAB REPORT"), subject(tasks, R.id.listTaskTest, 2))
        assertEquals(1, download(tasks, open(list, 0)).size)
        assertEquals("No file added", toast())
    }

    @Test
    fun otherStatusCodeHidesLoader() {
        School.answerEveryCall("{\"statusCode\":0}")
        val notice = launch(NoticeActivity::class.java)
        // The notice screen's loader is pd; the notes and tasks screens use tp.
        waitFor { !notice.pd.isShowing }
        assertEquals("Something went wrong,please try later", toast())
        val notes = launch(NotesActivity::class.java)
        waitFor { !notes.tp.isShowing }
        val tasks = launch(TasksActivity::class.java)
        waitFor { !tasks.tp.isShowing }
    }

    @Test
    fun downloadFinishedElsewhereIsIgnored() {
        listOf(NoticeActivity::class.java, NotesActivity::class.java, TasksActivity::class.java).forEach { launch(it) }
        // A completion broadcast without a download id must not make any of the three open screens
        // toast that a download finished.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertFalse(ShadowToast.showedToast("Notes File Downloaded") || ShadowToast.showedToast("Task Downloaded"))
    }

    @Test
    fun adWithoutALinkOpensNothing() {
        for (cls in listOf(NotesActivity::class.java, TasksActivity::class.java)) assertNull(tapAdWithoutALink(cls))
    }
}
