/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A running download of an http(s) uri. The bytes are kept in a disk cache (a file named by the
 * MD5 of the uri) and served from there next time. The listener hears back on the main thread,
 * unless the request was cancelled first.
 */
public final class DownloadRequest {
    private static final String TAG = "Sketch";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String uri;
    private final File cacheDir;
    private final DownloadListener listener;
    private volatile boolean canceled;

    DownloadRequest(String uri, File cacheDir, DownloadListener listener) {
        this.uri = uri;
        this.cacheDir = cacheDir;
        this.listener = listener;
    }

    /** Stops the download; the listener hears onCanceled(cause). False if it was already over. */
    public synchronized boolean cancel(final CancelCause cause) {
        if (canceled) {
            return false;
        }
        canceled = true;
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCanceled(cause);
                }
            });
        }
        return true;
    }

    void start() {
        if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
            finishError(ErrorCause.URI_INVALID);
            return;
        }
        if (listener != null) {
            // This runs at once on the thread that called commit(); Sketch instead posts onStarted
            // to the main thread.
            listener.onStarted();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                File cacheFile = new File(cacheDir, md5(uri));
                try {
                    if (cacheFile.isFile() && cacheFile.length() > 0) {
                        finishCompleted(new DownloadResult(readFile(cacheFile), ImageFrom.DISK_CACHE));
                        return;
                    }
                    byte[] data = fetch(uri);
                    if (data == null) {
                        return; // cancelled
                    }
                    writeCache(cacheFile, data);
                    finishCompleted(new DownloadResult(data, ImageFrom.NETWORK));
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + uri, e);
                    finishError(ErrorCause.DOWNLOAD_FAIL);
                }
            }
        });
    }

    private byte[] fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (canceled) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void writeCache(File cacheFile, byte[] data) {
        File parent = cacheFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(cacheFile.getPath() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!temp.renameTo(cacheFile)) {
                temp.delete();
            }
        } catch (IOException e) {
            temp.delete();
            Log.w(TAG, "cache write failed", e);
        }
    }

    private void finishCompleted(final DownloadResult result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled && listener != null) {
                    canceled = true; // over: a later cancel() is a no-op
                    listener.onCompleted(result);
                }
            }
        });
    }

    private void finishError(final ErrorCause cause) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled && listener != null) {
                    canceled = true;
                    listener.onError(cause);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
