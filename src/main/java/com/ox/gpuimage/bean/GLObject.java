/*
 * Holds an object's display windows and rotation as plain values with no checks: setters store
 * what they are given and getters return the same array references, so editing a returned array
 * changes the object, and nothing keeps startTimes and endTimes the same length.
 */
package com.ox.gpuimage.bean;

/**
 * Something drawn over a time range of the output. Times are in milliseconds of the output.
 * Either one range (startTime, endTime; both 0 means always) or several (startTimes, endTimes,
 * same lengths). degree is the clockwise rotation the object is drawn with.
 */
public class GLObject {
    private long startTime;
    private long endTime;
    private long[] startTimes;
    private long[] endTimes;
    /**
     * Stored as given; nothing here folds it into 0..359.
     */
    private int degree;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long[] startTimes) {
        this.startTimes = startTimes;
    }

    public long[] getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(long[] endTimes) {
        this.endTimes = endTimes;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }
}
