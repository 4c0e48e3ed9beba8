package com.dravelor.recorder.ui.gallery;

/**
 * The day a gallery section stands for, as GalleryActivity builds the sections. MediaDate is one;
 * the comparisons and titles here are MediaDate's, read at getTimeInMillis().
 */
public class GalleryDate {
    private long timeInMillis;

    public GalleryDate() {
    }

    public GalleryDate(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    private MediaDate toMediaDate() {
        return new MediaDate(getTimeInMillis());
    }

    /** True on date's calendar day, and for any later time (MediaDate.isSameOrAfter). */
    public boolean isSameDay(GalleryDate date) {
        return toMediaDate().isSameOrAfter(date.toMediaDate());
    }

    public boolean isSameMonth(GalleryDate date) {
        return toMediaDate().isSameYearMonth(date.toMediaDate());
    }

    public boolean isWithinDays(GalleryDate date, int days) {
        return toMediaDate().isWithinDays(date.toMediaDate(), days);
    }

    /** "MM-dd". */
    public String getDayTitle() {
        return toMediaDate().formatMonthDay();
    }

    /** "yyyy-MM". */
    public String getMonthTitle() {
        return toMediaDate().formatYearMonth();
    }
}
