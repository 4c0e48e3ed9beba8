/*
 * Resolves the app's private storage root and the named folders under it. getSubDirectory builds
 * on getAppDirectory, and both create what is missing only when asked to.
 */
package com.dravelor.recorder.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's own storage directories: the external files directory of the app when external
 * storage is mounted, else the internal files directory.
 */
public class StorageDirs {

    /**
     * @param create whether to create the directory when it is missing
     */
    public static String getAppDirectory(Context context, boolean create) {
        File dir = null;
        // getExternalFilesDir can return null even when the state reads mounted, so the null check
        // below covers both that case and unmounted storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (create && !dir.exists()) {
            // The mkdirs result is ignored, and the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The directory of the given name inside the app directory, without a trailing separator.
     */
    public static String getSubDirectory(Context context, String name, boolean create) {
        // With create set, the app directory is made first and then the child. Example: the name
        // "watermark/portrait" yields <app dir>/watermark/portrait, with both levels created by
        // mkdirs.
        File dir = new File(getAppDirectory(context, create), name);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
