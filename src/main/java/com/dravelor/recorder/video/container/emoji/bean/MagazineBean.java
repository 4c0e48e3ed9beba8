/*
 * Holds one magazine template entry as a Serializable mutable record: store and download links,
 * display data such as icon, preview and story, authorship, and flags for unlock state and video
 * support. The full constructor sets all 22 fields, and the short one sets ten. Unset fields stay
 * null or 0, except versionCode, which starts at 1. Every field has a plain getter and setter with
 * no checks.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it for serialized copies.
 */
public class MagazineBean implements Serializable {

    /**
     * A wrapper Long, so null means no id has been assigned.
     */
    private Long id;
    private String name;
    private int type;
    /**
     * Its accessors are named getUnLock and setUnLock, so bean tools that go by accessor names see
     * the property as unLock.
     */
    private boolean unlock;
    private String color;
    private int status;
    private int localIndex;
    private String imageUrl;
    private String packageName;
    private String downloadUrl;
    /**
     * Size and last-update time are kept as text and are not parsed here.
     */
    private String size;
    private String apkUrl;
    private String moduleId;
    private String story;
    private String icon;
    private String preview;
    private String lastupdate;
    /**
     * The default 1 holds for the no-argument and short constructors; the full constructor
     * replaces it with whatever value is passed, including 0.
     */
    private int versionCode = 1;
    private String author;
    private String authorUrl;
    private int srcImageNum;
    private boolean supportVideo;

    /**
     * Leaves every reference field null, every other int at 0 and both booleans false.
     */
    public MagazineBean() {
    }

    /**
     * Parameters follow the field declaration order, so adding a field means inserting a parameter
     * at the matching position.
     */
    public MagazineBean(Long id, String name, int type, boolean unlock, String color, int status,
                        int localIndex, String imageUrl, String packageName, String downloadUrl,
                        String size, String apkUrl, String moduleId, String story, String icon, String preview,
                        String lastupdate, int versionCode, String author, String authorUrl, int srcImageNum,
                        boolean supportVideo) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.unlock = unlock;
        this.color = color;
        this.status = status;
        this.localIndex = localIndex;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.apkUrl = apkUrl;
        this.moduleId = moduleId;
        this.story = story;
        this.icon = icon;
        this.preview = preview;
        this.lastupdate = lastupdate;
        this.versionCode = versionCode;
        this.author = author;
        this.authorUrl = authorUrl;
        this.srcImageNum = srcImageNum;
        this.supportVideo = supportVideo;
    }

    /**
     * Leaves id, color, imageUrl, downloadUrl, size, moduleId, story, preview, lastupdate, author
     * and authorUrl null, and keeps versionCode at 1.
     */
    public MagazineBean(String name, int type, boolean unlock, int status, int localIndex, String packageName, String apkUrl,
                        String icon, int srcImageNum, boolean supportVideo) {
        this.name = name;
        this.type = type;
        this.unlock = unlock;
        this.status = status;
        this.localIndex = localIndex;
        this.packageName = packageName;
        this.apkUrl = apkUrl;
        this.icon = icon;
        this.srcImageNum = srcImageNum;
        this.supportVideo = supportVideo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the boolean through a get prefix rather than is.
     */
    public boolean getUnLock() {
        return unlock;
    }

    public void setUnLock(boolean unlock) {
        this.unlock = unlock;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Accepts any int with no range check.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public int getSrcImageNum() {
        return srcImageNum;
    }

    public void setSrcImageNum(int srcImageNum) {
        this.srcImageNum = srcImageNum;
    }

    /**
     * Like getUnLock, exposes a boolean through a get prefix.
     */
    public boolean getSupportVideo() {
        return supportVideo;
    }

    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }
}
