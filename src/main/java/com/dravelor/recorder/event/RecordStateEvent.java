/*
 * Holds one boolean set at construction; it has no getter, so it cannot be read from outside.
 */
package com.dravelor.recorder.event;

/**
 * Posted when the recording state changes; false when recording does not go on.
 */
public class RecordStateEvent {

    private boolean recording;

    public RecordStateEvent(boolean recording) {
        this.recording = recording;
    }
}
