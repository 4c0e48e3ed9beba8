/*
 * position indexes the style list and is set once. The subscriber must resolve it against the same
 * list the style was chosen from.
 */
package com.dravelor.recorder.event;

/**
 * Posted when a watermark style is chosen; carries its position in the style list.
 */
public class StyleSelectEvent {

    private int position;

    public StyleSelectEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
