/*
 * Checks two listing screens against the fixture server. FacilitiesActivity shows only the
 * school's selected facilities. FacultyActivity lays teachers out two per line, hides missing
 * detail lines and switches to an empty text when there are no teachers. Facility rows are read
 * through the ListView adapter's getView, while faculty rows need the RecyclerView measured and
 * laid out by the rows helper first. Both screens must also close their loaders after a reply with
 * statusCode 0.
 */
package com.zalrino.app.user.main.facilities

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.School
import com.zalrino.app.user.launch
import com.zalrino.app.user.main.faculty.FacultyActivity
import com.zalrino.app.user.texts
import com.zalrino.app.user.toast
import com.zalrino.app.user.waitFor
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FacilitiesFacultyTest {
    @Before
    fun setUp() = School.reset()

    @Test
    fun facilitiesListsOnlyTheSelectedOnes() {
        val screen = launch(FacilitiesActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.listFacilities)
        waitFor { list.adapter != null }
        // Every row's texts are flattened into one list, so each facility row must contain only
        // its name.
        val names = (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
        assertEquals(listOf("Library", "Science Lab", "Sports Ground"), names) // not the unselected "Swimming Pool"
    }

    @Test
    fun aFacilityWithoutAnIconStillShows() {
        // Blanking the first facility's icon path must not stop its row from showing the name.
        School.server.data.getJSONObject("school").getJSONArray("facilities").getJSONObject(0).put("path", "")
        val screen = launch(FacilitiesActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.listFacilities)
        waitFor { list.adapter != null }
        assertEquals(listOf("Library"), texts(list.adapter.getView(0, null, list)))
    }

    @Test
    fun aRefusedCallClosesTheLoaderWithAMessage() {
        School.answerEveryCall("{\"statusCode\":0}")
        val facilities = launch(FacilitiesActivity::class.java)
        waitFor { toast() != null }
        assertEquals("Something went wrong,please try later", toast())
        assertFalse(facilities.tp.isShowing)
        // Clears the facilities toast so the next wait sees only the one from the faculty screen.
        ShadowToast.reset()
        val faculty = launch(FacultyActivity::class.java)
        waitFor { toast() != null }
        assertEquals("Something went wrong,please try later", toast())
        assertFalse(faculty.dialog.isShowing)
    }

    /** Lays [list] out on a phone-sized area and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // An exact 1080 by 1920 area is large enough for all three teachers to get child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun facultyShowsTeachersInTwoColumns() {
        // The third teacher loses both optional fields, so its row tests the hidden lines.
        School.server.data.getJSONArray("faculty").getJSONObject(2).apply { remove("qualification"); remove("experience") }
        val screen = launch(FacultyActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.listFaculty)
        waitFor { list.adapter != null }
        val rows = rows(list)
        assertEquals(3, rows.size)
        assertEquals(listOf("Anil Kulkarni", "M.Sc. Mathematics", "12 years of experience"), texts(rows[0]))
        // Rows 0 and 1 share a top while row 2 sits lower, which means two teachers per line.
        assertEquals(rows[0].top, rows[1].top) // two columns
        assertTrue(rows[2].top > rows[0].top)
        // No qualification or experience: those lines are hidden
        assertEquals(listOf("John Mathew"), texts(rows[2]))
        // When teachers are present the empty text stays INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById<TextView>(R.id.textEmpty).visibility)
    }

    @Test
    fun facultyWithoutTeachersShowsTheEmptyText() {
        // An empty faculty array must swap the views: the list becomes invisible and the empty
        // text becomes visible.
        School.server.data.put("faculty", JSONArray())
        val screen = launch(FacultyActivity::class.java)
        val empty = screen.findViewById<TextView>(R.id.textEmpty)
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals("No faculty found", empty.text.toString())
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.listFaculty).visibility)
    }
}
