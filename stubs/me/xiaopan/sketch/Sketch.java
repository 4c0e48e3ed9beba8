/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch;

import android.content.Context;

import me.xiaopan.sketch.request.DownloadHelper;
import me.xiaopan.sketch.request.DownloadListener;

import java.io.File;

public final class Sketch {
    private static volatile Sketch instance;

    private final File downloadCacheDir;

    private Sketch(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        // This is a plain folder with no size limit, unlike Sketch's disk cache, which evicts old
        // entries.
        downloadCacheDir = new File(base, "sketch");
    }

    public static Sketch with(Context context) {
        if (instance == null) {
            synchronized (Sketch.class) {
                if (instance == null) {
                    instance = new Sketch(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /** Downloads uri (http or https) into the download cache; commit() on the result starts it. */
    public DownloadHelper download(String uri, DownloadListener listener) {
        return new DownloadHelper(downloadCacheDir, uri, listener);
    }
}
