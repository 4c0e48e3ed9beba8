/*
 * Joins two string arrays into a new one: {"a"} and {"b","c"} give {"a","b","c"}. Neither input
 * may be null, and neither is changed.
 */
package com.dravelor.recorder.tracker;

/**
 * Array helpers of the tracker.
 */
final class ArrayUtil {

    /** A new array holding the first array's items followed by the second's. */
    static Object[] concat(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
