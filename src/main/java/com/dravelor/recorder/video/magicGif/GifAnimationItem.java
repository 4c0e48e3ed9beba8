package com.dravelor.recorder.video.magicGif;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dravelor.recorder.video.container.module.AnimatedCropper;

import java.util.ArrayList;

/**
 * Animated cropper that tracks a start time, an end time, a size percent and time-keyed points.
 * running starts true and looping is fixed at construction.
 */
public class GifAnimationItem extends AnimatedCropper {
    private boolean running = true;
    private boolean looping = false;

    private int startTime;
    private int endTime;
    private int sizePercent;
    private ArrayList<GifKeyframes.TimedPoint> keyPoints;

    public GifAnimationItem(RectF region, String path, int startTime, String id, int order, String assetID, boolean looping) {
        super(region, path, id, order, assetID);
        this.startTime = startTime;
        this.looping    = looping;
    }

    /**
     * Returns the start time given to the constructor.
     */
    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the value last passed to setEndTime.
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * Points are appended in call order, and getPointAt expects ascending times.
     */
    public void addKeyPoint(int time, float x, float y) {
        if (keyPoints == null) {
            keyPoints = new ArrayList<>();
        }
        GifKeyframes.TimedPoint point = new GifKeyframes.TimedPoint(time, new PointF(x, y));
        keyPoints.add(point);
    }

    // Returns the key point whose time is nearest to the given time
    public PointF getPointAt(int time) {
        int lastTime = 0;
        PointF point = new PointF(0, 0);
        for (GifKeyframes.TimedPoint timedPoint : keyPoints) {
            int keyTime = timedPoint.getTime();
            if (time == keyTime) {
                return  timedPoint.getPoint();
            } else if (keyTime <= time) {
                lastTime = keyTime;
                point = timedPoint.getPoint();
                continue;
            } else {
                // With keys at 0 and 10: frame 6 gives 4 < 6, so the point at 10 is used; frame 4
                // gives 6 < 4 false, so the point at 0 is kept. Ties go to the earlier key. With a
                // single key at 10, frame 3 gives (0,0).
                if (keyTime - time < time - lastTime) {
                    point = timedPoint.getPoint();
                }
                break;
            }
        }
        return point;
    }

    public void setSizePercent(int sizePercent) {
        this.sizePercent = sizePercent;
    }

    public int getSizePercent() {
        return sizePercent;
    }

    /**
     * The flag changes only after the superclass call returns.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        running = false;
    }

    @Override
    public void startPlayback() {
        super.startPlayback();
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isLooping() {
        return looping;
    }
}
