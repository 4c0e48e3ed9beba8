/*
 * Contract for a frame animation source: playback with listener callbacks and a loop cap, frame
 * access by index, size and duration queries, and reset or release.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;

public interface FrameSequence {
    Bitmap getCurrentFrame();


    void setLoopLimit(int count);

    void setFrameListener(OnFrameAvailableListener frameListener);

    int getDuration();

    int getFrameCount();

    boolean isRecycled();

    void recycle();

    void start();

    int getWidth();

    int getHeight();

    void reset();

    Bitmap getFrameAt(int index);
}
