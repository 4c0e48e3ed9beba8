/*
 * Sorts files newest first by comparing their lastModified values directly rather than subtracting
 * them, which avoids long overflow. Files that don't exist report 0 and end up last.
 */
package com.dravelor.recorder.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, newest first.
 */
public class FileSortComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        long aTime = a.lastModified();
        long bTime = b.lastModified();
        return aTime < bTime ? 1 : (aTime == bTime ? 0 : -1);
    }
}
