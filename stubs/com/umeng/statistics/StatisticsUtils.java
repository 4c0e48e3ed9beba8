// Stand-in for the maker's statistics wrapper com.umeng.statistics.StatisticsUtils (not served by
// any registry). Nothing is sent anywhere: each event is logged and kept in a bounded in-memory
// list.
package com.umeng.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class StatisticsUtils {

    private static final String TAG = "StatisticsUtils";
    private static final int MAX_EVENTS = 500;
    private static final LinkedList<String> events = new LinkedList<>();

    private StatisticsUtils() {
    }

    /** Counter event: event, counter name, then key/value pairs. */
    public static void statisics(String event, String counterName, String... params) {
        record(event + "|" + counterName + (params == null ? "" : "|" + Arrays.toString(params)));
    }

    /** Growing-style event: event, then key/value pairs. */
    public static void statisicsGrowing(String event, String... params) {
        record("growing|" + event + (params == null ? "" : "|" + Arrays.toString(params)));
    }

    public static void updateUserProperty(String key, String value) {
        record("property|" + key + "=" + value);
    }

    /** The events recorded so far, oldest first (at most the last 500). */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String line) {
        synchronized (events) {
            events.add(line);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Log.d(TAG, line);
    }
}
