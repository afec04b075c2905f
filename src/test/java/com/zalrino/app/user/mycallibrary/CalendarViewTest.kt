/*
 * Checks CalendarView2's single and range selection, month paging, its title header and when taps
 * are ignored. cells walks the view tree depth-first and so returns day cells in grid order.
 * selectedDays reports the checked ones with month + 1, because CalendarDay's month is zero-based.
 * A CalendarView2 shows only the days of its month, so a day number finds one cell. Its first
 * child is the header: child 0 pages back and child 1 holds the title.
 */
package com.zalrino.app.user.mycallibrary

import android.view.View
import android.view.ViewGroup
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every day cell shown, in grid order. */
internal fun cells(view: View): List<DayView> = when (view) {
    is DayView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
    else -> emptyList()
}

/** The selected days shown, as "yyyy-M-d". */
internal fun selectedDays(view: View) = cells(view).filter { it.isChecked }.map { it.date.run { "$year-${month + 1}-$day" } }

@RunWith(RobolectricTestRunner::class)
class CalendarViewTest {
    @Before
    fun setUp() = School.reset()

    /**
     * Takes a 1-based month and passes m - 1 to CalendarDay.
     */
    private fun day(y: Int, m: Int, d: Int) = DayView(context, CalendarDay(y, m - 1, d))
    private fun cell(cal: CalendarView2, d: Int) = cells(cal).first { it.date.day == d }

    @Test
    fun singleSelectionMovesToTheDaysMonthAndFollowsTaps() {
        val cal = CalendarView2(context)
        // Selecting a date in code moves the view to that month: 31 cells under a "March 2024"
        // title.
        cal.onDateClicked(day(2024, 3, 5))
        assertEquals(listOf("2024-3-5"), selectedDays(cal))
        assertEquals(31, cells(cal).size)
        assertEquals(listOf("March 2024"), texts((cal.getChildAt(0) as ViewGroup).getChildAt(1)))
        cell(cal, 20).performClick()
        assertEquals(listOf("2024-3-20"), selectedDays(cal))
        cal.onDateClicked(day(2024, 2, 29))
        assertEquals(listOf("2024-2-29"), selectedDays(cal))
        // February 2024 has 29 days.
        assertEquals(29, cells(cal).size)
        cal.hideTitleAndArrows(true)
        assertEquals(View.GONE, cal.getChildAt(0).visibility)
    }

    @Test
    fun rangeSelectsEveryDayBetweenTwoTaps() {
        val cal = CalendarView2(context)
        // With setSelectionMode(3), two selections mark every day between them, in either order: 8
        // then 4 selects 4 through 8.
        cal.setSelectionMode(3)
        cal.onDateClicked(day(2024, 3, 8))
        cal.onDateClicked(day(2024, 3, 4))
        assertEquals((4..8).map { "2024-3-$it" }, selectedDays(cal))
        // A third tap starts a new range
        cell(cal, 12).performClick()
        assertEquals(listOf("2024-3-12"), selectedDays(cal))
        // Across months: the last day's month is shown, the rest kept when paging back
        cal.onDateClicked(day(2024, 4, 2))
        assertEquals(listOf("2024-4-1", "2024-4-2"), selectedDays(cal))
        (cal.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals((12..31).map { "2024-3-$it" }, selectedDays(cal))
    }

    @Test
    fun tapsAreIgnoredWhenDisabledOrCalStateFalse() {
        val cal = CalendarView2(context)
        cal.onDateClicked(day(2024, 3, 5))
        // A calendar state of "false" makes taps on cells do nothing. It is set back to "true"
        // before the disabled case.
        SPreference.setCalState(context, "false")
        cell(cal, 9).performClick()
        assertEquals(listOf("2024-3-5"), selectedDays(cal))
        SPreference.setCalState(context, "true")
        cal.isEnabled = false
        cell(cal, 9).performClick()
        assertEquals(listOf("2024-3-5"), selectedDays(cal))
        // Code still selects while disabled
        cal.onDateClicked(day(2024, 3, 9))
        assertEquals(listOf("2024-3-9"), selectedDays(cal))
        cal.isEnabled = true
        cell(cal, 10).performClick()
        assertEquals(listOf("2024-3-10"), selectedDays(cal))
    }
}
