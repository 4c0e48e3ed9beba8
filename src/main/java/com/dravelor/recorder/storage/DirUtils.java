/*
 * Forwards getDir to StorageDirs.getSubDirectory with the same arguments and returns its result.
 */
package com.dravelor.recorder.storage;

import android.content.Context;

/**
 * The app's directory of a given name; see StorageDirs.getSubDirectory.
 */
public class DirUtils {

    public static String getDir(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }
}
