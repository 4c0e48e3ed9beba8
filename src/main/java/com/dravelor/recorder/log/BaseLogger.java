/*
 * Base class for loggers that share an on/off switch, a level bit mask and a formatter, and that
 * leave output to subclasses through writeRecord and writeRaw. log() drops every record while
 * disabled; otherwise LogLevelFilter decides whether the record's level passes this logger's mask.
 * The level and enabled fields are volatile, so changes made on one thread are seen by threads
 * that are logging.
 */
package com.dravelor.recorder.log;

import com.dravelor.recorder.display.LogLevelFilter;

public abstract class BaseLogger {

    // All levels: 1 | 2 | 4 | 8 | 16 | 32
    private volatile int level = 63;

    private volatile boolean enabled = true;

    private LogFormatter formatter = LogFormatter.INSTANCE;

    public BaseLogger(int level, boolean enabled, LogFormatter formatter) {
        setLevel(level);
        setEnabled(enabled);
        setFormatter(formatter);
    }

    public BaseLogger() {
        // 63 is the OR of all six level bits, so a logger built this way accepts every level.
        this(63, true, LogFormatter.INSTANCE);
    }

    public void log(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
        if (!isEnabled()) {
            return;
        }
        // this.level is the logger's mask, while level is the single level of the record being
        // logged.
        if (LogLevelFilter.isLoggable(this.level, level)) {
            writeRecord(level, thread, millis, tag, msg, tr);
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    abstract protected void writeRecord(int level, Thread thread, long millis, String tag, String msg, Throwable tr);

    abstract protected void writeRaw(String logInfo);


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }
}
