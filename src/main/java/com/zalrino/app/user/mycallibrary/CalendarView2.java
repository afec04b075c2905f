/*
 * Month calendar widget built entirely in code, with no layout file. The shown month is a Calendar
 * held on day 1. Paging, clicks and mode changes each update it or the selected set and then call
 * redraw. redraw recreates every day cell and marks it checked when its day is in the set. Taps
 * reach onDateClicked only while the view is enabled and SPreference.getCalState does not return
 * "false".
 */
package com.zalrino.app.user.mycallibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Month calendar: a header (month title and arrows), a weekday row and a 6x7 grid of DayView cells.
 * The selection is kept as days, so it survives paging between months.
 */
public class CalendarView2 extends LinearLayout {
    /**
     * In NONE mode a click still moves to the day's month but leaves the selection unchanged,
     * since the switch has no case for it.
     */
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;
    /**
     * Sunday first, matching redraw's offset, which counts from Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Held on day 1: set here at 767, kept by month paging, and reset to 1 in onDateClicked.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Membership relies on CalendarDay's equals and hashCode, which compare year, month and day,
     * so a cell built in a later redraw matches a stored day.
     */
    private final Set<CalendarDay> selected = new HashSet<>();
    private int selectionMode = SELECTION_MODE_SINGLE;
    private final LinearLayout header, grid;
    private final TextView title;
    private final int cellHeight;

    public CalendarView2(Context context) {
        this(context, null);
    }

    public CalendarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 40 dp converted to pixels; at density 2.0 that is 80 px. It sets the arrow squares and
        // every row height.
        cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        // Starting on day 1 gives redraw the weekday of the first. It also stops paging from
        // clamping, for example from the 31st into a 30-day month.
        month.set(Calendar.DAY_OF_MONTH, 1);

        header = new LinearLayout(context);
        // The arrows are square and the title takes the remaining width through weight 1.
        header.addView(cell("<", v -> page(-1)), new LayoutParams(cellHeight, cellHeight));
        title = cell("", null);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, cellHeight, 1));
        header.addView(cell(">", v -> page(1)), new LayoutParams(cellHeight, cellHeight));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String day : WEEK_DAYS) {
            // Width 0 with weight 1 gives the seven labels equal widths.
            week.addView(cell(day, null), new LayoutParams(0, cellHeight, 1));
        }
        addView(week);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        // The constructor ends by drawing the current month with an empty selection.
        redraw();
    }

    private TextView cell(String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener);
        return view;
    }

    private void page(int by) {
        // Adding across a year boundary rolls the year; month index 11 plus 1 becomes index 0 of
        // the next year.
        month.add(Calendar.MONTH, by);
        redraw();
    }

    public void setSelectionMode(int mode) {
        // The selection is cleared only when the mode actually changes, so setting the same mode
        // keeps it.
        if (mode != selectionMode) {
            selected.clear();
        }
        selectionMode = mode;
        redraw();
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void hideTitleAndArrows(boolean hide) {
        // GONE also frees the header's space, so the weekday row moves to the top.
        header.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Shows the day's month and updates the selection as the selection mode says. Works while
     * disabled too: only taps are blocked.
     */
    public void onDateClicked(DayView day) {
        CalendarDay date = day.getDate();
        // Moves the shown month to the clicked day's month, keeping day 1.
        month.set(date.getYear(), date.getMonth(), 1);
        switch (selectionMode) {
            case SELECTION_MODE_SINGLE:
                selected.clear();
                selected.add(date);
                break;
            case SELECTION_MODE_MULTIPLE:
                // The cell's checked state decides the toggle: a checked day is removed, an
                // unchecked one added.
                if (!day.isChecked()) {
                    selected.add(date);
                } else {
                    selected.remove(date);
                }
                break;
            case SELECTION_MODE_RANGE:
                // A second tap with exactly one day selected fills the inclusive span. With the
                // 3rd selected, tapping the 5th adds the 3rd, 4th and 5th, and tapping the 3rd
                // again keeps just the 3rd. With zero or several days selected, the tap starts a
                // new range.
                if (selected.size() == 1) {
                    CalendarDay other = selected.iterator().next();
                    CalendarDay first = date.isBefore(other) ? date : other;
                    CalendarDay last = date.isBefore(other) ? other : date;
                    Calendar c = Calendar.getInstance();
                    c.setTime(first.getDate());
                    // Walks one day at a time from the earlier day and stops after passing the
                    // later one.
                    while (!CalendarDay.from(c.getTime()).isAfter(last)) {
                        selected.add(CalendarDay.from(c.getTime()));
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } else {
                    selected.clear();
                    selected.add(date);
                }
                break;
        }
        redraw();
    }

    /**
     * Rebuilds the title and the grid of the shown month; cells outside the month stay blank.
     */
    private void redraw() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        // The month sits on day 1, so this is the first's weekday counted from Sunday. A month
        // starting on Wednesday gives 4 - 1 = 3.
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Six rows are enough: the largest offset is 6, and 6 + 31 = 37 cells, below 42.
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                // Maps a cell to its day number. With offset 3, row 0 col 3 is day 1 and row 1 col
                // 0 is day 5.
                int day = row * 7 + col - offset + 1;
                if (day < 1 || day > days) {
                    // A blank View keeps the column widths equal for cells outside the month.
                    line.addView(new View(getContext()), new LayoutParams(0, cellHeight, 1));
                    continue;
                }
                DayView dayView = new DayView(getContext(),
                        new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day));
                dayView.setChecked(selected.contains(dayView.getDate()));
                dayView.setOnClickListener(v -> {
                    // The check runs at tap time, so enabling the view or changing the stored
                    // state takes effect without a redraw.
                    if (isEnabled() && !"false".equals(SPreference.getCalState(getContext()))) {
                        onDateClicked((DayView) v);
                    }
                });
                line.addView(dayView, new LayoutParams(0, cellHeight, 1));
            }
            grid.addView(line);
        }
    }
}
