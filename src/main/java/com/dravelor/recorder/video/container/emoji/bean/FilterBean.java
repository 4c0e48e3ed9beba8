/*
 * Plain serializable record of one downloaded filter. It holds a nullable Long id, six strings
 * (name, package name, icon, local path, category id and download address) and an int version
 * code. FilterBeanDao maps each field to one column of FILTER_BEAN through these getters and
 * setters. A field added here reaches the table only when that DAO's properties, CREATE TABLE
 * text, bind code and readEntity gain it in the same position.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * One downloaded filter: its store name and package, the icon address and the local file that
 * holds it. Kept in ResourceDatabase under the package name.
 */
public class FilterBean implements Serializable {

    /**
     * Null until the row is first inserted; FilterBeanDao then writes the assigned row id here and
     * treats a non-null value as an already stored row.
     */
    private Long id;
    private String name;
    private String packageName;
    private String icon;
    private String localPath;
    private String categoryId;
    private String downloadUrl;
    /**
     * Primitive, so it starts at 0 and is never null, matching the NOT NULL VERSION_CODE column.
     */
    private int versionCode;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
