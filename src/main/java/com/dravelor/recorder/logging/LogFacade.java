/*
 * Static entry point for app logging: every call is forwarded to the current LogSink, which by
 * default is an AsyncLogger writing through a FileTracer. Overloads taking a Throwable turn it
 * into one message by appending a newline and its stack trace. The AsyncLogger builds its
 * FileTracer in a thread-pool job, so calls made before that job finishes, or after it fails, are
 * dropped silently; only setEnabled still has an effect, by storing the flag where the tracer
 * reads it when created.
 */
package com.dravelor.recorder.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.log.LogConfig;

import java.io.File;

public class LogFacade {
    private static final LogSink defaultLogger = new AsyncLogger();
    /**
     * Volatile so a replaced sink is seen by all threads; getDelegate falls back to defaultLogger
     * if it is ever null.
     */
    private static volatile LogSink logger = defaultLogger;

    public static void verbose(final String tag, final String message) {
        getDelegate().verbose(tag, message);
    }

    public static void verbose(final String tag, final String message, Throwable t) {
        // Example: message "load failed" with an exception becomes "load failed", a newline, then
        // that exception's full stack trace text.
        getDelegate().verbose(tag, message + "\n" + stackTraceOf(t));
    }

    public static void debug(final String tag, final String message) {
        getDelegate().debug(tag, message);
    }

    public static void info(final String tag, final String message) {
        getDelegate().info(tag, message);
    }

    public static void warn(final String tag, final String message) {
        getDelegate().warn(tag, message);
    }


    public static void warn(final String tag, final String message, Throwable t) {
        getDelegate().warn(tag, message + "\n" + stackTraceOf(t));
    }

    public static void error(final String tag, final String message) {
        getDelegate().error(tag, message);
    }

    public static void error(final String tag, final String message, Throwable t) {
        getDelegate().error(tag, message + "\n" + stackTraceOf(t));
    }

    public static void flush() {
        getDelegate().flush();
    }

    public static void setEnabled(boolean enabled) {
        LogSink delegate = getDelegate();
        delegate.setEnabled(enabled);
    }

    public interface LogSink {
        void verbose(final String tag, final String message);

        void debug(final String tag, final String message);

        void info(final String tag, final String message);

        void warn(final String tag, final String message);

        void error(final String tag, final String message);

        void flush();

        void setEnabled(boolean enabled);
    }

    private static LogSink getDelegate() {
        // Read once into a local so the null check and the return use the same value even if the
        // field changes in between.
        LogSink current = logger;
        return current == null ? defaultLogger : current;
    }


    private static String stackTraceOf(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    private static class AsyncLogger implements LogSink {

        /**
         * Written by the pool thread and read by logging threads; volatile makes the finished
         * tracer visible to them.
         */
        private volatile FileTracer fileTracer;

        private AsyncLogger() {
            ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext jobContext) {
                    try {
                        // A null directory skips setup, leaving fileTracer null and every log call
                        // below a no-op.
                        File logFolder = FileTracer.getLogDirectory();
                        if (logFolder != null) {
                            final int defaultLevel = TraceConfig.getInstance().getInitialTraceLevel();
                            final long expiredTime = TraceConfig.getInstance().getExpiredTime();
                            String processName = null;
                            Context context = AppContext.getAppContext();
                            if (context != null) {
                                processName = SystemUtils.getProcessName(context);
                                if (processName != null) {
                                    // Example: a process named "app:sync" becomes "app.sync",
                                    // giving prefix "file.tracer.app.sync" and suffix
                                    // ".app.sync.log", so different processes get different file
                                    // names.
                                    processName = processName.toLowerCase().replace(':', '.');
                                }
                            }
                            if (TextUtils.isEmpty(processName)) {
                                // Used when the process name is unknown, giving "file.tracer.main"
                                // and ".main.log".
                                processName = "main";
                            }
                            String prefix = "file.tracer." + processName;
                            String suffix = "." + processName + ".log";
                            LogConfig logConfig = new LogConfig(logFolder,
                                    defaultLevel, 256 * 1024, 8 * 1024, prefix, 10 * 1000, 10, suffix, expiredTime);
                            fileTracer = new FileTracer(logConfig);
                        }
                    } catch (Throwable t) {
                        // File logging stays off if it cannot be set up.
                    }
                    return null;
                }
            });
        }

        // Trace levels are bit flags: 1, 2, 4, 8 and 16 from verbose to error.
        @Override
        public void verbose(String tag, String message) {
            if (fileTracer != null) {
                fileTracer.log(1, tag, message, null);
            }
        }

        @Override
        public void debug(String tag, String message) {
            if (fileTracer != null) {
                fileTracer.log(2, tag, message, null);
            }
        }

        @Override
        public void info(String tag, String message) {
            if (fileTracer != null) {
                fileTracer.log(4, tag, message, null);
            }
        }

        @Override
        public void warn(String tag, String message) {
            if (fileTracer != null) {
                fileTracer.log(8, tag, message, null);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (fileTracer != null) {
                fileTracer.log(16, tag, message, null);
            }
        }

        @Override
        public void flush() {
            if (fileTracer != null) {
                fileTracer.flush();
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (fileTracer != null) {
                fileTracer.setFileLogging(enabled);
            } else {
                // Before the tracer exists the flag is stored statically; FileTracer reads it as
                // its initial file-logging state when it is constructed.
                TraceConfig.fileTraceEnabled = enabled;
            }
        }
    }
}
