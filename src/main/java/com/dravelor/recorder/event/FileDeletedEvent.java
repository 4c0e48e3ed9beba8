/*
 * Carries the deleted video's path to subscribers, who read it back through getFilePath().
 */
package com.dravelor.recorder.event;

/**
 * Posted after a video file was deleted.
 */
public class FileDeletedEvent {

    private String filePath;

    public FileDeletedEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
