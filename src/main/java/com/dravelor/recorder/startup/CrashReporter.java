/*
 * Static crash utilities. install replaces the default uncaught-exception handler with a
 * CrashHandler and keeps the previous one for delegation. reportCrash sends crash details to the
 * statistics service, and the helpers pull a trimmed message or a single stack-trace line out of a
 * throwable, returning "" on null or bad input.
 */
package com.dravelor.recorder.startup;

import com.umeng.statistics.StatisticsUtils;
import com.umeng.umengsdk.extrastatistics.ExtraStatisticsManager;

import java.lang.reflect.Field;

public class CrashReporter {

    /**
     * Handler that was the default before install. install only proceeds while this is null, and
     * CrashHandler passes unhandled crashes to it.
     */
    static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Wraps the throwable in a new Throwable whose message is the original message plus the thread
     * name, and reports that wrapper's toString(). For example, message "boom" on thread "main"
     * gives "java.lang.Throwable: boom(main)". A null message becomes "", giving
     * "java.lang.Throwable: (main)".
     */
    public static void reportCrash(Thread thread, Throwable throwable) {
        String extra = "";
        if (throwable != null) {
            String origMsg = throwable.getMessage();
            if (origMsg == null) {
                origMsg = "";
            }
            if (thread != null) {
                origMsg = origMsg + "(" + thread.getName() + ")";
            } else {
                origMsg = origMsg + "(thread is null)";
            }
            Throwable tempEx = new Throwable(origMsg, throwable);
            extra = tempEx.toString();

        } else {
            extra = "throwable is null";
        }
        StatisticsUtils.statisics("fun", "crash", new String[] { "einfo", extra });
    }

    /**
     * Returns "" for a null throwable, a negative index or an index at or past the trace length.
     * Otherwise it returns the trimmed frame text.
     */
    public static String getStackTraceLine(Throwable throwable, int index) {
        String line = "";
        if (throwable != null) {
            StackTraceElement[] stacks = throwable.getStackTrace();
            if (stacks != null && index >= 0 && index < stacks.length) {
                line = stacks[index].toString().trim();
            }
        }
        return line;
    }

    /**
     * Returns "" when the throwable or its message is null.
     */
    public static String getTrimmedMessage(Throwable throwable) {
        String msg = "";
        if (throwable != null) {
            String origMsg = throwable.getMessage();
            if (origMsg != null) {
                msg = origMsg.trim();
            }
        }
        return msg;
    }

    /**
     * Synchronized so two concurrent calls cannot both capture and replace the handler. It returns
     * true only for the call that installed.
     */
    public static synchronized boolean install(CrashListener callback) {
        boolean ret = false;
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(callback));
            ret = true;
        }
        return ret;
    }

    // Appends the current activity info to the throwable's message through reflection
    static void appendActivityInfo(Throwable throwable) {
        try {
            String tmpMsg = throwable.getMessage() + "("
                    + ExtraStatisticsManager.getInstance().getCurActivityInfo() + ")";

            Class clsThrowable = Throwable.class;
            // Character codes that are joined into the name of the declared Throwable field to
            // overwrite.
            int[] tmpNames = new int[] {100, 101, 116, 97, 105, 108, 77, 101, 115, 115, 97, 103, 101};
            String fieldName = "";
            for (int code : tmpNames) {
                fieldName += (char)code;
            }
            Field f = clsThrowable.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(throwable, tmpMsg);
            f.setAccessible(false);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Return true to mark a crash as handled, so it is reported and the Looper is kept alive.
     * Return false to pass the crash to the previous handler.
     */
    public interface CrashListener {
        boolean onCrash(Thread thread, Throwable throwable);
    }
}
