/*
 * Routes trace messages to a file writer and to a console logger, each behind its own volatile
 * on/off flag, and keeps the file writer's level in step with the trace configuration.
 * Construction builds the writer from a LogConfig and registers this object as a preference
 * listener, so later level changes reach onSharedPreferenceChanged. getLogDirectory chooses where
 * the log files live and is called before construction to build that config.
 */
package com.dravelor.recorder.logging;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.log.FileLogger;
import com.dravelor.recorder.log.LogConfig;
import com.dravelor.recorder.log.LogcatLogger;

import java.io.File;

public class FileTracer implements SharedPreferences.OnSharedPreferenceChangeListener {

    private FileLogger fileWriter;

    private volatile boolean enabled = true;

    /**
     * Read from a static at construction time, so a value LogFacade stored there before the tracer
     * existed carries over as the starting state.
     */
    private volatile boolean fileLogging = TraceConfig.fileTraceEnabled;

    private volatile boolean consoleLogging = TraceConfig.consoleTraceEnabled;

    public static File getLogDirectory() {
        // Prefers a "logs" directory on external storage; an empty path or any exception leaves
        // base null so the internal files directory is tried next.
        File base = null;
        if (FileUtils.hasExternalStorage()) {
            String sdpath = FileUtils.getExternalPath(AppContext.getAppContext(), "logs", true);
            if (!TextUtils.isEmpty(sdpath)) {
                try {
                    base = new File(sdpath);
                } catch (Exception e) {
                    // Fall back to the internal files directory below.
                }
            }
        }
        try {
            if (base == null) {
                base = new File(AppContext.getAppContext().getFilesDir(), "logs");
            }
        } catch (Exception e) {
            // No directory is available; the caller handles null.
        }
        // Null only when the internal fallback also throws, for example when no application
        // context is available; callers must check for it.
        return base;

    }

    public FileTracer(LogConfig config) {
        // The writer is assigned before registering, so a listener callback that fires at once
        // already finds it.
        fileWriter = new FileLogger(config);
        TraceConfig.getInstance().registerListener(this);
    }

    public void flush() {
        if (fileWriter != null) {
            fileWriter.scheduleFlush();
        }
    }

    public void log(int level, String Tag, String msg, Throwable tr) {

            if (isEnabled()) {
                if (isFileLogging()) {
                    if (fileWriter != null) {
                        fileWriter.log(level, Thread.currentThread(), System.currentTimeMillis(), Tag, msg, tr);
                    }
                }
                if (isConsoleLogging()) {
                    LogcatLogger.INSTANCE.log(level, Thread.currentThread(), System.currentTimeMillis(), Tag, msg, tr);
                }
            }

    }

    public final boolean isEnabled() {
        return enabled;
    }


    public final void setFileLogging(boolean z) {
        // Flushes pending output before the flag changes, so lines already queued are pushed out
        // even when file logging is being switched off.
        fileWriter.scheduleFlush();
        fileLogging = z;
    }

    public final boolean isFileLogging() {
        return fileLogging;
    }

    public final boolean isConsoleLogging() {
        return consoleLogging;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key also triggers a re-read, so the level is refreshed when a change cannot be
        // tied to a single key.
        if ("debug.file.tracelevel".equals(key) || key == null) {
            int logLevel = TraceConfig.getInstance().getFileTraceLevel();
            // Logged at level 16 before setLevel runs, so this notice is filtered by the old file
            // level, not the new one.
            log(16, "WnsTracer", "File Trace Level Changed = " + logLevel, null);
            fileWriter.setLevel(logLevel);
        }
    }

}
