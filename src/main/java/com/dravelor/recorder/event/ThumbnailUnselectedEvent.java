/*
 * Stores the ThumbnailBean reference it is given, not a copy. Subscribers receive the same object
 * the grid passed in.
 */
package com.dravelor.recorder.event;

import com.dravelor.recorder.image.model.ThumbnailBean;

/**
 * Posted by the gallery grid when a thumbnail is unselected in selection mode.
 */
public class ThumbnailUnselectedEvent {

    private ThumbnailBean thumbnail;

    public ThumbnailUnselectedEvent(ThumbnailBean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ThumbnailBean getThumbnail() {
        return thumbnail;
    }
}
