/*
 * The meaning of time depends on type: it is the text shown when type is 0. With type 1,
 * subscribers reset and need not read it.
 */
package com.dravelor.recorder.event;

/**
 * Recording timer update from the float ball: type 0 carries the elapsed time text, type 1 resets.
 */
public class TimerTickEvent {

    private String time;
    private int type;

    public TimerTickEvent(String time, int type) {
        this.time = time;
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
