/*
 * Runnable template that runs doWork and passes any Throwable it throws to onError. onFinish is
 * called afterwards in both cases, because the finally block runs even after the return.
 */
package com.dravelor.recorder.task;

public abstract class SafeTask implements Runnable {
    private static final String className = SafeTask.class.getName();

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Throwable e) {
            onError(e);
            return;
        } finally {
            onFinish();
        }
    }

    protected abstract void doWork() throws Throwable;

    protected abstract void onError(Throwable e);

    protected abstract void onFinish();
}
