/*
 * Holds file-logging settings and decides which file to write. Logs go into one directory per
 * local calendar day under baseDir, named yyyy-MM-dd, with files numbered 1.log, 2.log and so on.
 * The writer calls currentFile() on each flush, which returns the highest-numbered file. It moves
 * to the next number once that file exceeds maxFileSize, and deletes the lowest-numbered files so
 * that at most maxFileCount remain. cleanupOldDirs() deletes whole day directories older than
 * maxAge.
 */
package com.dravelor.recorder.log;

import com.dravelor.recorder.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Configuration for trace file
 */
public class LogConfig {

    private File baseDir;

    /**
     * Name of the writer thread
     */
    private String fileName = "Tracer.File";

    /**
     * The max trace file size (bytes)
     */
    private int maxFileSize = Integer.MAX_VALUE;
    private int maxFileCount = Integer.MAX_VALUE;

    /**
     * Buffer size for caching tracers
     */
    private int bufferSize = 4096;
    /**
     * Flush interval (ms), flush will be invoked if tracer not flush when this interval elapsed
     */
    private long flushInterval = 10 * 1000;

    /**
     * Priority of the writer thread
     */
    private int maxBackups = 10;

    private String extension = ".log";

    private long maxAge = Long.MAX_VALUE;

    /**
     * Accepts only directories whose names parse as a yyyy-MM-dd date with a positive time, so
     * foreign folders under baseDir are never removed.
     */
    private static FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && parseDateMillis(file) > 0;
        }
    };


    /**
     * Accepts names ending in the extension whose part before the first dot is an integer:
     * "12.log" passes, "a.log" does not.
     */
    private FileFilter logFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(getExtension()) && parseIndex(file) != -1;
        }
    };

    /**
     * Orders files by numeric index rather than by name, so 10.log sorts after 9.log.
     */
    private Comparator<? super File> dateComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            return compareByIndex((File) o, (File) o2);
        }

        public int compareByIndex(File o, File o2) {
            return parseIndex(o) - parseIndex(o2);
        }
    };

    /**
     * @param baseDir       The base dir to store trace
     * @param maxFileCount  Max file count
     * @param maxFileSizeKb Max file size (bytes)
     * @param bufferSize    The trace buffer size
     * @param name          Name of the writer thread
     * @param flushInterval Trace buffer flush interval
     * @param maxBackups    Priority of the writer thread
     * @param extension     Trace file extension
     */
    public LogConfig(File baseDir, int maxFileCount, int maxFileSizeKb, int bufferSize, String name, long flushInterval, int maxBackups, String extension, long maxAge) {
        setBaseDir(baseDir);
        setMaxFileCount(maxFileCount);
        setMaxFileSize(maxFileSizeKb);
        setBufferSize(bufferSize);
        setFileName(name);
        setFlushInterval(flushInterval);
        setMaxBackups(maxBackups);
        setExtension(extension);
        setMaxAge(maxAge);
    }

    public File currentFile() {
        return fileForTime(System.currentTimeMillis());
    }

    private File fileForTime(long millis) {
        return pickLogFile(dirForDate(millis));
    }

    public File dirForDate(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The directory name uses the default time zone, and mkdirs runs on every call, so the
        // day's directory exists even before anything is written to it.
        File dir = new File(getBaseDir(), sdf.format(millis));
        dir.mkdirs();

        return dir;
    }

    /**
     * Example: the directory holds 1.log to 5.log, maxFileCount is 3 and 5.log is over the size
     * limit. The result is 6.log, and delete = 5 - 3 + 1 = 3 removes 1.log to 3.log, which leaves
     * three files once 6.log is created. When delete is zero or negative, nothing is removed.
     */
    private File pickLogFile(File dir) {
        File[] files = listLogFiles(dir);

        File logFile = null;
        if (files != null && files.length != 0) {
            files = sortByDate(files);
            logFile = files[files.length - 1];
            int delete = files.length - getMaxFileCount();

            if ((int) (logFile.length()) > getMaxFileSize()) {
                int index = parseIndex(logFile);
                logFile = new File(dir, (index + 1) + getExtension());

                delete++;
            }

            for (int i = 0; i < delete; i++) {
                files[i].delete();
            }
        } else {
            // An empty directory, or a failed listing that returns null, starts at 1.log.
            logFile = new File(dir, "1" + getExtension());
        }

        return logFile;
    }

    public File[] listLogFiles(File dir) {
        return dir.listFiles(logFilter);
    }

    public void cleanupOldDirs() {
        if (getBaseDir() != null) {
            File[] dirs = getBaseDir().listFiles(dirFilter);
            if (dirs != null) {
                for (File f : dirs) {
                    long date = parseDateMillis(f);
                    // Age is measured from local midnight at the start of the directory's date, so
                    // a maxAge of two days removes yesterday's directory in the evening of the day
                    // after today...
                    if (System.currentTimeMillis() - date > getMaxAge()) {
                        FileUtils.delete(f);
                    }
                }
            }
        }
    }

    public File[] sortByDate(File[] files) {
        Arrays.sort(files, dateComparator);
        return files;
    }

    private static int parseIndex(File file) {
        int index = -1;
        try {
            String name = file.getName();
            // With no dot, indexOf returns -1 and substring throws, so such names yield -1 and
            // logFilter rejects them.
            index = Integer.parseInt(name.substring(0, name.indexOf('.')));

        } catch (Exception e) {
            // do nothing
        }
        return index;
    }

    public static long parseDateMillis(File dir) {
        long date = -1;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Any name that fails to parse yields -1, which dirFilter treats as not a log
            // directory.
            date = sdf.parse(dir.getName()).getTime();
        } catch (Exception e) {
            // nothing
        }

        return date;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public long getFlushInterval() {
        return flushInterval;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public File getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    public int getMaxBackups() {
        return maxBackups;
    }

    public void setMaxBackups(int maxBackups) {
        this.maxBackups = maxBackups;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }
}
