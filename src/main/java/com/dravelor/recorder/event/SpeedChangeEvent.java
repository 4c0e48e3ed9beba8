/*
 * Four values are set once in the constructor and read only through getters, so a posted event
 * cannot be changed.
 */
package com.dravelor.recorder.event;

/**
 * Result of the speed edit dialog: the range in ms, the speed, and whether an existing speed
 * section was edited (true) or a new one added (false).
 */
public class SpeedChangeEvent {

    private long startTime;
    private long endTime;
    private float speed;
    private boolean editMode;

    /**
     * The constructor makes no checks, so startTime not after endTime and a usable speed are up to
     * the caller.
     */
    public SpeedChangeEvent(long startTime, long endTime, float speed, boolean editMode) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.speed = speed;
        this.editMode = editMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
