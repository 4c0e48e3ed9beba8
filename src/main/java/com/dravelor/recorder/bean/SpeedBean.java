/*
 * Describes one time segment with an id, start and end times and a playback speed. It also
 * precomputes how much the segment's duration changes when played at that speed.
 */
package com.dravelor.recorder.bean;

public class SpeedBean {

    // 每个片段是有id的
    private long mId;

    private long mStartTime;
    private long mEndTime;
    private float mSpeed;
    private long mTimeDelta;

    public SpeedBean(long id, long startTime, long endTime, float speed) {
        mId = id;
        mStartTime = startTime;
        mEndTime = endTime;
        mSpeed = speed;
        // y = x * (1 - 1 / speed)
        mTimeDelta = (long) (1.0f * (endTime - startTime) * (1 - 1.0f / speed));
    }

    /**
     * Rebuilds from the current fields, so the copy's time delta reflects any values changed
     * through setters since construction.
     */
    public SpeedBean cloneInstance(){
        return new SpeedBean(mId, mStartTime,mEndTime,mSpeed);
    }

    public long getId() {
        return mId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public long getTimeDelta() {
        return mTimeDelta;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("startTime: " + mStartTime)
                .append(" ,")
                .append(" endTime: " + mEndTime)
                .append(" ,")
                .append(" speed: " + mSpeed)
                .append(" ,")
                .append(" timeDelta: " + mTimeDelta);
        return builder.toString();
    }
}
