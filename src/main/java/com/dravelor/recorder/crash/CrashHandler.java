/*
 * Lazily created synchronized singleton. init passes SdkManager to CrashReporter.install and logs
 * and swallows any RuntimeException. report counts a handled failure and logs the running total
 * through GatedLogger.
 */
package com.dravelor.recorder.crash;

import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.startup.CrashReporter;
import com.dravelor.recorder.startup.SdkManager;

/**
 * Used by screens whose network request failed: init makes sure the app's crash reporter is in
 * place before they try again, report notes the handled failure in the log.
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    /**
     * The number of report calls on this instance, kept only in memory, so it starts from zero
     * with each process.
     */
    private int handledCount;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Installs the crash reporter with SdkManager as its listener. Does nothing when it is
     * already installed or SdkManager is not set up.
     */
    public void init() {
        try {
            CrashReporter.install(SdkManager.getInstance());
        } catch (RuntimeException e) {
            GatedLogger.debug(TAG, "not set up: " + e.getMessage());
        }
    }

    /**
     * Counts and logs a failure that was caught and handled.
     */
    public synchronized void report() {
        // Synchronized, so concurrent reports each log a distinct number.
        handledCount++;
        GatedLogger.debug(TAG, "handled failure #" + handledCount);
    }
}
