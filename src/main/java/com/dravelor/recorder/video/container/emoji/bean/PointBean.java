/*
 * Holds a mutable pair of integer x and y coordinates, both 0 until set.
 */
package com.dravelor.recorder.video.container.emoji.bean;

public class PointBean {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
