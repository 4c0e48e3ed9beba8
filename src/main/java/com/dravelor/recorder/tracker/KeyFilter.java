/*
 * A linear, null-aware search: a null array gives false, and a null key matches a null entry.
 */
package com.dravelor.recorder.tracker;

/**
 * Whether a key is one of a list of keys.
 */
public class KeyFilter {

    public static boolean contains(String[] keys, String key) {
        if (keys != null) {
            for (String k : keys) {
                if (k == null ? key == null : k.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
