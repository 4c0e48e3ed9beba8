/*
 * Handles the two queues in a fixed order, install before subscription, and posts each stored
 * payload on its own.
 */
package com.dravelor.recorder.tracker;

import android.text.TextUtils;

/**
 * Runs at start-up and after each network change: sends again the install and subscription
 * events that failed before. Each queue is cleared first; an event that fails again is queued
 * again by UploadCallback.
 */
final class LaunchEventTask implements Runnable {

    @Override
    public void run() {
        String qi = EventReporter.getCareQi();
        if (!TextUtils.isEmpty(qi)) {
            // Clearing before posting keeps old entries from being sent twice when a failure
            // queues them again.
            EventReporter.clearCareQi();
            resend(qi, EventReporter.PATH_INSTALL_NEW);
        }
        String qs = EventReporter.getCareQs();
        if (!TextUtils.isEmpty(qs)) {
            EventReporter.clearCareQs();
            resend(qs, EventReporter.PATH_SUB);
        }
    }

    private static void resend(String queue, String path) {
        // Queued payloads are joined with '@'.
        for (String event : queue.split("@")) {
            // Empty pieces are skipped, so "a@@b@" posts only a and b.
            if (!TextUtils.isEmpty(event)) {
                EventReporter.postEvent(event, path);
            }
        }
    }
}
