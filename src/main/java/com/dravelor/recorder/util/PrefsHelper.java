/*
 * Wraps SharedPreferences with one-line save methods. getInstance keeps a static cache of soft
 * references keyed by file name. The same file object is reused until memory pressure clears it,
 * after which the file is reopened in private mode. Each call still returns a new wrapper.
 */
package com.dravelor.recorder.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {
    /**
     * Shared by all instances. Entries are never removed, only replaced once their referent has
     * been cleared.
     */
    private static Map<String, SoftReference<SharedPreferences>> preferencesCache = new HashMap<>();
    private SharedPreferences preferences;

    private PrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PrefsHelper getInstance(Context context, String name) {
        SharedPreferences sharedPreferences = null;
        // A key whose soft reference was cleared gives null here, so the code falls through to
        // reopening the file.
        if (preferencesCache.containsKey(name)) {
            SoftReference<SharedPreferences> reference = preferencesCache.get(name);
            if (reference != null) {
                sharedPreferences = reference.get();
            }
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(name, 0);
            preferencesCache.put(name, new SoftReference<>(sharedPreferences));
        }
        return new PrefsHelper(sharedPreferences);
    }

    // Mode 4 is MODE_MULTI_PROCESS.
    public static SharedPreferences getMultiProcessPreferences(Context context, String name) {
        // Unlike getInstance, this neither uses nor updates preferencesCache.
        return context.getSharedPreferences(name, 4);
    }

    public SharedPreferences.Editor edit() {
        return this.preferences.edit();
    }

    /**
     * Each save opens its own editor and applies it, so several saves are separate writes rather
     * than one batch.
     */
    public void saveInt(String name, int value) {
        edit().putInt(name, value).apply();
    }

    public void saveLong(String name, long value) {
        edit().putLong(name, value).apply();
    }

    public void saveString(String name, String value) {
        edit().putString(name, value).apply();
    }
}
