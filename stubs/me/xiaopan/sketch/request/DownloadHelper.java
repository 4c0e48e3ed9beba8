/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

import java.io.File;

/** Builds a download; commit() starts it. */
public final class DownloadHelper {
    private final File cacheDir;
    private final String uri;
    private final DownloadListener listener;

    public DownloadHelper(File cacheDir, String uri, DownloadListener listener) {
        this.cacheDir = cacheDir;
        this.uri = uri;
        this.listener = listener;
    }

    public DownloadRequest commit() {
        DownloadRequest request = new DownloadRequest(uri, cacheDir, listener);
        request.start();
        return request;
    }
}
