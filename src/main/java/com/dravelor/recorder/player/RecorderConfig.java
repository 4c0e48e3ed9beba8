package com.dravelor.recorder.player;

/**
 * How a TrackSelector paces its frames: each frame is shown at its own time, counted from the
 * first frame after the last reset, so a video plays at its real speed.
 */
public class RecorderConfig {

    private long startNanos = -1;
    private long firstFrameUs;

    /**
     * Starts the clock again, after a seek or a pause: the next frame is shown at once.
     */
    public void reset() {
        startNanos = -1;
    }

    /**
     * Sleeps until the frame with this presentation time is due. For example, frames at 0 and
     * 40,000 us are shown 40 ms apart.
     */
    public void waitForFrame(long presentationTimeUs) throws InterruptedException {
        long now = System.nanoTime();
        if (startNanos < 0) {
            startNanos = now;
            firstFrameUs = presentationTimeUs;
            return;
        }
        long dueNanos = startNanos + (presentationTimeUs - firstFrameUs) * 1000L;
        long sleepMs = (dueNanos - now) / 1000000L;
        if (sleepMs > 0) {
            Thread.sleep(sleepMs);
        }
    }
}
