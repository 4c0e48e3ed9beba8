/*
 * Static helpers for files on device storage: writing and reading whole files as text, copying,
 * deleting single files or whole trees, splitting paths, and resolving app subdirectories through
 * StorageDirs. writeString relies on prepareFile to empty the target and make missing parent
 * directories first; readFile hands a FileInputStream to readStream, which holds the whole content
 * in memory. The online-music helpers build every path from the onlineMusic subdirectory plus a
 * name. Most methods report failure as false or null with a printed stack trace; both copyFile
 * forms throw instead.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.storage.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * Computed when the class loads, so AppContext must already hold the application context the
     * first time FileUtils is used.
     */
    public static final String appDirectory = StorageDirs.getAppDirectory(AppContext.getAppContext(), true);

    /**
     * Replaces the file at path with data in the platform default charset, as OutputStreamWriter
     * is given none. Returns true only once the flush succeeds; any failure is printed and gives
     * false.
     */
    public static boolean writeString(String data, String path) {
        FileOutputStream fos = null;
        OutputStreamWriter osr = null;
        boolean audioDataOk = false;
        try {
            // With append false an existing file is deleted first, so writing always starts from
            // an empty file.
            File audioDataFile = prepareFile(path, false);
            fos = new FileOutputStream(audioDataFile);
            osr = new OutputStreamWriter(fos);
            osr.append(data);
            // 清理缓冲
            osr.flush();
            audioDataOk = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (osr != null) osr.close();
                if (fos != null) fos.close();
            } catch (Exception ex) {
            }
        }
        return audioDataOk;
    }

    /**
     * With append false an existing file is deleted and recreated empty; with append true it is
     * kept. Missing parent directories are made first. A failure is only printed, so the returned
     * File may not exist.
     */
    public static File prepareFile(String filePath, boolean append) {

        File videoFile = new File(filePath);

        if (!append && videoFile.exists()) {
            videoFile.delete();
        }

        if (!videoFile.exists()) {
            try {
                File parentFile = videoFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                videoFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoFile;
    }

    /**
     * Reads the whole file as UTF-8 text. A null or empty path, a missing file or a read error
     * gives null; an existing empty file gives "".
     */
    public static String readFile(String absolutelyPath) {
        String result = null;
        if (!TextUtils.isEmpty(absolutelyPath)) {
            File fin = new File(absolutelyPath);
            if (fin.exists()) {
                try {
                    result = readStream(new FileInputStream(fin), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Collects the stream into memory in 1024-byte chunks and decodes it with encoding, or UTF-8
     * when encoding is null or empty. A null stream gives ""; a read or decode error is printed
     * and gives null. An IOException from the final close reaches the caller.
     */
    public static String readStream(InputStream is, String encoding) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = is.read(buffer)) > 0) {
                baos.write(buffer, 0, numRead);
            }
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray, TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return null;
    }

    /**
     * A read-only mount (MEDIA_MOUNTED_READ_ONLY) gives false; only MEDIA_MOUNTED counts.
     */
    public static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasExternalStorage() {
        return isExternalStorageMounted();
    }

    /**
     * The app's directory of the given name (StorageDirs.getSubDirectory), without a trailing
     * separator. The callers name it getDirectory, getDirectoryPath, getResourceDir,
     * getExternalPath, getDirPath and newTempPath; the two-argument forms create it.
     */
    public static String getDirectory(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }

    public static String getDirectoryPath(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }

    public static String getDirectoryPath(Context context, String name) {
        return StorageDirs.getSubDirectory(context, name, true);
    }

    public static String getResourceDir(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }

    public static String getExternalPath(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }

    public static String getDirPath(Context context, String name, boolean create) {
        return StorageDirs.getSubDirectory(context, name, create);
    }

    public static String newTempPath(Context context, String name) {
        return StorageDirs.getSubDirectory(context, name, true);
    }

    /**
     * Returns the text after the last separator, e.g. "/a/b/c.mp3" gives "c.mp3"; with no
     * separator lastIndexOf gives -1 and the whole path comes back.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String ss = File.separator;
        int n = path.lastIndexOf(ss);
        return path.substring(n + 1, path.length());
    }

    /**
     * Returns the text before the last separator, e.g. "/a/b/c.mp3" gives "/a/b" and "/c.mp3"
     * gives "".
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String ss = File.separator;
        int n = path.lastIndexOf(ss);
        return path.substring(0, n);
    }

    /**
     * @param directoryPath 要清空的目录
     */
    public static void clearDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        deleteContents(directory);
    }

    /**
     * Deletes every file beneath directory, recursing into subdirectories, but keeps directory and
     * all its subdirectories, so the folder structure survives. Anything that is not an existing
     * directory is ignored.
     */
    public static void deleteContents(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteContents(file);
                }
            }
        }
    }

    /**
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     * @throws IOException
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        //打开输入流
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // Opening the output stream creates or truncates targetFile, so its parent directory
            // must already exist; transferFrom is asked for inChannel.size() bytes from position
            // 0.
            inChannel = new FileInputStream(sourceFile).getChannel();
            outChannel = new FileOutputStream(targetFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Copies a file through copyFile(File, File). Without overwrite an existing target is kept and
     * false returned; a failed copy throws, as every caller catches it.
     */
    public static boolean copyFile(String sourcePath, String targetPath, boolean overwrite) throws IOException {
        File target = new File(targetPath);
        if (!overwrite && target.exists()) {
            return false;
        }
        copyFile(new File(sourcePath), target);
        return true;
    }

    /**
     * Deletes a file, or a directory with everything in it. A null or missing file gives false.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles gives null for a directory it cannot read; a child that fails to delete
            // leaves the directory non-empty, and the final delete then returns false.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Writes the bytes to the file, replacing it. Returns false on any failure.
     */
    public static boolean writeToFile(byte[] data, File file) {
        FileOutputStream fos = null;
        try {
            // No append flag, so an existing file is truncated; a missing parent directory throws
            // here and the method returns false.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getOnlineMusicDir()
    {
        return StorageDirs.getSubDirectory(AppContext.getAppContext(), "onlineMusic", true);
    }

    /**
     * E.g. the URL ".../x/song.mp3" maps to <onlineMusic dir>/song.mp3.
     */
    public static String getOnlineMusicPath(String url)
    {
        return getOnlineMusicDir() + File.separator + getNameFromUrl(url);
    }

    private static String getNameFromUrl(String url)
    {
        int slashIndex = url.lastIndexOf("/");
        if( -1 == slashIndex )
        {
            return null;
        }
        String fileName = url.substring(slashIndex + 1, url.length());
        return fileName;
    }

    /**
     * True only if the file existed and File.delete removed it; a non-empty directory gives false.
     */
    public static boolean deleteFile(String path)
    {
        File f = new File(path);
        if ( f.exists() )
        {
            if ( f.delete() )
            {
                return true;
            }
        }

        return false;
    }

    public static boolean onlineMusicExists(String name)
    {
        File f = new File(getOnlineMusicDir() + File.separator + name);
        return f.exists();
    }

    /**
     * Makes an empty file named name in the onlineMusic directory, which onlineMusicExists can
     * then find. If the file already exists, createNewFile returns false and the success message
     * is still logged, as only an IOException takes the failure branch.
     */
    public static void createOnlineMusicTag(String name)
    {
        String path = getOnlineMusicDir() + File.separator + name;
        File tagFile = new File(path);
        try
        {
            tagFile.createNewFile();
            GatedLogger.debug("在线音乐下载tag 成功", "name: " + name);
        }
        catch (IOException e)
        {
            GatedLogger.debug("在线音乐下载tag 失败", "name: " + name);
            e.printStackTrace();
        }
    }
}
