/*
 * A serializable holder of one background's fields, with plain getters and setters that do no
 * checking or conversion.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * One background of a downloaded category: the image and its icon, unpacked from the category
 * archive. The id is the store id when it is numeric, else the one given on save.
 */
public class BackgroundBean implements Serializable {

    /**
     * A boxed Long, so the id can be null until one is set.
     */
    private Long id;
    private String name;
    private String packageName;
    private String icon;
    /**
     * File system paths of the unpacked image and icon, kept separate from the name and icon
     * fields.
     */
    private String localPath;
    private String localIconPath;
    /**
     * The owning category's id; boxed, so it can be null.
     */
    private Long categoryId;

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

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
