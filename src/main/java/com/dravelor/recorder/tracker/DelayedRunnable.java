package com.dravelor.recorder.tracker;

final class DelayedRunnable extends DelayedAction {

    final Runnable task;

    /**
     * Instantiates a new Delayed runnable.
     *
     * @param delayMillis the delay millis
     * @param retryCount  the retry count
     * @param r           the Runnable
     */
    DelayedRunnable(long delayMillis, int retryCount, Runnable r) {
        super(delayMillis, retryCount);
        task = r;
    }

    @Override
    public void run() {
        // A null runnable is allowed and makes run do nothing.
        if (task != null) {
            task.run();
        }
    }
}
