/*
 * Serializable holder for a track's file path, display name and artist, built from media store
 * rows; the path is what playback and row selection compare.
 */
package com.dravelor.recorder.video.music;

import java.io.Serializable;

public class MusicBean implements Serializable {

    private String path;
    private String name;
    private String author;

    /**
     * The third argument is stored as author.
     */
    public MusicBean(String path, String name, String assthor) {
        this.path = path;
        this.name = name;
        this.author = assthor;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


}
