/*
 * Plain serializable record of one filter category. It holds a nullable Long id, five strings
 * (category id, name, package name, icon address and first-filter id) and an int lock position.
 * FilterCategoryBeanDao stores each field in one column of FILTER_CATEGORY_BEAN through these
 * accessors, in the order its Properties list.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * A downloaded filter category. The icon and the first filter come from its first filter;
 * lockPosition is -1 unless the category was saved at a locked position.
 */
public class FilterCategoryBean implements Serializable {

    /**
     * Null before the first insert; the DAO then fills it with the assigned row id.
     */
    private Long id;
    private String categoryId;
    private String name;
    private String packageName;
    private String iconUrl;
    private String firstFilterId;
    /**
     * Starts at -1 only for objects built with new. A row read back from the table always
     * overwrites it with the stored number, since readEntity sets it unconditionally.
     */
    private int lockPosition = -1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFirstFilterId() {
        return firstFilterId;
    }

    public void setFirstFilterId(String firstFilterId) {
        this.firstFilterId = firstFilterId;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }
}
