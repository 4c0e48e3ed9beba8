/*
 * Process-wide error sink: handle logs a throwable, lets an optional ErrorFilter consume it, and
 * otherwise reacts to OutOfMemoryError by requesting garbage collection. The single instance comes
 * from getInstance through the lazily loaded Holder class, and init records the application
 * context once.
 */
package com.dravelor.recorder.app;

import android.content.Context;

public class ErrorHandler {

    private volatile Context appContext;

    private ErrorHandler() {}

    /**
     * Double-checked locking on the volatile field keeps only the first non-null context; later
     * calls and null contexts change nothing.
     */
    public void init(Context context) {
        if (context != null && appContext == null) {
            synchronized (this) {
                if (appContext == null) {
                    appContext = context.getApplicationContext();
                }
            }
        }
    }

    public void handle(Throwable throwable) {
        if (throwable == null) {
            return;
        }

        logError(throwable);

        // Read once into a local so a concurrent change of the volatile field cannot swap the
        // filter between the null check and the call.
        ErrorFilter filter = errorFilter;

        if (filter != null && filter.handle(throwable)) {
            return;
        }

        if (throwable instanceof OutOfMemoryError) {
            handleOutOfMemory((OutOfMemoryError) throwable);
        }
    }

    private void handleOutOfMemory(OutOfMemoryError error) {
        if (appContext != null) {
        }

        System.gc();
        System.gc();
    }

    private void logError(Throwable throwable) {
        if (appContext == null) {
            return;
        }
    }

    public static ErrorHandler getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {

        static final ErrorHandler INSTANCE = new ErrorHandler();
    }

    private volatile ErrorFilter errorFilter;

    public interface ErrorFilter {

        boolean handle(Throwable throwable);
    }
}
