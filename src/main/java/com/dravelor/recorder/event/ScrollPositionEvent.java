/*
 * atTop is set once in the constructor, and there is no getter for it.
 */
package com.dravelor.recorder.event;

/**
 * Posted by the record page when its list reaches or leaves the top.
 */
public class ScrollPositionEvent {

    private boolean atTop;

    public ScrollPositionEvent(boolean atTop) {
        this.atTop = atTop;
    }
}
