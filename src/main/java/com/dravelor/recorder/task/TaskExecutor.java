/*
 * Both static fields are created lazily under the class lock in init. execute and runOnMainThread
 * call init themselves, so no setup call is needed before use.
 */
package com.dravelor.recorder.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executor of the strategy SDK: requests run on a small worker pool and their results
 * are handed back to the main thread. init() may be called any number of times; the pool and the
 * main-thread handler are made once.
 */
public final class TaskExecutor {

    private static ExecutorService executor;
    private static Handler mainHandler;

    private TaskExecutor() {
    }

    public static synchronized void init() {
        if (executor == null) {
            // The pool has at most two threads; further tasks wait in its unbounded queue.
            executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "TaskExecutor-" + count.incrementAndGet());
                    // Daemon threads do not keep the VM alive. They are named TaskExecutor-1 and
                    // TaskExecutor-2 in the order they are made.
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void execute(Runnable runnable) {
        init();
        executor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        init();
        // On the main thread the runnable runs at once, before this call returns; from any other
        // thread it is queued behind pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
