/*
 * One static helper that trims a name and turns every character file systems reject into an
 * underscore.
 */
package com.dravelor.recorder.utils;

/**
 * Makes names safe to use as file names.
 */
public class FileNameUtils {

    /**
     * Replaces the characters that file systems reject (/ \ : * ? " < > | and control characters)
     * with '_'. null gives "".
     */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        // Trimming runs first, so spaces at the ends are removed rather than replaced.
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
