/*
 * Wraps a millisecond timestamp together with its local calendar year, 1-based month and day of
 * month, all derived through java.util.Date. The fields are set either at construction or later
 * through setTimestamp. The class offers same-day, same-month and day-window comparisons, plus
 * zero-padded "year-MM" and "MM-dd" strings. Comparisons mix the calendar fields with raw
 * timestamps. An instance built with no arguments keeps every field at 0 until setTimestamp runs.
 */
package com.dravelor.recorder.ui.gallery;

import java.util.Date;

public class MediaDate {
    private int year;
    private int month;
    private int day;
    private long timestamp;

    public MediaDate(long timestamp) {
        Date date = new Date(timestamp);
        this.timestamp = timestamp;
        // getYear counts years from 1900 and getMonth is 0-based, so both are shifted to calendar
        // values; a getMonth of 0 becomes month 1.
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
    }

    /**
     * Year, month, day and timestamp all stay 0 until setTimestamp is called.
     */
    public MediaDate() {

    }

    /**
     * Same derivation as the timestamp constructor, so an empty instance can be filled in later.
     */
    public void setTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        this.timestamp = timestamp;
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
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

    public boolean isSameOrAfter(MediaDate date) {
        // True when both fall on the same calendar day, or when this timestamp is not earlier than
        // the other's. A same-day match therefore passes even when this instant is earlier in that
        // day.
        if ((date.getDay() == day && date.getYear() == year && date.getMonth() == month) || timestamp >= date.timestamp) {
            return true;
        }
        return false;
    }

    public boolean isSameYearMonth(MediaDate date) {
        if (date.getMonth() == month && date.getYear() == year) {
            return true;
        }
        return false;
    }

    public String formatYearMonth() {
        StringBuilder yearMonth = new StringBuilder();
        yearMonth.append(year).append('-');
        // Months below 10 get a leading zero, so month 3 ends in "-03" and month 11 ends in "-11".
        if (month < 10) {
            yearMonth.append(0).append(month);
        } else {
            yearMonth.append(month);
        }
        return yearMonth.toString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isAfterPreviousDay(MediaDate date) {
        // Moves the other date back by exactly 86,400,000 ms, which is 24 hours. It then passes
        // when this date is on that shifted instant's calendar day, or at or after that instant.
        return isSameOrAfter(new MediaDate(date.getTimestamp() - 24L * 60L * 60L * 1000L));
    }

    // The day count is compared against a window of the given number of days.
    public boolean isWithinDays(MediaDate date, int days) {
        // Rebuilds local midnight of this instance's day. The deprecated constructor takes year
        // minus 1900 and a 0-based month, undoing the shifts made at construction.
        Date compareDate = new java.sql.Date(year - 1900, month - 1, day);
        MediaDate compareMediaDate = new MediaDate(compareDate.getTime());
        float diff = date.getTimestamp() - compareMediaDate.getTimestamp();
        // Converts the millisecond gap to fractional days. For example, 3.2 days becomes 4 after
        // ceil, so it passes for days of 4 or more. A gap of exactly 0 gives 0, and a negative gap
        // gives 0 or less, and both fail the > 0 test.
        float nday = diff * 1.0f  / 1000 / 60 / 60 / 24;
        int retainDays = (int)Math.ceil(nday);
        return retainDays > 0 && retainDays <= days;
    }

    public String formatMonthDay() {
        StringBuilder monthDay = new StringBuilder();
        // Both parts are zero-padded, so month 3 and day 7 give "03-07".
        if (month < 10) {
            monthDay.append(0).append(month);
        } else {
            monthDay.append(month);
        }
        monthDay.append('-');

        if (day < 10) {
            monthDay.append(0).append(day);
        } else {
            monthDay.append(day);
        }

        return monthDay.toString();
    }
}
