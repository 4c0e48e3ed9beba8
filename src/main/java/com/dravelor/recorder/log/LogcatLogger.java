/*
 * Sends each record directly to Android logcat, choosing the Log method from the level bit, and
 * does not use the formatter.
 */
package com.dravelor.recorder.log;

import android.util.Log;

/**
 * Output raw tracer to system logcat
 */
public class LogcatLogger extends BaseLogger {

    /**
     * Shared instance built with the default constructor: all six levels enabled and logging on.
     */
    static public final LogcatLogger INSTANCE = new LogcatLogger();

    @Override
    protected void writeRecord(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
        switch (level) {
            // Level 32, labelled "A" by LogFormatter, goes to Log.e like level 16; any value that
            // is not a single known bit is dropped.
            case 32:
                Log.e(tag, msg, tr);
                break;

            case 1:
                Log.v(tag, msg, tr);
                break;
            case 8:
                Log.w(tag, msg, tr);
                break;
            case 4:
                Log.i(tag, msg, tr);
                break;
            case 2:
                Log.d(tag, msg, tr);
                break;
            case 16:
                Log.e(tag, msg, tr);
                break;
            default:
                break;
        }
    }

    @Override
    protected void writeRaw(String logInfo) {
        // BaseLogger.log only calls writeRecord, so this verbose, empty-tag output is reached only
        // through direct calls to writeRaw.
        Log.v("", logInfo);
    }
}
