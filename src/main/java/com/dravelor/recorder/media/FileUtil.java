/*
 * Instance methods that forward to java.io.File for an existence check, the byte length and
 * building a File from a path.
 */
package com.dravelor.recorder.media;

import java.io.File;

class FileUtil {

    public boolean exists(File file) {
        return file.exists();
    }

    public long length(File file) {
        return file.length();
    }

    public File toFile(String path) {
        return new File(path);
    }
}
