/*
 * Value that pairs a numeric timestamp with a string suffix. It is serialised by concatenation and
 * parsed back by position.
 */
package com.dravelor.recorder.util;

import android.text.TextUtils;

public class TimedKey {
    private long timestamp;
    private String suffix;

    public TimedKey(long timestamp, String suffix) {
        this.timestamp = timestamp;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // E.g. 1234567890123 and "ab" give "1234567890123ab". parse recovers both parts only when
        // the timestamp has exactly 13 digits.
        return this.timestamp + this.suffix;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getSuffix() {
        return this.suffix;
    }

    // The first 13 characters hold the timestamp, the rest is the suffix.
    public static TimedKey parse(String timedKeyStr) {
        // Requiring at least 14 characters guarantees a non-empty suffix. Shorter or empty input
        // gives null.
        if (TextUtils.isEmpty(timedKeyStr) || timedKeyStr.length() < 14) {
            return null;
        }
        // Throws NumberFormatException if the first 13 characters are not a valid long.
        return new TimedKey(Long.valueOf(timedKeyStr.substring(0, 13)).longValue(), timedKeyStr.substring(13));
    }
}
