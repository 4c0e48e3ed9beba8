/*
 * Point with an orientation; DragPointView turns the handle 90 degrees for horizontal points.
 */
package com.dravelor.recorder.ui.image;

public class DragPoint extends FloatPoint {

    public Orientation orientation;

    public enum Orientation {
        horizontal,
        vertical
    }

    public DragPoint(float x, float y, Orientation orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
