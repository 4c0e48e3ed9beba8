/*
 * Stand-in for the maker's com.ox.component ThreadPool (not served by any registry).
 * Background work runs on a shared ExecutorService or on one background HandlerThread; UI work is
 * posted to a Handler on the main looper. getInstance().submit(Job) runs a Job on the executor
 * and hands back a Future of its result.
 */
package com.ox.component.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    /** A unit of work for submit(). */
    public interface Job<T> {
        T run(JobContext jobContext);
    }

    /** Handed to a running Job. */
    public interface JobContext {
    }

    private static final ThreadPool INSTANCE = new ThreadPool();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPool-" + count.incrementAndGet());
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private static volatile Handler mainHandler;
    private static volatile Handler backgroundHandler;

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    /** Runs the job on the pool. */
    public <T> Future<T> submit(final Job<T> job) {
        final JobContext context = new JobContext() {
        };
        return EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() {
                return job.run(context);
            }
        });
    }

    // ---- background ----

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnNonUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EXECUTOR.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            synchronized (ThreadPool.class) {
                if (backgroundHandler == null) {
                    HandlerThread thread = new HandlerThread("ThreadPool-background");
                    thread.start();
                    backgroundHandler = new Handler(thread.getLooper());
                }
            }
        }
        return backgroundHandler;
    }

    public static void runInBackground(Runnable runnable) {
        getBackgroundHandler().post(runnable);
    }

    public static void runInBackgroundDelayed(Runnable runnable, long delayMillis) {
        getBackgroundHandler().postDelayed(runnable, delayMillis);
    }

    // ---- main thread ----

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadPool.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(runnable);
        }
    }

    public static void postOnUiThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
