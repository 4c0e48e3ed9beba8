/*
 * Stores the ThumbnailBean reference it is given, not a copy. Changes made to that bean after
 * posting show through getThumbnail().
 */
package com.dravelor.recorder.event;

import com.dravelor.recorder.image.model.ThumbnailBean;

/**
 * Posted by the gallery grid when a thumbnail is selected in selection mode.
 */
public class ThumbnailSelectedEvent {

    private ThumbnailBean thumbnail;

    public ThumbnailSelectedEvent(ThumbnailBean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ThumbnailBean getThumbnail() {
        return thumbnail;
    }
}
