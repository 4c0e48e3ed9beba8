/*
 * Subclasses put their work in run, and the private runner wraps it so that rescheduling is
 * decided after each run. All instances share two lazily made handlers: one on the main looper,
 * and one on a single thread named "DelayedAction" that serves every worker-mode task in turn.
 */
package com.dravelor.recorder.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A task run later on the main thread (mode 1) or on a shared worker thread (mode 2).
 * <p>
 * start() runs it after the delay, execute() runs it at once (directly when already on its
 * thread). While running, the task may call setDelay to be run again after that delay, or
 * retry() to be run again after its delay while retries remain.
 */
public abstract class DelayedAction implements Runnable {

    public static final int MODE_MAIN = 1;
    public static final int MODE_WORKER = 2;

    private static Handler mainHandler;
    private static Handler workerHandler;

    private final int mode;
    private long delay;
    private int retries;
    private boolean again;

    /**
     * Delay and retries start at 0, so start() runs at once and retry() returns false.
     */
    public DelayedAction(int mode) {
        this.mode = mode;
    }

    /**
     * A worker-thread task first run after delayMs, and retried at most retries times.
     */
    public DelayedAction(long delayMs, int retries) {
        this.mode = MODE_WORKER;
        this.delay = delayMs;
        this.retries = retries;
    }

    private static synchronized Handler handler(int mode) {
        // Any mode other than MODE_MAIN, not only MODE_WORKER, goes to the worker thread.
        if (mode == MODE_MAIN) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("DelayedAction");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before each run, so only a setDelay or retry made during this
            // run asks for another.
            again = false;
            try {
                DelayedAction.this.run();
            } finally {
                // Checked in finally, so a re-run asked for before run threw is still posted; the
                // exception then goes on to the looper.
                if (again) {
                    handler(mode).postDelayed(this, delay);
                }
            }
        }
    };

    public long getDelay() {
        return delay;
    }

    /**
     * Sets the delay; called from run, the task is run once more after it.
     */
    public void setDelay(long delayMs) {
        this.delay = delayMs;
        this.again = true;
    }

    /**
     * Called from run: runs the task once more after its delay if retries remain. Returns whether
     * it will.
     */
    protected boolean retry() {
        // Example: built with retries 2, retry succeeds twice and returns false the third time,
        // and no re-run is set then.
        if (retries <= 0) {
            return false;
        }
        retries--;
        again = true;
        return true;
    }

    /** Runs the task after its delay on its thread. */
    public void start() {
        // Calling start twice posts two runs of the same runner, and cancel drops both.
        handler(mode).postDelayed(runner, delay);
    }

    /** Runs the task now: directly when already on its thread, else posted to it. */
    public void execute() {
        Handler handler = handler(mode);
        // Runs inline when the caller is already on the task's looper, so the run finishes before
        // execute returns.
        if (Looper.myLooper() == handler.getLooper()) {
            runner.run();
        } else {
            handler.post(runner);
        }
    }

    /** Drops a pending run. */
    public void cancel() {
        handler(mode).removeCallbacks(runner);
    }
}
