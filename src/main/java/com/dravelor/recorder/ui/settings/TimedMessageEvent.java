/*
 * Carries a message and its display duration, both set once in the constructor and only read
 * afterwards.
 */
package com.dravelor.recorder.ui.settings;

public class TimedMessageEvent {

    private int duration;
    private String message;

    public TimedMessageEvent(int duration, String message) {
        this.duration = duration;
        this.message = message;
    }

    public int getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }
}
