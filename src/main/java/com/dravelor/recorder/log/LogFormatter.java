/*
 * Turns a log call into one text line: a one-letter level, local date and time to the millisecond,
 * thread name in brackets, tag in brackets, and the message. A stack trace follows when a
 * throwable is given, for example "W/<date> <time>.007 [main][Tag] text".
 */
package com.dravelor.recorder.log;

import android.text.format.Time;
import android.util.Log;

/**
 * Default log formatter
 */
public class LogFormatter {

    public static final LogFormatter INSTANCE = new LogFormatter();

    /**
     * Levels are single bits from 1 to 32, as in BaseLogger's mask; a combined or unknown value
     * gets "-".
     */
    public final String levelLabel(int level) {
        String label = "-";

        switch (level) {
            case 32:
                label = "A";
                break;
            case 1:
                label = "V";
                break;
            case 2:
                label = "D";
                break;
            case 4:
                label = "I";
                break;
            case 8:
                label = "W";
                break;
            case 16:
                label = "E";
                break;
            default:
                break;
        }

        return label;
    }

    public String format(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
        // The milliseconds are padded to three digits below: 1234567 gives 567, and 5 gives "005".
        long ms = millis % 1000;
        Time time = new Time();
        time.set(millis);
        StringBuilder sb = new StringBuilder();
        // Time.format uses strftime-style patterns and the local time zone set by time.set.
        sb.append(levelLabel(level)).append('/').append(time.format("%Y-%m-%d %H:%M:%S")).append('.');

        if (ms < 10) {
            sb.append("00");
        } else if (ms < 100) {
            sb.append('0');
        }

        sb.append(ms).append(' ');

        sb.append('[');
        // A null thread is written as "N/A" instead of failing.
        if (thread == null) {
            sb.append("N/A");
        } else {
            sb.append(thread.getName());
        }
        sb.append(']');

        sb.append('[');
        sb.append(tag).append(']').append(' ');
        sb.append(msg).append('\n');

        if (tr != null) {
            sb.append("* Exception : \n").append(Log.getStackTraceString(tr)).append('\n');
        }
        return sb.toString();
    }
}
