/*
 * overwrite is public and final. Subscribers read it directly to tell a replaced file from a new
 * copy.
 */
package com.dravelor.recorder.event;

/**
 * Posted after an edited video was scanned and the lists reloaded. overwrite is true when the
 * edit replaced the original file rather than adding a copy.
 */
public class VideoEditSuccessEvent {

    public final boolean overwrite;

    public VideoEditSuccessEvent(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
