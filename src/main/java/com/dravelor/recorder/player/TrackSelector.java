package com.dravelor.recorder.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the video track of a file onto a Surface (a SurfaceTexture's, for GPUImage), paced by
 * its RecorderConfig. play() blocks while it decodes; RecorderPlayer runs it on its own thread.
 */
public class TrackSelector {

    private static final long TIMEOUT_US = 10000;

    private final File sourceFile;
    private final Surface outputSurface;
    private final RecorderConfig config;
    private volatile boolean looping;
    private final Object pauseLock = new Object();
    private boolean paused;

    /**
     * Throws IOException when the file cannot be read or has no video track.
     */
    public TrackSelector(File sourceFile, Surface outputSurface, RecorderConfig config) throws IOException {
        this.sourceFile = sourceFile;
        this.outputSurface = outputSurface;
        this.config = config;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourceFile.toString());
            if (com.dravelor.recorder.media.TrackSelector.findTrackIndex(extractor, "video/") < 0) {
                throw new IOException("No video track in " + sourceFile);
            }
        } finally {
            extractor.release();
        }
    }

    /** When set, the end of the video starts it again from the beginning. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** A paused player holds its current frame until it is unpaused. */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            pauseLock.notifyAll();
        }
    }

    /**
     * Decodes every frame to the surface, returning at the end of the video (never while looping)
     * or when the thread is interrupted.
     */
    public void play() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(sourceFile.toString());
            int track = com.dravelor.recorder.media.TrackSelector.findTrackIndex(extractor, "video/");
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, outputSurface, null, 0);
            decoder.start();
            decodeFrames(extractor, decoder);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            extractor.release();
        }
    }

    private void decodeFrames(MediaExtractor extractor, MediaCodec decoder) throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        config.reset();
        while (!outputDone) {
            waitWhilePaused();
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                boolean render = info.size > 0;
                if (render) {
                    config.waitForFrame(info.presentationTimeUs);
                }
                decoder.releaseOutputBuffer(outIndex, render);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (looping) {
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        decoder.flush();
                        inputDone = false;
                        config.reset();
                    } else {
                        outputDone = true;
                    }
                }
            }
        }
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            if (!paused) {
                return;
            }
            while (paused) {
                pauseLock.wait();
            }
        }
        // The time spent paused is not made up: the next frame shows at once.
        config.reset();
    }

    /**
     * Runs a TrackSelector on a background thread: the first play() starts it, pause() holds it
     * and a later play() continues. onFinished, if given, runs on that thread when playback ends.
     */
    public static class RecorderPlayer {

        private final TrackSelector player;
        private final Runnable onFinished;
        private Thread thread;

        public RecorderPlayer(TrackSelector player, Runnable onFinished) {
            this.player = player;
            this.onFinished = onFinished;
        }

        public void setLooping(boolean looping) {
            player.setLooping(looping);
        }

        public synchronized void play() {
            player.setPaused(false);
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.play();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (onFinished != null) {
                            onFinished.run();
                        }
                    }
                }, "TrackSelector");
                thread.setDaemon(true);
                thread.start();
            }
        }

        public void pause() {
            player.setPaused(true);
        }

        /** Stops the playing thread, which releases the decoder on its way out. */
        public synchronized void release() {
            if (thread != null) {
                thread.interrupt();
            }
        }
    }
}
