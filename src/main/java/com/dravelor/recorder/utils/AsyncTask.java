package com.dravelor.recorder.utils;

import java.util.concurrent.Executor;

/**
 * The app's background task: android.os.AsyncTask with the app's default executor.
 * execute runs tasks one at a time on SERIAL_EXECUTOR; executeOnExecutor(EXECUTOR, ...) or
 * THREAD_POOL_EXECUTOR runs them in parallel.
 */
@SuppressWarnings("deprecation")
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /** The app's default executor for parallel tasks. */
    public static final Executor EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
}
