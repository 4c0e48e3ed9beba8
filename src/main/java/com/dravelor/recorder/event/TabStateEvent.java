/*
 * visible is set once at construction. isShown() and isVisible() return the same value, so either
 * can be read.
 */
package com.dravelor.recorder.event;

/**
 * Posted by the main screen before it shows or hides its tab bar.
 */
public class TabStateEvent {

    private boolean visible;

    public TabStateEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isShown() {
        return isVisible();
    }
}
