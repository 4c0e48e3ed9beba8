/*
 * Formats millisecond durations as text in several styles, reads media durations and thumbnails,
 * and answers simple calendar questions. getMediaDuration first asks MediaPlayer and falls back to
 * MediaMetadataRetriever only on IOException; each reader is released in a finally block.
 * releaseRetriever rethrows any failure from release unchanged through sneakyThrow, without
 * wrapping it.
 */
package com.dravelor.recorder.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.format.DateUtils;

import java.io.File;
import java.io.IOException;

/**
 * 时间格式化相关工具
 *
 */

public class TimeUtils {

    /**
     * 获取视频文件的时间
     */
    public static String formatMediaDuration(String filePath) {
        // A file whose duration cannot be read yields 0, which formats as "00'00''".
        int duration = getMediaDuration(filePath);
        return formatMinuteSecond(duration);
    }

    /**
     * 格式化为 00'00''
     */
    public static String formatMinuteSecond(int milliSeconds) {
        // Example: 75500 ms gives 75 s, so 1 minute and 15 seconds, giving "01'15''"; minutes are
        // not capped at 59, so 3725000 ms gives "62'05''".
        int totalSeconds = milliSeconds / 1000;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(minute < 10 ? "0" : "").append(minute).append("'").append(second < 10 ? "0" : "");
        sb.append(second).append("''");
        return sb.toString();
    }

    /**
     * 给定时间，得到一个 x:xx.x样式的字符串
     */
    public static String formatWithTenths(long millis) {
        long totalSeconds = millis / 1000;
        // Tenths of a second left after whole seconds: 83456 ms gives 834 - 830 = 4 and 83 s, so
        // "1:23.4".
        long tenths = (millis / 100) - (totalSeconds * 10);
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%d:%02d.%d", minutes, seconds, tenths);
    }

    /**
     * 00:00
     */
    public static String formatMinutesSeconds(long time) {
        long totalSeconds = time / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        // 65000 ms gives "01:05"; minutes above 99 simply widen the field.
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 3.4s
     */
    public static String formatDurationHuman(long durationMs) {
        final long totalSeconds = durationMs / 1000;

        // Under a minute: 3400 ms gives 3 s and (3400 - 3000) / 100 = 4, so "3.4s".
        if (durationMs < DateUtils.MINUTE_IN_MILLIS) {
            final long seconds = totalSeconds;
            final long millis = (durationMs - seconds * 1000) / 100;
            return String.format("%d.%ds", seconds, millis);
        }
        if (durationMs < DateUtils.HOUR_IN_MILLIS) {
            final long minutes = totalSeconds / 60;
            final long seconds = totalSeconds - minutes * 60;
            // 125678 ms gives 2 min and 5 s, with tenths (125678 - 120000 - 5000) / 100 = 6, so
            // "2m5.6s".
            final long millis = (durationMs - minutes * DateUtils.MINUTE_IN_MILLIS - seconds * 1000) / 100;
            return String.format("%dm%d.%ds", minutes, seconds, millis);
        }
        final long hours = totalSeconds / 3600;
        final long minutes = (totalSeconds - hours * 3600) / 60;
        final long seconds = totalSeconds - hours * 3600 - minutes * 60;
        // 3725300 ms gives 1 h, 2 min and 5 s, with tenths 3, so "1h2m5.3s".
        final long millis = (durationMs - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS - seconds * 1000) / 100;
        return String.format("%dh%dm%d.%ds", hours, minutes, seconds, millis);
    }


    // 获取媒体文件的时间
    public static int getMediaDuration(String filePath) {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException triggers the metadata fallback; other exceptions from
            // MediaPlayer reach the caller after the finally block releases the player.
            duration = getDurationFromMetadata(filePath);
        } finally {
            mp.release();
        }
        return duration;
    }


    private static int getDurationFromMetadata(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            retriever.setDataSource(filePath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives null here, and parseInt then throws; the catch leaves
            // the duration at 0.
            duration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseRetriever(retriever);
        }
        return duration;
    }


    // 获取视频的缩略图
    public static Bitmap getVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap thumb = null;
        try {
            retriever.setDataSource(filePath);
            // Takes the sync frame at or after time 0; on any failure the method returns null.
            thumb = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                releaseRetriever(retriever);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return thumb;
    }

    // 得到文件名
    public static String getFileName(String filePath) {
        String fileName = "";
        File file = new File(filePath);
        if (file != null) {
            try {
                fileName = file.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    // release() may declare a checked IOException; it is passed on to the caller unchanged
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            // Any Throwable from release, including errors, is rethrown as the same object.
            retriever.release();
        } catch (Throwable t) {
            throw TimeUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Whether both times fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both calendars use the default time zone, so 23:59 and 00:01 of the next local day
        // differ in day-of-year and give false.
        java.util.Calendar c1 = java.util.Calendar.getInstance();
        c1.setTimeInMillis(time1);
        java.util.Calendar c2 = java.util.Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(java.util.Calendar.YEAR) == c2.get(java.util.Calendar.YEAR)
                && c1.get(java.util.Calendar.DAY_OF_YEAR) == c2.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /**
     * The hour of the day, 0 to 23, in the device's time zone.
     */
    public static int getCurrentHour() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
    }

    /**
     * Whether now is less than a day after the earlier time. A negative earlier time (none
     * stored) never counts as within.
     */
    public static boolean isWithinInterval(long earlier, long now) {
        // With earlier = 1000, now = 1000 + 86399999 is within and 1000 + 86400000 is not; a now
        // before earlier is also rejected.
        return earlier >= 0 && now - earlier >= 0 && now - earlier < DateUtils.DAY_IN_MILLIS;
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchecked; the RuntimeException
     * return type only lets callers write "throw sneakyThrow(t)", and the method never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
