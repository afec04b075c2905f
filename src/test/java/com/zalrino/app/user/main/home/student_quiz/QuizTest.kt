/*
 * Drives the student quiz screen under Robolectric against the School server data, which is reset
 * before every test. play reads the last quiz's question entries from that data, finds each shown
 * question's entry by its text, ticks a right, wrong or no option, taps next, and finally accepts
 * the "Submit Test?" dialog. result then waits for the intent the quiz starts and launches
 * ResultActivity with it, so the right and wrong counts, the stored result and the winners lists
 * can be checked. Other tests cover the back dialog, changing an answer after declining the
 * submit, and an ad without a link.
 */
package com.zalrino.app.user.main.home.student_quiz

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.RadioButton
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.launch
import com.zalrino.app.user.loginAsStudent
import com.zalrino.app.user.main.home.HomeActivity
import com.zalrino.app.user.main.home.student_quiz.quiz_results.QuizResultsActivity
import com.zalrino.app.user.nextStarted
import com.zalrino.app.user.tapAdWithoutALink
import com.zalrino.app.user.text
import com.zalrino.app.user.texts
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.zalrino.app.user.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Every test reads, and some append to, School.server.data (for example quizResults), so the
     * fixture is reset first to give each test the same starting data.
     */
    @Before
    fun setUp() = School.reset()

    /**
     * The four option buttons of a question; the right or wrong option is searched for among
     * these.
     */
    private val radios = listOf(R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3)

    /** The quiz the server serves: the last of its quizzes. */
    private fun qna(): List<JSONObject> = School.server.data.getJSONArray("quizzes").let { q ->
        q.getJSONObject(q.length() - 1).getJSONArray("qna").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    }

    /**
     * Goes through the whole quiz, choosing for the k-th question shown the right option, a wrong one
     * (false) or none (null), then answers Yes to "Submit Test?". Returns the questions in the order shown.
     */
    private fun play(quiz: StudentQuizActivity, right: (Int) -> Boolean?): List<String> {
        // The quiz body becomes visible only once the questions have loaded, so reading textView1
        // before this could see an empty question.
        waitFor { quiz.findViewById<View>(R.id.line_apti).visibility == View.VISIBLE }
        // One pass per question in the quiz; k is the position on screen, not the index in qna(),
        // because the questions are matched by text and may appear in any order.
        val shown = qna().indices.map { k ->
            val question = quiz.text(R.id.textView1)
            // For example, the third question of a four-question quiz must read "Question No.
            // 3/4".
            assertEquals("Question No. ${k + 1}/${qna().size}", quiz.text(R.id.text_num))
            val q = qna().first { it.getString("question") == question }
            // A null choice leaves every button unticked. Otherwise the entry's "answer" value is
            // itself a key of the same entry whose value is the right option's text: true ticks
            // the button with that text, false ticks the first button whose text differs.
            right(k)?.let { r ->
                radios.map { quiz.findViewById<RadioButton>(it) }
                    .first { (it.text.toString() == q.getString(q.getString("answer"))) == r }.isChecked = true
            }
            // Tapping next on the last question opens the submit dialog read below.
            quiz.findViewById<View>(R.id.img_next).performClick()
            question
        }
        // The dialog is taken as the latest one Robolectric saw, so no other dialog may open
        // between the last next tap and this line.
        val submit = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Submit Test?", shadowOf(submit).message.toString())
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return shown
    }

    private fun result(quiz: StudentQuizActivity): ResultActivity {
        // next is assigned inside the waitFor lambda and read after it, which is why it is a
        // nullable var.
        var next: Intent? = null
        // Polls until the quiz has started its next activity; the intent carries what
        // ResultActivity shows.
        waitFor { next = quiz.nextStarted(); next != null }
        assertTrue(quiz.isFinishing)
        // Launching with the captured intent gives ResultActivity the extras the quiz put into it.
        return launch(ResultActivity::class.java, next!!)
    }

    @Test
    fun allRightShowsEveryQuestionOnceAndTopsTheWinners() {
        // Stored student details supply the name that appears on the result screen and in the
        // stored result.
        SaveSharedPreference.setStudentDetails(context, "S2", "C1", "Diya Patel", "10th A", "")
        val quiz = launch(StudentQuizActivity::class.java)
        val shown = play(quiz) { true }
        // Comparing sorted lists proves each question was shown exactly once, whatever order the
        // quiz chose.
        assertEquals(qna().map { it.getString("question") }.sorted(), shown.sorted())

        val res = result(quiz)
        assertEquals("Diya Patel", res.text(R.id.textQuizUserName))
        assertEquals("4 right answers", res.text(R.id.textQuizRightAnswerCount))
        // The wrong-count label reads "wrong answer" even for zero, so the text is matched exactly
        // as shown.
        assertEquals("0 wrong answer", res.text(R.id.textQuizWrongAnswerCount))
        // The submitted result is the one last appended to quizResults.
        val stored = School.server.data.getJSONArray("quizResults").let { it.getJSONObject(it.length() - 1) }
        // The integers are compared as the boxed values JSONObject.get returns, so the counts must
        // be stored as numbers, not strings.
        assertEquals(listOf("Q2", "Science Quiz", "S2", "Diya Patel", 4, 4),
            listOf("quizId", "quizName", "studentId", "name", "correctAnswer", "outOf").map { stored.get(it) })
        // The time taken depends on the clock, so only its sign is checked.
        assertTrue(stored.getDouble("timeTaken") >= 0)

        val home = launch(HomeActivity::class.java)
        val winners = home.findViewById<ListView>(R.id.listQuizWinners)
        waitFor { winners.adapter != null }
        // Row 1 of the home winners list must show the new result's quiz name and student name.
        assertEquals(listOf("Science Quiz", "Diya Patel"), texts(winners.adapter.getView(1, null, winners)))
        home.findViewById<RippleRelativeLayout>(R.id.rippleMoreWinners).performClick()
        val list = launch(QuizResultsActivity::class.java, home.nextStarted()!!).findViewById<ExpandableListView>(R.id.listWinners)
        waitFor { list.expandableListAdapter != null }
        val a = list.expandableListAdapter
        // The group is found by its title rather than assumed to sit at a fixed position.
        val g = (0 until a.groupCount).first { texts(a.getGroupView(it, true, null, list)) == listOf("Science Quiz") }
        assertEquals(listOf("Diya Patel", "Aarav Sharma", "Diya Patel"),
            (0 until a.getChildrenCount(g)).flatMap { texts(a.getChildView(g, it, false, null, list)) })
    }

    @Test
    fun wrongAndUnansweredQuestionsCountAsWrongAndPlayAgainRestarts() {
        loginAsStudent()
        val quiz = launch(StudentQuizActivity::class.java)
        // First answer wrong, second left blank, the rest right: with four questions that gives 2
        // right and 2 wrong, so a blank counts as wrong.
        val shown = play(quiz) { k -> if (k == 0) false else if (k == 1) null else true }
        // A set the size of qna() shows that no question was repeated.
        assertEquals(qna().size, shown.toSet().size)

        val res = result(quiz)
        assertEquals("2 right answers", res.text(R.id.textQuizRightAnswerCount))
        assertEquals("2 wrong answer", res.text(R.id.textQuizWrongAnswerCount))
        res.findViewById<View>(R.id.buttonPlayQuizAgain).performClick()
        // "Play again" starts the quiz activity anew and the result screen finishes itself.
        assertEquals(StudentQuizActivity::class.java.name, res.nextStarted()!!.component!!.className)
        assertTrue(res.isFinishing)
    }

    @Test
    fun backAsksBeforeLeavingTheQuiz() {
        loginAsStudent()
        val quiz = launch(StudentQuizActivity::class.java)
        // Back opens a confirmation dialog instead of leaving at once.
        quiz.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Cancel Test & Exit?", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button only closes the dialog; the quiz must stay open.
        waitFor { !dialog.isShowing }
        assertFalse(quiz.isFinishing)
        quiz.onBackPressed()
        // A second back, answered with the positive button, closes the quiz.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { quiz.isFinishing }
    }

    @Test
    fun theLastAnswerChangedAfterDecliningTheSubmitIsTheOneCounted() {
        loginAsStudent()
        val quiz = launch(StudentQuizActivity::class.java)
        // Ticks the right or wrong option for the question on screen, then taps next.
        fun choose(right: Boolean) {
            val q = qna().first { it.getString("question") == quiz.text(R.id.textView1) }
            radios.map { quiz.findViewById<RadioButton>(it) }
                .first { (it.text.toString() == q.getString(q.getString("answer"))) == right }.isChecked = true
            quiz.findViewById<View>(R.id.img_next).performClick()
        }
        waitFor { quiz.findViewById<View>(R.id.line_apti).visibility == View.VISIBLE }
        // Answering every question right ends on the submit dialog.
        qna().forEach { choose(true) }
        // Declining the submit leaves the last question on screen, so choose can still find it by
        // its text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Switching the last answer to wrong and tapping next opens the submit dialog again.
        choose(false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Four right minus the changed one gives 3, so the later choice replaces the earlier one
        // rather than being counted as well.
        assertEquals("3 right answers", result(quiz).text(R.id.textQuizRightAnswerCount))
    }

    @Test
    fun adWithoutALinkOpensNothing() {
        loginAsStudent()
        // The shared helper must return null for the quiz screen's ad when the ad has no link.
        assertNull(tapAdWithoutALink(StudentQuizActivity::class.java))
    }
}
