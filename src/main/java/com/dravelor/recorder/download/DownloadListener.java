/*
 * Follows one resource by a string key. The key getters default to one another: getKey and
 * getPkgName end at getPackageName, whose default is null. An implementation must override
 * getPkgName or getPackageName to be matched at all.
 */
package com.dravelor.recorder.download;

/**
 * Follows the downloads of one resource in DownloadManager. Calls arrive for the resource whose
 * key equals getPkgName().
 */
public interface DownloadListener {

    /** Key of the followed resource (package name, id or name, by resource type). */
    default String getPkgName() {
        return getPackageName();
    }

    /** The same key, under the name the GIF editor's cells give it. */
    default String getPackageName() {
        return null;
    }

    default String getKey() {
        return getPkgName();
    }

    /** Progress 0 to 100; 100 means installed. */
    void onProgress(String pkgName, int progress);

    /** The download or its installation failed. */
    void onFailed(String pkgName);
}
