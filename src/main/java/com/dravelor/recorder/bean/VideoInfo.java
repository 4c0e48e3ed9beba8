/*
 * Model of one video file for a multi-type list, storing its name, sizes, path, duration,
 * thumbnail URI and modification time, and deriving a display date from that time at construction.
 * Rotation is read on demand from the file's metadata using a new local MediaMetadataRetriever. A
 * separate, lazily created shared retriever is offered through a static accessor. The edit and
 * orientation flags are plain settable fields.
 */
package com.dravelor.recorder.bean;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dravelor.recorder.utils.DateUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 视频信息实体类
 */

public class VideoInfo implements MultiItemEntity {
    private String fileName; // 文件名字
    private String fileSize; // 文件大小
    private String filePath; // 文件路径
    private long fileTime;  // 文件时长
    private Uri fileThumb;  // 文件缩略图
    private String fileModifiedTime; // 文件保存时间
    private String formatFileModifiedTime; // 格式化后文件保存时间
    private int id;
    private String size;
    private String rotation;
    private boolean isEditVideo; //是否是已经编辑过的视频，就剪辑
    private boolean isHorizontal;
    /**
     * Shared retriever created lazily by getDefaultMediaMetadataRetriever, while setRotation uses
     * its own local instance instead.
     */
    private static MediaMetadataRetriever mediaMetadataRetriever;

    public VideoInfo(int id, String size,String fileName, String fileSize, String filePath, long fileTime, String fileModifiedTime, Uri fileThumb){
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileTime = fileTime;
        this.fileModifiedTime = fileModifiedTime;
        this.fileThumb = fileThumb;
        this.id = id;
        this.size = size;
        // Parses fileModifiedTime with Long.parseLong before formatting, so a null or non-numeric
        // string makes the constructor throw NumberFormatException.
        setFormatFileModifiedTime(fileModifiedTime);
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public String getFileModifiedTime() {
        return fileModifiedTime;
    }

    /**
     * Updates only the raw value, and the formatted time keeps its earlier value unless
     * setFormatFileModifiedTime is also called.
     */
    public void setFileModifiedTime(String fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }

    public Uri getFileThumb() {
        return fileThumb;
    }

    public void setFileThumb(Uri fileThumb){

        this.fileThumb = fileThumb;
    }

    public int getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getFormatFileModifiedTime() {
        return formatFileModifiedTime;
    }

    /**
     * Takes the raw string but stores the formatted result, and the input must parse as a long or
     * NumberFormatException is thrown.
     */
    public void setFormatFileModifiedTime(String modifyTime) {
        this.formatFileModifiedTime = DateUtils.formatUnixSeconds(Long.parseLong(modifyTime));
    }

    /**
     * 拿到视频头对应的角度值
     * @param fileName
     */
    public void setRotation(String fileName) {
        // Opens the file by path and passes its descriptor to a new local retriever. The stored
        // rotation is the extracted metadata string, which is null if the file has none. On
        // FileNotFoundException or IOException the trace is printed and rotation keeps its
        // previous value.
        try {
            FileInputStream fis = new FileInputStream(fileName);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fis.getFD());
            rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getRotation() {
        return rotation;
    }

    public boolean isEditVideo() {
        return isEditVideo;
    }

    public void setEditVideo(boolean editVideo) {
        isEditVideo = editVideo;
    }

    /**
     * Lazily creates one retriever under the class lock so concurrent first callers share it, and
     * later calls return the same instance without taking the lock.
     */
    public static MediaMetadataRetriever getDefaultMediaMetadataRetriever() {
        if (mediaMetadataRetriever == null) {
            synchronized (VideoInfo.class) {
                if (mediaMetadataRetriever == null) {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                }
            }
        }
        return mediaMetadataRetriever;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }
}
