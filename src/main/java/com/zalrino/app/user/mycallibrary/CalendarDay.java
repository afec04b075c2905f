package com.zalrino.app.user.mycallibrary;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the calendar: year, month (0-based) and day of month, in the default time zone.
 */
public final class CalendarDay {
    private final int year, month, day;

    /**
     * The instant is split into fields in the default time zone, so the same Date can give a
     * different day in another zone.
     */
    public CalendarDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Values are stored unchecked; the month is expected in 0–11 and the day in 1–31.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Date date) {
        return new CalendarDay(date);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Local midnight of this day.
     */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, so the result is 00:00:00.000 rather than the current
        // time of day.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * Ordering compares the packed values from hashCode, so it is right only while the month and
     * day stay in their ranges.
     */
    public boolean isBefore(CalendarDay other) {
        return hashCode() < other.hashCode();
    }

    public boolean isAfter(CalendarDay other) {
        return hashCode() > other.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two days are equal exactly when year, month and day all match, given months 0–11 and
        // days 1–31, since the packing does not let them overlap.
        return o instanceof CalendarDay && o.hashCode() == hashCode();
    }

    // Grows with the date, so it also orders days.
    @Override
    public int hashCode() {
        // Day needs under 32 slots and month under 12, so the fields never overlap. For example,
        // year 10, month 1, day 5 gives (120 + 1) × 32 + 5 = 3877.
        return (year * 12 + month) * 32 + day;
    }
}
