/*
 * Read-only video item whose type is always 1. It has no constructor arguments or setters, so
 * every field stays null unless something writes the private fields directly; callers should
 * expect null from any getter.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One game video of the video stream (item type 1), as the server sends it.
 */
public class GameVideoBean implements MultiItemEntity {

    private String watchUrl;
    private String packageName;
    private String picUrl;
    private String type;
    private String name;
    private String channelName;

    @Override
    public int getItemType() {
        return 1;
    }

    public String getWatchUrl() {
        return watchUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** "live" for a live stream. */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getChannelName() {
        return channelName;
    }
}
