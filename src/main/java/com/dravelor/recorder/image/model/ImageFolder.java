/*
 * Holds one gallery folder built from a media query. Name, path and cover are fixed at
 * construction, while the count, the loaded items, the check state and the reload flag change
 * later. The reload flag is raised only by setSelected(true) and lowered only by setThumbnails or
 * setSelected(false), so a caller can test needsReload before reusing the cached list.
 */
package com.dravelor.recorder.image.model;

import java.util.ArrayList;

/**
 * A device folder holding media: its name and path, how many items it has, the items once loaded
 * (null until then) and the gallery's check state. setSelected(true) marks the items as changed,
 * which needsReload reports until new items are set.
 */
public class ImageFolder {
    private String name;
    private String path;
    private int count;
    private ThumbnailBean cover;
    private ArrayList<ThumbnailBean> thumbnails;
    private boolean checked;
    /**
     * Starts false; true means the cached items are known to be out of date.
     */
    private boolean reload;

    public ImageFolder(String name, String path, ThumbnailBean cover) {
        this.name = name;
        this.path = path;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    /**
     * The count is set by the caller and not derived from the thumbnails, so it can differ from
     * the size of the loaded list.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The item shown for the folder (its newest one).
     */
    public ThumbnailBean getCover() {
        return cover;
    }

    public ArrayList<ThumbnailBean> getThumbnails() {
        return thumbnails;
    }

    /**
     * Stores the loaded items; the folder no longer needs a reload.
     */
    public void setThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        this.thumbnails = thumbnails;
        this.reload = false;
    }

    public boolean needsReload() {
        return reload;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Marks the folder's items as changed (true), so they are loaded again when it is opened.
     */
    public void setSelected(boolean selected) {
        this.reload = selected;
    }
}
