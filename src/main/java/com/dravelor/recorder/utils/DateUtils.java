/*
 * Converts epoch times to date strings and counts calendar days between two dates, all in the
 * device's default time zone. The two fixed-pattern formatters are shared static instances.
 * formatTimestamp instead builds a new formatter from the caller's pattern on every call.
 */
package com.dravelor.recorder.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * 一天的毫秒数
     */
    private static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    public static String formatTimestamp(long timestamp, String format){
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Takes seconds, not milliseconds: 1,600,000,000 becomes 1,600,000,000,000 ms before it is
     * formatted as yyyy/MM/dd.
     */
    public static String formatUnixSeconds(long seconds){
        Date date = new Date(seconds * 1000);
        String dateString = dateFormat.format(date);
        return dateString;
    }

    public static String getTodayCompact() {
        Date date = new Date();
        String dateString = compactDateFormat.format(date);
        return dateString;
    }

    /**
     * Both dates are first cut back to local midnight, so only the calendar day counts: 1 Jan
     * 23:00 to 2 Jan 01:00 gives 1, not 0. The result is negative when bdate falls before smdate.
     */
    public static long daysBetween(Date smdate, Date bdate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(smdate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        smdate = calendar.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(bdate);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND,0);
        cal2.set(Calendar.MILLISECOND,0);
        bdate = cal2.getTime();

        // Rounding instead of truncating keeps a 23- or 25-hour daylight-saving day counted as one
        // day.
        return (int) Math.round((double) (bdate.getTime() - smdate.getTime()) / MILLIS_PER_DAY);
    }

}
