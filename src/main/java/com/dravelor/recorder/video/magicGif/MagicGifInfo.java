/*
 * Mutable holder for one gif pack entry, filled through the constructor or the setters. Alias
 * setters reuse the generic fields, so fileName, filePath and status may hold a pack folder, frame
 * prefix or frame count, depending on which setter ran last. One boolean backs the enabled,
 * lock-main and available values.
 */
package com.dravelor.recorder.video.magicGif;

public class MagicGifInfo {
    private Long createTime;
    private String fileName;
    private String filePath;
    /**
     * Holds either a status set directly or a frame count from setCount.
     */
    private int status;
    /**
     * Shared flag: setEnabled, setLockMain and setAvailable all write it, and isEnabled and
     * isAvailable both read it.
     */
    private boolean enabled;
    private String url;

    public MagicGifInfo(Long createTime, String fileName, String filePath, int status, boolean enabled, String url) {
        this.createTime = createTime;
        this.fileName = fileName;
        this.filePath = filePath;
        this.status = status;
        this.enabled = enabled;
        this.url = url;
    }

    public MagicGifInfo() {

    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The pack folder, kept as the file name. */
    public void setPath(String path) {
        setFileName(path);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The frame file prefix, kept as the file path. */
    public void setPrefix(String prefix) {
        setFilePath(prefix);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The frame count, kept as the status. */
    public void setCount(int count) {
        setStatus(count);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the item is locked to main, kept as enabled. */
    public void setLockMain(boolean lockMain) {
        setEnabled(lockMain);
    }

    /**
     * Reads the same flag as isEnabled, so setLockMain(true) also makes the item report as
     * available.
     */
    public boolean isAvailable() {
        return enabled;
    }

    public void setAvailable(boolean available) {
        enabled = available;
    }
}
