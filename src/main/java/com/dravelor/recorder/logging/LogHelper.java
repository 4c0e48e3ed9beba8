/*
 * Thin static wrappers that forward straight to LogFacade with no configuration check, unlike
 * GatedLogger, so whether a message is written depends only on LogFacade's sink being ready.
 */
package com.dravelor.recorder.logging;

import java.util.ArrayList;
import java.util.HashMap;

public class LogHelper {

    private static HashMap<String, ArrayList<String>> messageBuckets = new HashMap<>();
    private static HashMap<String, ArrayList<Long>> timeBuckets = new HashMap<>();
    public static String tag = null;

    public static void verbose(final String tag, final String message) {
        LogFacade.verbose(tag, message);
    }

    public static void v(final String tag, final String message) {
        verbose(tag, message);
    }

    /**
     * The throwable's stack trace is appended to the message by LogFacade before it reaches the
     * sink.
     */
    public static void verbose(final String tag, final String message, Throwable t) {
        LogFacade.verbose(tag, message, t);
    }

    public static void debug(final String tag, final String message) {
        LogFacade.debug(tag, message);
    }


    public static void error(final String tag, final String message) {
        LogFacade.error(tag, message);
    }

    public static void error(final String tag, final String message, Throwable t) {
        LogFacade.error(tag, message, t);
    }

    public static void warn(final String tag, final String message) {
        LogFacade.warn(tag, message);
    }

    /**
     * Forwards to the sink's flush, which does nothing until the file tracer has been created.
     */
    public static void flush() {
        LogFacade.flush();
    }
}
