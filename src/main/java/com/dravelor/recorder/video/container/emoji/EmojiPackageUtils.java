/*
 * Builds a package's archive path as dir/name.zip and checks that archive inside packageDir.
 * isInstalled only needs a regular file there. isValid also requires a non-empty file that opens
 * as a zip with at least one entry.
 */
package com.dravelor.recorder.video.container.emoji;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Downloaded emoji packages: each one is a zip archive named after its package, kept in
 * packageDir.
 */
public class EmojiPackageUtils {

    /** The directory that holds the downloaded emoji packages. */
    public static final String packageDir = EmojiPackUtils.emojiPackage;

    /** The archive path of a package in dir. */
    public static String getPackagePath(String dir, String packageName) {
        // Example: dir "/a/b" with package "hearts" gives "/a/b/hearts.zip".
        return dir + File.separator + packageName + ".zip";
    }

    /** The package archive is in packageDir. */
    public static boolean isInstalled(String packageName) {
        // A null or empty name is never installed, and a directory at that path doesn't count.
        return !TextUtils.isEmpty(packageName) && new File(getPackagePath(packageDir, packageName)).isFile();
    }

    /** The package archive opens as a zip with at least one entry. */
    public static boolean isValid(String packageName) {
        File file = new File(getPackagePath(packageDir, packageName));
        // A missing or zero-length file is rejected before any attempt to open it.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            // size() counts entries; an archive that fails to open returns false, and finally
            // closes the file on every path.
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
