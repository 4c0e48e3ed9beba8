/*
 * Runs a ranged HTTP download as a small state machine. The job is INIT after construction,
 * DOWNLOADING once getLoadInfo claims it, and then FAILED, STOPPED or FINISHED. The constructor
 * does blocking network work and may already fail, so isFailed can be true right after
 * construction. Range threads share the byte counter and the progress-throttle time, both updated
 * under the job's lock, and they poll the volatile state between reads, which is how stop and
 * cancel reach them.
 */
package com.dravelor.recorder.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL to a local file in byte ranges, one thread per range. It is created on a
 * worker thread (DownloadTask), where the constructor asks the server for the size and prepares
 * the file; getLoadInfo then runs the range threads and waits for them.
 * <p>
 * Progress goes to the handler as message 1 with a Bundle {type, downloadUrl, localFile,
 * compeleteSize, fileSize, contentInfoBO}; the last message 1 has compeleteSize == fileSize.
 * A failure goes out as message 2 with {contentInfoBO, type}.
 */
public class DownloadJob<T extends Serializable> {

    private static final int STATE_INIT = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_FINISHED = 4;
    private static final int STATE_FAILED = 5;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /** Progress messages are sent at most this often, besides the final one. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String urlstring;
    private final String localFile;
    private final int threadCount;
    private final Context context;
    private final Handler handler;
    private final Serializable downloadData;
    private final int type;

    /**
     * Holds one record per byte range; init fills it, finish empties it, and it stays empty when
     * init failed.
     */
    private final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
    private volatile int state = STATE_INIT;
    private int fileSize;
    /**
     * Bytes written by all range threads together; it changes only in addComplete, under the lock.
     */
    private int completeSize;
    /**
     * Time of the last throttled progress message; read and written under the lock.
     */
    private long lastProgressTime;
    private LoadInfo loadInfo;

    public DownloadJob(String urlstring, String localFile, int threadCount, Context context,
                       Handler handler, Serializable downloadData, int type) {
        this.urlstring = urlstring;
        this.localFile = localFile;
        // A count below 1 becomes 1, so the range split never divides by zero.
        this.threadCount = threadCount < 1 ? 1 : threadCount;
        this.context = context;
        this.handler = handler;
        this.downloadData = downloadData;
        this.type = type;
        init();
    }

    /** Reads the size, creates the file at full length and splits it into ranges. */
    private void init() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlstring).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // This size probe accepts 206 as well as 200.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + urlstring);
            }
            // A missing or zero Content-Length fails the job, because the file is preallocated and
            // split by that size.
            fileSize = connection.getContentLength();
            if (fileSize <= 0) {
                throw new IOException("unknown size for " + urlstring);
            }
            File file = new File(localFile);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The file gets its full length up front, so each thread can seek to its own offset
            // and write in place. Mode rwd writes file content to storage synchronously.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.setLength(fileSize);
            } finally {
                raf.close();
            }
            // Example: 10 bytes over 3 threads gives a range of 3 and byte spans 0-2, 3-5 and 6-9;
            // the last range takes the remainder.
            int range = fileSize / threadCount;
            for (int i = 0; i < threadCount; i++) {
                int start = i * range;
                int end = (i == threadCount - 1) ? fileSize - 1 : (i + 1) * range - 1;
                infos.add(new DownloadInfo(i, start, end, 0, urlstring));
            }
            loadInfo = new LoadInfo(fileSize, 0, urlstring);
        } catch (IOException e) {
            // Any failure here marks the job FAILED and sends message 2, so getLoadInfo later
            // returns at once without starting threads.
            e.printStackTrace();
            fail();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    /**
     * Downloads all ranges and waits for them. A job shared by a second task (same URL) that is
     * already running or done just reports its sizes.
     */
    public LoadInfo getLoadInfo() {
        synchronized (this) {
            // Only the first caller moves the job from INIT to DOWNLOADING. Later or concurrent
            // callers, and jobs that already failed or stopped, get a size snapshot and start no
            // threads.
            if (state != STATE_INIT) {
                return new LoadInfo(fileSize, completeSize, urlstring);
            }
            state = STATE_DOWNLOADING;
        }
        // Each thread writes only its own slot, and join makes those writes visible to this
        // thread.
        final boolean[] ok = new boolean[infos.size()];
        List<Thread> threads = new ArrayList<Thread>(infos.size());
        for (int i = 0; i < infos.size(); i++) {
            final int index = i;
            final DownloadInfo info = infos.get(i);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ok[index] = downloadRange(info);
                }
            }, "DownloadJob-" + i);
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                stop();
            }
        }
        boolean allOk = true;
        for (boolean b : ok) {
            allOk &= b;
        }
        // Only a job still DOWNLOADING reports here. Success needs every range complete and the
        // byte total reached, and it sends the final progress message; a stopped job sends
        // nothing.
        if (state == STATE_DOWNLOADING) {
            if (allOk && completeSize >= fileSize) {
                sendProgress(true);
            } else {
                fail();
            }
        }
        loadInfo = new LoadInfo(fileSize, completeSize, urlstring);
        return loadInfo;
    }

    /**
     * Returns true only when the whole span was written. A stop, an I/O error or an early end of
     * stream returns false.
     */
    private boolean downloadRange(DownloadInfo info) {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            connection = (HttpURLConnection) new URL(urlstring).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            // Resumes after the bytes the range already holds; ranges built by init start with
            // none done.
            int start = info.getStartPos() + info.getCompleteSize();
            connection.setRequestProperty("Range", "bytes=" + start + "-" + info.getEndPos());
            int code = connection.getResponseCode();
            raf = new RandomAccessFile(localFile, "rwd");
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                raf.seek(start);
            } else if (code == HttpURLConnection.HTTP_OK && infos.size() == 1 && start == 0) {
                // No range support: the whole body is the single range.
                raf.seek(0);
            } else {
                // A 200 answer carries the whole body, so it is refused unless the job has a
                // single range starting at byte 0.
                throw new IOException("HTTP " + code + " for range of " + urlstring);
            }
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // No read asks for more than what is left of the span, so extra bytes from the server
            // never spill into the next range.
            int remaining = info.getEndPos() - start + 1;
            int read;
            while (remaining > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                // Checked after each read and before the write, so after stop at most the bytes
                // just read are dropped, and false marks the range as incomplete.
                if (state != STATE_DOWNLOADING) {
                    return false;
                }
                raf.write(buffer, 0, read);
                remaining -= read;
                addComplete(read);
            }
            return remaining == 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The counter update and the throttle decision happen under the lock; the message itself is
     * sent outside it.
     */
    private void addComplete(int bytes) {
        boolean send;
        synchronized (this) {
            completeSize += bytes;
            long now = System.currentTimeMillis();
            // The final message is sent once by getLoadInfo, after every range has ended.
            send = completeSize < fileSize && now - lastProgressTime >= PROGRESS_INTERVAL_MS;
            // lastProgressTime starts at 0, so the first chunk always reports. After that, chunks
            // arriving 150 and 260 ms after a message only send on the second.
            if (send) {
                lastProgressTime = now;
            }
        }
        if (send) {
            sendProgress(false);
        }
    }

    private void sendProgress(boolean last) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putString("downloadUrl", urlstring);
        data.putString("localFile", localFile);
        // The final message reports exactly fileSize.
        data.putInt("compeleteSize", last ? fileSize : completeSize);
        data.putInt("fileSize", fileSize);
        data.putSerializable("contentInfoBO", downloadData);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void fail() {
        // The state becomes FAILED even when no handler is set, so isFailed still reports the
        // failure.
        state = STATE_FAILED;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putSerializable("contentInfoBO", downloadData);
        data.putInt("type", type);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /** Called when the task has finished; the range records are no longer needed. */
    public synchronized void finish() {
        // A failed job stays FAILED, so isFailed keeps answering true after finish.
        if (state != STATE_FAILED) {
            state = STATE_FINISHED;
        }
        infos.clear();
    }

    /** Stops the range threads at their next read. */
    public synchronized void stop() {
        // Only a job that has not started or is still running changes; a finished or failed job
        // keeps its state. A stopped INIT job makes getLoadInfo return only a snapshot.
        if (state == STATE_INIT || state == STATE_DOWNLOADING) {
            state = STATE_STOPPED;
        }
    }

    /** Stops the download and removes the partial file. A completed file is kept. */
    public synchronized void cancel() {
        // Completion is judged before stopping. The file of a finished download is kept, and any
        // other file is deleted.
        boolean complete = fileSize > 0 && completeSize >= fileSize;
        stop();
        if (!complete) {
            new File(localFile).delete();
        }
    }
}
