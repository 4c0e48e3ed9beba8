/*
 * up is set once in the constructor and read through isUp() to pick whether the bars show or hide.
 */
package com.dravelor.recorder.event;

/**
 * Posted by the pages when their list scrolls; the main screen shows or hides its bars.
 */
public class ScrollDirectionEvent {

    private boolean up;

    public ScrollDirectionEvent(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }
}
