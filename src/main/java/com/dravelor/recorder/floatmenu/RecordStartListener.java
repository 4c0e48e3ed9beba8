/*
 * Callback for the moment a recording should begin; onRecordStart only forwards to onStartRecord,
 * so implementers write just that one.
 */
package com.dravelor.recorder.floatmenu;

/**
 * Told when the countdown has finished and the recording should start.
 */
public interface RecordStartListener {
    void onStartRecord();

    /** The same as onStartRecord, under the name the countdown calls. */
    default void onRecordStart() {
        onStartRecord();
    }
}
