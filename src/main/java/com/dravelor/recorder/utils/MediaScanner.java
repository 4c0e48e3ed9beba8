/*
 * Wraps MediaScannerConnection.scanFile so callers get a status code along with the uri. Both
 * OnScanCompletedListener overloads adapt the listener to a ScanCallback and end in the
 * ScanCallback overload, which does the scan. The orientation overload also writes the orientation
 * into the new row's video TAGS column before reporting.
 */
package com.dravelor.recorder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds a saved file to the media store so galleries see it.
 */
public class MediaScanner {

    public interface ScanCallback {
        /**
         * Called when the scan is done, off the main thread. uri is null when the file could not
         * be added; status is 0 on success and -1 otherwise.
         */
        void onScanned(String path, Uri uri, int status);
    }

    /** The same report as ScanCallback, under the name some callers give it. */
    public interface OnScanCompletedListener {
        void onScanCompleted(String path, Uri uri, int status);
    }

    public static void scanFile(Context context, File file, String mimeType, final OnScanCompletedListener listener) {
        // A null listener becomes a null callback, so the scan still runs with no report.
        scanFile(context, file, mimeType, listener == null ? null : new ScanCallback() {
            @Override
            public void onScanned(String path, Uri uri, int status) {
                listener.onScanCompleted(path, uri, status);
            }
        });
    }

    /**
     * As scanFile, then the stored row is tagged with orientation ("horizontal" for landscape
     * output) before the listener hears of it. A null orientation leaves the row untagged.
     */
    public static void scanFile(final Context context, File file, String mimeType, final OnScanCompletedListener listener, final String orientation) {
        // Unlike the overload above, listener is called without a null check here, so it must be
        // non-null.
        scanFile(context, file, mimeType, new ScanCallback() {
            @Override
            public void onScanned(String path, Uri uri, int status) {
                if (uri != null && orientation != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.VideoColumns.TAGS, orientation);
                    // The update runs before listener is called, so the listener already sees the
                    // tagged row.
                    context.getContentResolver().update(uri, values, null, null);
                }
                listener.onScanCompleted(path, uri, status);
            }
        });
    }

    /**
     * @param mimeType the file's MIME type, or null to tell it from the file name
     * @param callback may be null
     */
    public static void scanFile(Context context, File file, String mimeType, final ScanCallback callback) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                mimeType == null ? null : new String[]{mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (callback != null) {
                            // MediaScannerConnection gives no status of its own; this one depends
                            // only on whether uri is null.
                            callback.onScanned(path, uri, uri != null ? 0 : -1);
                        }
                    }
                });
    }
}
