/*
 * Robolectric tests for the score, fees and books screens, each starting from a reset School and a
 * student login. The score flow goes from a subject spinner to that subject's exams to a
 * StudentScoreActivity. The tests follow the intent that the exam row starts and relaunch it to
 * read the score table. Some tests edit School.server.data before launching, to cover subjects
 * without exams, exams without marks, repeated titles and books without a cover. Others make every
 * call fail and check the toast. The fees tests read the summary texts under both the default and
 * a German locale.
 */
package com.zalrino.app.user.main.student_info_center.score

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TableLayout
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.select
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.student_info_center.books_stationary.BooksStationaryActivity
import com.zalrino.app.user.main.student_info_center.fees.FeesActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ScoreFeesBooksTest {
    @Before
    fun setUp() {
        School.reset()
        loginAsStudent()
    }

    @Test
    fun scoreListsSubjectsThenExamsThenTheExamsScoreTable() {
        // The subject spinner starts with a prompt. Index 2 is Science, whose exams load into the
        // exam list.
        val score = launch(ScoreActivity::class.java)
        val spinner = score.findViewById<Spinner>(R.id.spinnerSelectSubject)
        val exams = score.findViewById<ListView>(R.id.listViewExam)
        waitFor { spinner.adapter != null }
        assertEquals(listOf("Please Select Subject", "Mathematics", "Science", "English"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })

        select(spinner, 2)
        waitFor { exams.adapter != null }
        // The exam adapter's items are the exam titles themselves.
        assertEquals(listOf("Science Final Exam", "Science Unit Test"), (0 until exams.adapter.count).map { exams.adapter.getItem(it) })
        exams.performItemClick(exams.adapter.getView(1, null, exams), 1, 1L)
        // Clicking the second exam starts the score table with the student's and that exam's ids.
        val open = score.nextStarted()!!
        assertEquals(StudentScoreActivity::class.java.name, open.component!!.className)
        assertEquals("S1", open.getStringExtra("studentId"))
        assertEquals("E3", open.getStringExtra("examId"))

        // Relaunching with the captured intent passes the same extras to the table screen.
        val table = launch(StudentScoreActivity::class.java, open)
        // The card shows once marks arrive, and the empty text stays gone.
        waitFor { table.findViewById<View>(R.id.cardScore).visibility == View.VISIBLE }
        assertEquals(View.GONE, table.findViewById<View>(R.id.textEmpty).visibility)
        val rows = table.findViewById<TableLayout>(R.id.tableViewExamScore)
        // The first row is the header, and each later row holds one part of the subject with its
        // maximum and obtained marks.
        assertEquals(listOf(listOf("Subject", "Maximum Marks", "Obtained Marks"), listOf("Science Theory", "40", "31"),
            listOf("Science Practical", "20", "18")), (0 until rows.childCount).map { texts(rows.getChildAt(it)) })
    }

    @Test
    fun noExamsOrNoScoresShowTheEmptyText() {
        // Removes every schedule of subject SUB3, walking the indices backwards so each removal
        // leaves the indices still to visit unchanged.
        val schedules = School.server.data.getJSONArray("schedules")
        (schedules.length() - 1 downTo 0).filter { schedules.getJSONObject(it).getString("subjectId") == "SUB3" }.forEach { schedules.remove(it) }
        val score = launch(ScoreActivity::class.java)
        val spinner = score.findViewById<Spinner>(R.id.spinnerSelectSubject)
        waitFor { spinner.adapter != null }
        // Index 3 is the last subject, which now has no exams. The empty text shows and the list
        // turns INVISIBLE.
        select(spinner, 3)
        waitFor { score.findViewById<View>(R.id.textEmpty).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, score.findViewById<View>(R.id.listViewExam).visibility)

        // The final exam has no marks yet
        val table = launch(StudentScoreActivity::class.java, Intent().putExtra("studentId", "S1").putExtra("examId", "E4"))
        waitFor { table.findViewById<View>(R.id.textEmpty).visibility == View.VISIBLE }
        // With no marks the score card is GONE while the empty text shows.
        assertEquals(View.GONE, table.findViewById<View>(R.id.cardScore).visibility)
    }

    @Test
    fun examsOfTheSameTitleOpenTheirOwnScores() {
        School.server.data.getJSONArray("schedules").getJSONObject(3).put("title", "Science Unit Test") // E4, as E3
        val score = launch(ScoreActivity::class.java)
        val spinner = score.findViewById<Spinner>(R.id.spinnerSelectSubject)
        val exams = score.findViewById<ListView>(R.id.listViewExam)
        waitFor { spinner.adapter != null }
        select(spinner, 2)
        waitFor { exams.adapter != null }
        // Row 0 carries E4 and row 1 carries E3. So, with equal titles, each row still starts the
        // score table with its own exam id.
        assertEquals(listOf("E4", "E3"), (0..1).map {
            exams.performItemClick(exams.adapter.getView(it, null, exams), it, it.toLong())
            score.nextStarted()!!.getStringExtra("examId")
        })
    }

    @Test
    fun scoreAdWithoutALinkOpensNothing() = assertNull(tapAdWithoutALink(ScoreActivity::class.java))

    @Test
    fun refusedCallsCloseTheDialogWithAMessage() {
        // Every call is refused, so each screen must close its progress dialog tp and show the
        // toast.
        School.answerEveryCall("{\"statusCode\":0}")
        val score = launch(ScoreActivity::class.java)
        waitFor { !score.tp.isShowing }
        assertEquals("Something went wrong,please try later", toast())
        // Clears the first toast so the check after the books screen reads that screen's own
        // toast.
        ShadowToast.reset()
        val books = launch(BooksStationaryActivity::class.java)
        waitFor { !books.tp.isShowing }
        assertEquals("Something went wrong,please try later", toast())
    }

    @Test
    fun feesShowTotalPaidBalanceAndDueDate() {
        val fees = launch(FeesActivity::class.java)
        // Waits for the last field to be filled. The balance shown is total minus paid: 48000 -
        // 36000 = 12000.
        waitFor { fees.text(R.id.textNextDueDate).isNotEmpty() }
        assertEquals("Aarav Sharma", fees.text(R.id.textStudentName))
        assertEquals("48000", fees.text(R.id.textTotalFees))
        assertEquals("36000", fees.text(R.id.textPaidFees))
        assertEquals("12000", fees.text(R.id.textBalanceFees))
        // The due date shows as day, short month name, year.
        assertEquals("10-Apr-2030", fees.text(R.id.textNextDueDate))
    }

    @Test
    fun feesShowOnAGermanPhone() {
        // The default locale is restored in finally, so later tests run with it even if this one
        // fails.
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val fees = launch(FeesActivity::class.java)
            // The amounts stay plain digits with no grouping separator.
            waitFor { fees.text(R.id.textTotalFees) == "48000" }
            assertEquals("Aarav Sharma", fees.text(R.id.textStudentName))
            // The short month name follows the default locale, as in "Apr." for German.
            assertEquals("10-Apr.-2030", fees.text(R.id.textNextDueDate))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun booksListTheClassBooksWithFacultyAndCover() {
        val books = launch(BooksStationaryActivity::class.java)
        val list = books.findViewById<RecyclerView>(R.id.recyclerBooksStationary)
        // Waits until at least one row is laid out. The next checks then require all three books
        // to be laid out side by side.
        waitFor { list.adapter != null && list.childCount > 0 }
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("several books side by side", 3, list.childCount)
        // Fresh holders are bound for each position, so the texts don't depend on which rows the
        // list happens to have laid out.
        val shown = (0 until 3).map { i ->
            list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, i) }.itemView
        }
        assertEquals(listOf(listOf("Mathematics Part 1", "By Faculty : Anil Kulkarni"), listOf("Science and Technology", "By Faculty : Priya Nair"),
            listOf("English Reader", "By Faculty : John Mathew")), shown.map { texts(it) })
        // Picasso's loader batches on a delay of the paused clock: let it run
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shown.all { it.findViewById<ImageView>(R.id.imageBooks).drawable != null } }
    }

    @Test
    fun bookWithoutACoverIsListed() {
        // Book 1 gets an empty img, and its row must still show its title and faculty.
        School.server.data.getJSONArray("books").getJSONObject(1).put("img", "")
        val books = launch(BooksStationaryActivity::class.java)
        val list = books.findViewById<RecyclerView>(R.id.recyclerBooksStationary)
        waitFor { list.adapter != null && list.childCount > 0 }
        assertEquals(listOf("Science and Technology", "By Faculty : Priya Nair"), texts(list.getChildAt(1)))
    }
}
