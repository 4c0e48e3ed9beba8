/*
 * Logs through LogFacade only while the app configuration says logging is on; the check runs on
 * every call with nothing cached, so switching the setting takes effect on the next message.
 */
package com.dravelor.recorder.logging;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;

public class GatedLogger {

    private static boolean isLoggingEnabled() {
        return AppConfig.isLoggingEnabled(AppContext.getAppContext());
    }

    public static void verbose(final String tag, final String message) {
        if (isLoggingEnabled()) {
            LogFacade.verbose(tag, message);
        }
    }

    /**
     * Short alias for verbose that passes through the same gate.
     */
    public static void v(final String tag, final String message) {
        verbose(tag, message);
    }

    public static void debug(final String tag, final String message) {
        if (isLoggingEnabled()) {
            LogFacade.debug(tag, message);
        }
    }

    public static void info(final String tag, final String message) {
        if (isLoggingEnabled()) {
            LogFacade.info(tag, message);
        }
    }

    public static void warn(final String tag, final String message) {
        if (isLoggingEnabled()) {
            LogFacade.warn(tag, message);
        }
    }

    public static void error(final String tag, final String message) {
        if (isLoggingEnabled()) {
            LogFacade.error(tag, message);
        }
    }

    /**
     * The throwable is passed on, and LogFacade appends its stack trace to the message before it
     * reaches the sink.
     */
    public static void error(final String tag, final String message, Throwable t) {
        if (isLoggingEnabled()) {
            LogFacade.error(tag, message, t);
        }
    }
}
