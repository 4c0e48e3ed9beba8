package com.dravelor.recorder.video.magicGif;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dravelor.recorder.video.container.module.AnimatedCropper;

import java.util.ArrayList;

/**
 * Animated cropper that tracks a frame count, the current frame and time-keyed points. running
 * starts true and looping is fixed at construction.
 */
public class GifAnimationItem extends AnimatedCropper {
    private boolean running = true;
    private boolean looping = false;

    private int frameCount;
    private int currentFrame;
    private int loopCount;
    private ArrayList<GifKeyframes.TimedPoint> keyPoints;

    public GifAnimationItem(RectF region, String path, int frameCount, String id, int order, String assetID, boolean looping) {
        super(region, path, id, order, assetID);
        this.frameCount = frameCount;
        this.looping    = looping;
    }

    /**
     * Returns the frame count given to the constructor.
     */
    public int fitToScreen() {
        return frameCount;
    }

    public void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    /**
     * Returns the value last passed to setCurrentFrame.
     */
    public int updateHandles() {
        return currentFrame;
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

    // Returns the key point whose time is nearest to the given frame
    public PointF getPointAt(int currentFrame) {
        int lastTime = 0;
        PointF point = new PointF(0, 0);
        for (GifKeyframes.TimedPoint timedPoint : keyPoints) {
            int keyTime = timedPoint.getTime();
            if (currentFrame == keyTime) {
                return  timedPoint.getPoint();
            } else if (keyTime <= currentFrame) {
                lastTime = keyTime;
                point = timedPoint.getPoint();
                continue;
            } else {
                // With keys at 0 and 10: frame 6 gives 4 < 6, so the point at 10 is used; frame 4
                // gives 6 < 4 false, so the point at 0 is kept. Ties go to the earlier key. With a
                // single key at 10, frame 3 gives (0,0).
                if (keyTime - currentFrame < currentFrame - lastTime) {
                    point = timedPoint.getPoint();
                }
                break;
            }
        }
        return point;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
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
