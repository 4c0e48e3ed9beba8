/*
 * Carries the scanned file's path, set once and read through getPath(), to pages that reload after
 * the scan.
 */
package com.dravelor.recorder.event;

/**
 * Posted after a video file was scanned into the media store and the folders reloaded.
 */
public class VideoScannedEvent {

    private String path;

    public VideoScannedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
