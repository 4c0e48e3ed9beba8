/*
 * Plays a list of images, either drawable names resolved in a package or image file paths, showing
 * each for frameDelay milliseconds. Two loops run while playing is true. A decode loop on the
 * "Gif:decode" HandlerThread, driven by FrameHandler messages, decodes upcoming frames into the
 * shared frames buffer. A refresh loop posted to ThreadPool every frameDelay advances frameIndex,
 * takes the matching frame out of the buffer and hands it to the listener. start() launches both
 * loops, and recycle() stops both and quits the decode thread, which is never recreated.
 */
package com.dravelor.recorder.video.container.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.logging.GatedLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageSeriesPlayer implements FrameSequence {
    /**
     * Set only from the first frame in initPlayer; getWidth and getHeight read currentFrame
     * instead.
     */
    public int width = 0, height = 0;
    private Resources resources;
    private List<String> frameNames;
    /**
     * Decoded frames waiting to be shown, each tagged with its list index; the decode thread adds
     * and takeFrame removes, so each decoded bitmap is handed out once.
     */
    private CopyOnWriteArrayList<CachedFrame> frames;
    private Bitmap currentFrame;
    private int frameIndex = 0;
    private int frameDelay;
    private FrameHandler handler;
    private boolean playing;
    /**
     * 0 means unlimited; loopCount counts each wrap from the last frame back to 0.
     */
    private int loopLimit = 0;
    private int loopCount = 0;
    private OnFrameAvailableListener frameListener;
    private String resourcePackage;
    private HandlerThread decodeThread;
    private boolean recycled = false;
    private boolean fromResources = true;
    /**
     * With 3 frames and loopLimit 2, delivered indices run 1, 2, 0, 1, 2; the wrap to 0 sets
     * loopCount to 2, and from then on nothing is delivered, though the task keeps reposting.
     * Without a listener the index does not advance.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                if (frameListener != null) {
                    if (frameIndex == frameNames.size() - 1) {
                        frameIndex = 0;
                        loopCount++;
                    } else {
                        frameIndex++;
                    }
                    if (loopLimit == 0 || loopCount < loopLimit) {
                        // getFrame returns null when that frame is not decoded yet, so the
                        // listener can receive null.
                        frameListener.onFrameAvailable(getFrame(frameIndex));
                    }
                }
                // Reposting here keeps the loop alive until playing turns false or stopRefresh
                // removes the task.
                startRefresh();
            }
        }
    };

    public ImageSeriesPlayer(Resources resources, List<String> frameNames, int delayMs, String resourcePackage) {
        this.fromResources = true;
        this.resources = resources;
        this.frameNames = frameNames;
        this.frameDelay = delayMs;
        // Delays below 20 ms are raised to 20, so 10 becomes 20.
        if (this.frameDelay < 20) {
            this.frameDelay = 20;
        }
        this.resourcePackage = resourcePackage;
        initPlayer();
    }

    public ImageSeriesPlayer(List<String> pngList, int delayMs) {
        this.fromResources = false;
        this.frameNames = pngList;
        this.frameDelay = delayMs;
        if (this.frameDelay < 20) {
            this.frameDelay = 20;
        }
        initPlayer();
    }

    /**
     * The first frame is decoded synchronously on the caller's thread to learn the size and seed
     * the buffer; an empty list leaves currentFrame null and width and height 0.
     */
    private void initPlayer() {
        decodeThread = new HandlerThread("Gif:decode");
        decodeThread.start();
        // The handler uses the decode thread's looper, so handleMessage, and all decoding it
        // triggers, runs there.
        handler = new FrameHandler(decodeThread.getLooper(), this);
        frames = new CopyOnWriteArrayList<>();
        if (frameNames.size() > 0) {
            Bitmap bitmap = loadFrame(frameIndex);
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                frames.add(new CachedFrame(frameIndex, bitmap));
                currentFrame = bitmap;
            }
        }
    }

    private void addFrame(CachedFrame frame) {
        frames.add(frame);
    }

    private Bitmap getFrame(int frameIndex) {
        return takeFrame(frameIndex, false);
    }

    /**
     * trimmed true falls back to currentFrame when the index is not buffered; false returns null.
     * frameIndex is overwritten even when nothing is found.
     */
    private Bitmap takeFrame(int frameIndex, boolean trimmed) {
        this.frameIndex = frameIndex;
        Bitmap bitmap = trimmed ? currentFrame : null;
        if (frames.size() != 0) {
            for (int i = 0; i < frames.size(); i++) {
                if (frameIndex == frames.get(i).frameIndex) {
                    bitmap = frames.get(i).bitmap;
                    frames.remove(i);
                    currentFrame = bitmap;
                    return bitmap;
                }
            }
            return bitmap;
        }
        return bitmap;
    }

    private Bitmap loadFrame(int index) {
        // An index past the end loads the last frame: 7 with 5 names loads index 4.
        if (index >= frameNames.size()) {
            index = frameNames.size() - 1;
        }
        return fromResources ? loadDrawable(resources, frameNames.get(index), resourcePackage) : decodeFile(frameNames.get(index));
    }

    @Override
    public int getDuration() {
        // 10 frames at 40 ms give 400.
        return frameNames != null ? frameNames.size() * this.frameDelay : 0;
    }

    @Override
    public int getFrameCount() {
        return frameNames != null ? frameNames.size() : 0;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void recycle() {
        GatedLogger.debug("ImageSeriesPlayer", "recycle()");
        playing = false;
        // Refresh tasks and pending decode requests are removed before the thread quits, so
        // neither loop touches the cleared state afterwards.
        stopRefresh();
        cancelMessages();
        decodeThread.quit();
        recycled = true;
        resources = null;
        frameListener = null;
        if (frames != null) {
            frames.clear();
        }
        currentFrame = null;
        frameIndex = 0;
    }

    @Override
    public Bitmap getCurrentFrame() {
        // When currentFrame is null, this consumes frame 0 from the buffer if present, else
        // returns null, and resets frameIndex to 0.
        return currentFrame != null ? currentFrame : getFrame(0);
    }

    @Override
    public void setLoopLimit(int loopLimit) {
        this.loopLimit = loopLimit;
    }

    @Override
    public void setFrameListener(OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void start() {
        // playing must be true before either loop starts, because both check it and stop
        // otherwise.
        playing = true;
        startRefresh();
        scheduleNext();
    }

    private void startRefresh() {
        GatedLogger.debug("ImageSeriesPlayer", "startRefresh()");
        // Removing first keeps at most one pending refresh task, however often this is called.
        ThreadPool.removeCallbacks(refreshTask);
        ThreadPool.postDelayed(refreshTask, frameDelay);
    }

    private void stopRefresh() {
        ThreadPool.removeCallbacks(refreshTask);
    }

    private void scheduleNext() {
        scheduleFrame(frameIndex, 0);
    }

    private void cancelMessages() {
        handler.removeMessages(1);
    }

    @Override
    public int getWidth() {
        return currentFrame != null ? currentFrame.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return currentFrame != null ? currentFrame.getHeight() : 0;
    }

    /**
     * Leaves playback stopped with frame 0 reloaded synchronously; start() must be called again to
     * play. The decode thread keeps running.
     */
    public void restart() {
        GatedLogger.debug("ImageSeriesPlayer", "restart()");
        stopRefresh();
        loopCount = 0;
        frameIndex = 0;
        playing = false;
        cancelMessages();
        frames.clear();
        if (frameNames.size() > 0) {
            Bitmap bitmap = loadFrame(frameIndex);
            if (bitmap != null) {
                frames.add(new CachedFrame(frameIndex, bitmap));
                currentFrame = bitmap;
            }
        }
    }

    @Override
    public void reset() {
        restart();
    }

    @Override
    public Bitmap getFrameAt(int index) {
        // The argument is a time in milliseconds; the frame is loaded directly, bypassing the
        // buffer, and only when it differs from frameIndex.
        int index1 = frameIndexFor(index);
        if (frameIndex != index1) {
            frameIndex = index1;
            currentFrame = loadFrame(frameIndex);
        }
        return currentFrame;
    }

    public int frameIndexFor(int ms) {
        // With frameDelay 40, 130 ms maps to frame 3.
        return ms == 0 ? 0 : ms / frameDelay;
    }

    /**
     * Requests, through ThreadPool, a decode of the frame after frameIndex, wrapping to 0: with 5
     * frames, 4 requests 0. Removing earlier messages keeps at most one decode request queued.
     */
    private void scheduleFrame(final int frameIndex, final int delay) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int nextFrame = frameIndex + 1;
                if (nextFrame == frameNames.size()) {
                    nextFrame = 0;
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = nextFrame;
                handler.removeMessages(1);
                if (delay <= 0) {
                    handler.sendMessage(msg);
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        });
    }

    private static Bitmap decodeFile(String fileName) {
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * Returns null when resources is null, as after recycle, when the drawable is not a
     * BitmapDrawable, or when any lookup or load throws, such as for an id of 0.
     */
    private static Bitmap loadDrawable(Resources resources, String drawableName, String packName) {
        if (resources == null) {
            return null;
        }
        try {
            long t1 = System.currentTimeMillis();
            int i = resources.getIdentifier(drawableName, "drawable", packName);
            Drawable drawable = resources.getDrawable(i);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Pairs a bitmap with its list index, so buffer lookups match by frame index, not by position
     * in the buffer.
     */
    static class CachedFrame {
        int frameIndex;
        Bitmap bitmap;

        public CachedFrame(int frameIndex, Bitmap bitmap) {
            this.frameIndex = frameIndex;
            this.bitmap = bitmap;
        }
    }

    /**
     * Holds the player weakly, so queued messages do not keep it alive; messages arriving after it
     * is collected are ignored.
     */
    private static class FrameHandler extends Handler {
        private final WeakReference<ImageSeriesPlayer> ownerRef;

        public FrameHandler(Looper looper, ImageSeriesPlayer player) {
            super(looper);
            ownerRef = new WeakReference<ImageSeriesPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            int index = msg.arg1;
            ImageSeriesPlayer player = ownerRef.get();
            if (player != null) {
                if (msg.what != 1) {
                    return;
                }
                if (!player.playing) {
                    return;
                }
                // enough frames decoded ahead; retry the same frame later
                if (player.frames.size() > 3) {
                    // scheduleFrame adds 1, so passing index - 1 requests the same index again: 3
                    // becomes 2, then 3.
                    player.scheduleFrame(index - 1, 0);
                    return;
                }
                String fileName = null;
                // An out-of-range index or an empty name skips decoding, but the chain below still
                // continues.
                if (player.frameNames != null && player.frameNames.size() > index) {
                    fileName = player.frameNames.get(index);
                }
                if (!TextUtils.isEmpty(fileName)) {
                    Bitmap bitmap;
                    if (player.fromResources) {
                        bitmap = loadDrawable(player.resources, fileName, player.resourcePackage);
                    } else {
                        bitmap = decodeFile(fileName);
                    }
                    if (bitmap != null) {
                        player.addFrame(new CachedFrame(index, bitmap));
                    }
                }
                // Each decode requests the next one, so decoding cycles through the list until
                // playing is false, pausing while more than 3 frames are buffered.
                player.scheduleFrame(index, 0);
            }
        }
    }
}
