/*
 * Carries the dialog's single yes/no answer to its subscriber, read back through shouldFinish().
 */
package com.dravelor.recorder.event;

/**
 * Result of the audio check dialog: finish the host screen, or go on recording without audio.
 */
public class AudioCheckEvent {

    private boolean finish;

    public AudioCheckEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean shouldFinish() {
        return finish;
    }
}
