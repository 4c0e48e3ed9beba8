/*
 * Holds one row of BACKGROUND_CATEGORY_BEAN as mapped by BackgroundCategoryBeanDao, which reads
 * and writes every field through these getters and setters. Changes made with the setters reach
 * storage only when update() passes the object to ResourceDatabase.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import com.dravelor.recorder.database.ResourceDatabase;

import java.io.Serializable;

/**
 * A downloaded background category: the archive it came from, the icon of its first background
 * and the background selected in it. The id is given by ResourceDatabase on save.
 */
public class BackgroundCategoryBean implements Serializable {

    /**
     * Null until the row is inserted, after which BackgroundCategoryBeanDao.updateKeyAfterInsert
     * fills it with the row id.
     */
    private Long id;
    private String name;
    private String packageName;
    private String icon;
    private String localPath;
    private String localIconPath;
    /**
     * A primitive, so it is stored in a NOT NULL column and is 0 when never set.
     */
    private int localIndex;
    /**
     * Nullable. Null is stored as SQL NULL and read back as null, so it stays distinct from an id
     * of 0.
     */
    private Long selectedId;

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

    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public Long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
    }

    /** Writes the current fields over the saved row. */
    public void update() {
        ResourceDatabase.getInstance().update(this);
    }
}
