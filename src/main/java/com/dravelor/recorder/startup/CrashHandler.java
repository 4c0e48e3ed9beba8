/*
 * Global uncaught-exception handler installed by CrashReporter.install. It adds activity info to
 * the throwable, then asks the listener whether the crash is handled. When the crash is handled
 * and the thread has a Looper, it reports the crash and keeps restarting Looper.loop so the thread
 * survives. It passes unhandled crashes to the handler that was installed before it.
 */
package com.dravelor.recorder.startup;

import android.os.Looper;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    final CrashReporter.CrashListener callback;

    CrashHandler(CrashReporter.CrashListener callback) {
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Runs before the listener, so onCrash already sees the message with activity info
        // appended.
        CrashReporter.appendActivityInfo(throwable);
        boolean hasHandled = false;
        if (callback != null) {
            hasHandled = callback.onCrash(thread, throwable);
        }
        if (hasHandled) {
            CrashReporter.reportCrash(thread, throwable);
            // Only a thread with a prepared Looper can resume message processing. Without one, the
            // crash is reported and the handler simply returns.
            if (Looper.myLooper() != null) {
                // Keep this thread's looper running for as long as the callback handles each crash
                for (;;) {
                    try {
                        // Resumes processing messages on this thread. A later exception lands in
                        // the catch block, and a handled one leads back into the loop.
                        Looper.loop();
                    } catch (Throwable e) {
                        if (callback.onCrash(Thread.currentThread(), e)) {
                            CrashReporter.reportCrash(Thread.currentThread(), e);
                        } else {
                            CrashReporter.appendActivityInfo(e);
                            // Skips the hand-off when the saved handler is this one, which avoids
                            // calling itself again.
                            if (CrashReporter.defaultHandler != this) {
                                CrashReporter.defaultHandler.uncaughtException(thread, e);
                            }
                            // Leaves the loop once a crash goes unhandled, so the thread can end.
                            break;
                        }
                    }
                }
            }
        } else {
            if (CrashReporter.defaultHandler != this) {
                CrashReporter.defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
