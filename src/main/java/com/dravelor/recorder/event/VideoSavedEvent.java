/*
 * Holds the saved recording's uri as a string; it has no getter.
 */
package com.dravelor.recorder.event;

/**
 * Posted after a recording was saved; carries its content uri.
 */
public class VideoSavedEvent {

    private String uri;

    public VideoSavedEvent(String uri) {
        this.uri = uri;
    }
}
