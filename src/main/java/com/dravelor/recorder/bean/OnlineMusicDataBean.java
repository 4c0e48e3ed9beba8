/*
 * Read-only track record of item type 0 with no setters, so its fields stay null unless written
 * directly.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One track of the online music list (item type 0), as the server sends it.
 */
public class OnlineMusicDataBean implements MultiItemEntity {

    private String name;
    private String author;
    private String size;
    /** Address to play the track from. */
    private String path;
    /** Address to download the track from. */
    private String url;
    /** Mood label: Happy, Sad, Dramatic, Romantic or Bright. */
    private String label;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        // Only the label is turned from null into an empty string, so callers can compare or show
        // it without a check; the other getters may return null.
        return label == null ? "" : label;
    }
}
