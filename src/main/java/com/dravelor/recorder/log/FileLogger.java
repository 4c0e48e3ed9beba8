/*
 * Collects formatted log text in memory and writes it, on a dedicated HandlerThread, to files
 * chosen by LogConfig. Callers append to the active buffer under the object lock. A flush swaps
 * the active and idle buffers and writes the idle one, so callers keep appending while the file
 * write runs. Flushes come from a periodic message posted again after each flush, and early once
 * the active buffer reaches the configured size. Each flush reopens the stream only when the
 * target file changed or disappeared, and holds a FileLock while writing.
 */
package com.dravelor.recorder.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dravelor.recorder.display.LogBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLogger extends BaseLogger implements Handler.Callback {

    private LogConfig config;

    /**
     * Output for log file
     */
    private FileOutputStream stream;
    /**
     * Current used trace file
     */
    private File logFile;

    /**
     * Log buffer
     */
    private volatile LogBuffer bufferA;
    /**
     * bufferA and bufferB are fixed; activeBuffer and idleBuffer only ever point at one of them
     * each, swapped under the object lock.
     */
    private volatile LogBuffer bufferB;
    private volatile LogBuffer activeBuffer;
    private volatile LogBuffer idleBuffer;

    /**
     * Buffer used to write to trace file (avoid allocate buffer at most of time)
     */
    private char[] charBuffer;

    /**
     * Flush (only write log in this thread)
     */
    private HandlerThread thread;
    private Handler handler;

    /**
     * Set for the duration of flushBuffer, which returns at once while it is true.
     */
    private volatile boolean writing = false;

    public FileLogger(int level, boolean enabled, LogFormatter formatter, LogConfig config) {
        super(level, enabled, formatter);

        setConfig(config);

        bufferA = new LogBuffer();
        bufferB = new LogBuffer();

        activeBuffer = bufferA;
        idleBuffer = bufferB;

        charBuffer = new char[config.getBufferSize()];

        openStream();

        // The second HandlerThread argument is the thread priority, taken from maxBackups, whose
        // LogConfig default 10 equals Android's background priority.
        thread = new HandlerThread(config.getFileName(), config.getMaxBackups());

        if (thread != null) {
            thread.start();
        }

        if (thread.isAlive()) {
            handler = new Handler(thread.getLooper(), this);
        }
        // Starts the periodic flush cycle; every flush posts the next one, so it keeps running for
        // the lifetime of the thread.
        scheduleNextFlush();

        // Removes day directories older than maxAge once, 15 seconds after construction, on the
        // writer thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // cleanup old dir
                getConfig().cleanupOldDirs();
            }
        }, 15*1000);
    }

    public FileLogger(LogConfig config) {
        this(63, true, LogFormatter.INSTANCE, config);
    }

    public void scheduleFlush() {
        // Removing pending flush messages also cancels the delayed periodic one, and handleMessage
        // posts a new one afterwards, so only one flush stays queued.
        if (handler.hasMessages(MSG_FILE_WRITE)) {
            handler.removeMessages(MSG_FILE_WRITE);
        }
        handler.sendEmptyMessage(MSG_FILE_WRITE);
    }

    @Override
    protected void writeRecord(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
        writeRaw(getFormatter().format(level, thread, millis, tag, msg, tr));
    }

    @Override
    protected void writeRaw(String logInfo) {
        synchronized (this) {
            activeBuffer.append(logInfo);
        }

        // The size is read outside the lock, so the threshold is approximate; reaching the
        // configured size causes an immediate flush rather than waiting for the interval.
        if (activeBuffer.length() >= getConfig().getBufferSize()) {
            scheduleFlush();
        }
    }

    private static final int MSG_FILE_WRITE = 1024;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_FILE_WRITE:
                try {
                    flushBuffer();
                } catch (Throwable t) {
                    // nothing
                }
                scheduleNextFlush();
                break;
            default:
                break;
        }
        return true;
    }

    private void scheduleNextFlush() {
        handler.sendEmptyMessageDelayed(MSG_FILE_WRITE, getConfig().getFlushInterval());
    }

    private void flushBuffer() {
		// Writes happen only on the writer thread; calls from any other thread do nothing.
		if (Thread.currentThread() != thread || writing) {
			return;
		}

        writing = true;

		swapBuffers();

        FileOutputStream out = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            out = openStream();

            if (out != null) {

                channel = out.getChannel();
                // Blocks until an exclusive lock on the file is granted, so separate processes
                // using the same file do not interleave writes.
                lock = channel.lock();

                OutputStreamWriter w = new OutputStreamWriter(out);

                if (w != null) {
                    idleBuffer.writeTo(w, charBuffer);
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    // do nothing
                }
            }

            // Cleared in finally, so a batch that failed to write is dropped instead of being
            // written again with the next one.
            idleBuffer.clear();
        }

        writing = false;
    }

    private FileOutputStream openStream() {
        File file = getConfig().currentFile();
        // Reopens when the current file was deleted or is no longer writable, or when LogConfig
        // returns a different file, such as a new day or a rollover. On the first call logFile is
        // null, so the second clause opens the stream.
        if ((logFile != null && (!logFile.exists() || !logFile.canWrite())) || ((file != null && !file.equals(logFile)))) {
            logFile = file;
            closeStream();
            FileOutputStream out = null;
            try {
                // Opened in append mode, so reopening the same file adds to it instead of
                // truncating it.
                out = new FileOutputStream(logFile, true);
            } catch (IOException e) {
                // On failure null is returned, and flushBuffer then skips writing but still clears
                // the buffer.
                return out;
            }
            stream = out;
        }

        return stream;
    }

    private void closeStream() {
        try {

            if (stream != null) {
                stream.flush();
                stream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void swapBuffers() {
        synchronized (this) {
            if (activeBuffer == bufferA) {
                activeBuffer = bufferB;
                idleBuffer = bufferA;
            } else {
                activeBuffer = bufferA;
                idleBuffer = bufferB;
            }
        }
    }

    public LogConfig getConfig() {
        return config;
    }

    public void setConfig(LogConfig config) {
        this.config = config;
    }
}
