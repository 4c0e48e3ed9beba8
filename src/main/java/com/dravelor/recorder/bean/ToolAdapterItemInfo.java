/*
 * Immutable icon-and-title pair for one tile; unlike the list beans, it carries no item type.
 */
package com.dravelor.recorder.bean;

/**
 * A tile of the tools page: icon resource and title.
 */
public class ToolAdapterItemInfo {

    private final int image;
    private final String title;

    public ToolAdapterItemInfo(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
