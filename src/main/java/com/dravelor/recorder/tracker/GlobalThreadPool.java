/*
 * Each call makes one new DelayedRunnable and starts it; nothing is kept, so a scheduled job
 * cannot be cancelled from here.
 */
package com.dravelor.recorder.tracker;

/**
 * Runs background jobs on the shared worker thread of {@link DelayedAction}.
 */
public class GlobalThreadPool {

    /**
     * Runs the job on the worker thread after delayMs; retries is the number of re-runs the job
     * may ask for.
     */
    public static void schedule(Runnable job, long delayMs, int retries) {
        new DelayedRunnable(delayMs, retries, job).start();
    }
}
