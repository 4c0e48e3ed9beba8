/*
 * Serializable holder for a filter package's story and last-update strings, keyed by a nullable
 * Long id. FilterStoryBeanDao persists all four fields in FILTER_STORY_BEAN.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * The store story (a page address or text) of a filter package, kept with the filter.
 */
public class FilterStoryBean implements Serializable {

    /**
     * Stays null until an insert writes the new row id back.
     */
    private Long id;
    private String packageName;
    private String story;
    private String lastUpdate;

    public FilterStoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
