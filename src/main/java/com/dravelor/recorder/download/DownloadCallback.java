/*
 * Fixes the target folder and file name for an OkGo file download; handling the response is left
 * to subclasses, since the class is abstract.
 */
package com.dravelor.recorder.download;

import com.lzy.okgo.callback.FileCallback;

/**
 * Saves a downloaded body as a file in the given folder, under the given name (null takes the
 * name from the response); OkGo's FileCallback does the work.
 */
public abstract class DownloadCallback extends FileCallback {

    public DownloadCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }
}
