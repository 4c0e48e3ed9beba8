package com.dravelor.recorder.floatmenu;

/**
 * Told when the countdown has finished and the recording should start.
 */
public interface RecordStartListener {
    void onStartRecord();
}
