/*
 * Queries the external video table for rows whose data path starts with the folder. It keeps only
 * files that sit directly in that folder and still exist, and turns each row into a VideoInfo; a
 * missing name, size or date is taken from the file itself. The update side writes each
 * VideoInfo's path and name back to the row with its id, one row at a time.
 */
package com.dravelor.recorder.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravelor.recorder.bean.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the videos of one folder from the media store, and writes moved or renamed videos back
 * to it.
 */
public class VideoQueryUtils {

    /**
     * Column order matters: the cursor reads below use these indexes, from 0 (id) to 5 (modified
     * date).
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_MODIFIED,
    };

    /**
     * The videos directly inside dir (not in its sub folders) whose files exist, newest first.
     * The modified time is kept in seconds as a decimal string; the size is in MB with two
     * decimals; the thumb is the file's Uri.
     */
    public static ArrayList<VideoInfo> queryVideosByPath(Context context, String dir) {
        ArrayList<VideoInfo> videos = new ArrayList<>();
        // Null arguments give an empty list, never null.
        if (context == null || dir == null) {
            return videos;
        }
        File folder = new File(dir);
        // The trailing separator keeps a sibling folder such as /a/bc out of the match for /a/b.
        String prefix = folder.getAbsolutePath() + File.separator;
        Cursor cursor = null;
        try {
            // The LIKE pattern also matches files in sub folders, so it only narrows the rows; the
            // parent comparison below decides which files belong.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{prefix + "%"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return videos;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // Rows whose file no longer exists on disk are dropped here.
                if (!folder.getAbsolutePath().equals(file.getParent()) || !file.exists()) {
                    continue;
                }
                int id = cursor.getInt(0);
                String name = cursor.getString(2);
                if (name == null) {
                    name = file.getName();
                }
                long bytes = cursor.getLong(3);
                // A zero or negative stored size or date falls back to the file's length, or to
                // its last-modified time converted from milliseconds to seconds.
                if (bytes <= 0) {
                    bytes = file.length();
                }
                long modified = cursor.getLong(5);
                if (modified <= 0) {
                    modified = file.lastModified() / 1000;
                }
                // Locale.US keeps the decimal separator a dot; 5,242,880 bytes gives "5.00".
                String sizeMb = String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
                VideoInfo info = new VideoInfo(id, String.valueOf(bytes), name, sizeMb, path, cursor.getLong(4),
                        String.valueOf(modified), Uri.fromFile(file));
                videos.add(info);
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the videos read before it are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Points each video's media store row (found by its id) at its current path and name.
     */
    public static void updateVideoInfos(Context context, List<VideoInfo> videos) {
        if (context == null || videos == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (VideoInfo video : videos) {
            // Each row has its own try, so one failing update does not stop the rest. An id that
            // matches no row updates nothing.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, video.getFilePath());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getFileName());
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId());
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
