/*
 * Builds the list from the primary external storage directory plus the volume roots taken from
 * each app-specific files directory, with repeats skipped.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted storage volumes: the primary (built-in) storage first, then removable
 * ones such as an SD card.
 */
public final class StorageVolumeUtils {

    private StorageVolumeUtils() {
    }

    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // Added first so it stays at index 0; if an app directory later yields this same root
        // again, the contains check below drops the repeat.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // A null entry in the array is skipped.
                if (dir == null) {
                    continue;
                }
                // <volume root>/Android/data/<package>/files
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // -1 (no marker) and 0 (nothing before it) both leave no usable root;
                // /storage/sdcard1/Android/data/p/files yields /storage/sdcard1.
                if (index <= 0) {
                    continue;
                }
                String root = path.substring(0, index);
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }
}
