package com.dravelor.recorder.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.app.AppContext;

/**
 * Settings of the log tracer, kept in the "trace_config" preferences so they can be changed at
 * run time: the file trace level ("debug.file.tracelevel", a mask of the level bits 1 verbose,
 * 2 debug, 4 info, 8 warn, 16 error, 32 assert) and how long log files are kept.
 */
public class TraceConfig {

    public static final String KEY_FILE_TRACE_LEVEL = "debug.file.tracelevel";
    public static final String KEY_EXPIRED_TIME = "debug.file.expiredtime";

    /** All six level bits. */
    public static final int ALL_LEVELS = 63;
    /** Log files older than this (7 days) are deleted. */
    public static final long DEFAULT_EXPIRED_TIME = 7L * 24 * 60 * 60 * 1000;

    /** Whether records go to the log files. */
    public static volatile boolean fileTraceEnabled = true;
    /** Whether records go to logcat. */
    public static volatile boolean consoleTraceEnabled = true;

    private static TraceConfig instance;

    public static synchronized TraceConfig getInstance() {
        if (instance == null) {
            instance = new TraceConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.getAppContext();
        return context == null ? null : context.getSharedPreferences("trace_config", Context.MODE_PRIVATE);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public int getFileTraceLevel() {
        SharedPreferences prefs = prefs();
        return prefs == null ? ALL_LEVELS : prefs.getInt(KEY_FILE_TRACE_LEVEL, ALL_LEVELS);
    }

    public int getInitialTraceLevel() {
        return getFileTraceLevel();
    }

    public long getExpiredTime() {
        SharedPreferences prefs = prefs();
        return prefs == null ? DEFAULT_EXPIRED_TIME : prefs.getLong(KEY_EXPIRED_TIME, DEFAULT_EXPIRED_TIME);
    }
}
