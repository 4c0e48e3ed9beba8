/*
 * One event type serves both removals and additions, told apart by isDeleted(). The path is set
 * once at construction.
 */
package com.dravelor.recorder.event;

/**
 * Posted when an image file was deleted or, with deleted == false, added (a new screenshot or a
 * saved edit).
 */
public class FileDeletedEvent2 {

    private String path;
    private boolean deleted;

    /**
     * The one-argument form always marks an addition, since it passes deleted as false.
     */
    public FileDeletedEvent2(String path) {
        this(path, false);
    }

    public FileDeletedEvent2(String path, boolean deleted) {
        this.path = path;
        this.deleted = deleted;
    }

    public String getPath() {
        return path;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
