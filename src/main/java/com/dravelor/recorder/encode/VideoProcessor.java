/*
 * Re-encodes a video through a GPU filter, keeping or dropping a time range, then muxes the source
 * audio back in when the input has any. The constructor reads metadata, turns a cut that touches
 * either end into a keep-range, and builds a VideoDecoder, a RenderThread with its own Looper and
 * encoder, and a GPUImageRenderer whose SurfaceTexture receives the decoded frames. The decoder
 * thread hands each frame's timestamp to the render thread through a single slot guarded by
 * frameLock, and blocks until seekAndRender clears it. When decoding ends, the decoder posts
 * stop-recording and quit messages; the render thread then releases its surfaces, and finish
 * reports the result directly or runs AvMuxerTool on a background thread.
 */
package com.dravelor.recorder.encode;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.ox.av.EglCore;
import com.ox.av.GlUtil;
import com.ox.av.Muxer;
import com.ox.av.MuxerFactory;
import com.ox.av.VideoEncoderCore;
import com.ox.av.WindowSurface;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImageCropBgOESFilter;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageRenderer;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.EditorSettings;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.media.TrackSelector;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.video.TimeRangeMatcher;
import com.dravelor.recorder.video.speed.SpeedManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Each instance runs once: start launches the one RenderThread, and a Thread cannot be started a
 * second time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoProcessor {

    private final static String TAG = VideoProcessor.class.getSimpleName();

    private GPUImageRenderer renderer;
    private VideoDecoder decoder;
    private RenderThread renderThread;
    /**
     * Parsed location from the file's metadata; startRecording reads index 0 and 1 as floats for
     * the muxer.
     */
    private String[] location;
    /**
     * Wraps the renderer's SurfaceTexture and is the output target the decoder's MediaCodec
     * renders into.
     */
    private Surface surface;

    private int videoWidth;
    private int videoHeight;
    /**
     * Start and end of the range in milliseconds after the constructor's normalization; passed to
     * both the decoder and AvMuxerTool.
     */
    private long startTime;
    private long endTime;
    private int mode;
    /**
     * Single-frame handoff slot: non-null means the decoder has published a timestamp the render
     * thread has not yet consumed.
     */
    private FrameTime currentFrame;
    private int bitRate;
    /**
     * Shared monitor for the slot; decodeLoop also locks it through FrameListener.getLock, so
     * publishing a frame and releasing its buffer happen under the same lock.
     */
    private Object frameLock = new Object();
    private File inputFile;
    private File outputFile;
    private boolean hasAudio;
    /**
     * Video-only intermediate output, used only when the input has audio; deleted after muxing
     * succeeds or fails.
     */
    private File tempFile;
    private ResultListener resultListener;
    private int rotation;
    /**
     * Source duration in milliseconds from metadata; used to detect a cut that reaches the end.
     */
    private long duration;

    /**
     * Integer.valueOf and Long.valueOf run outside the try, so a missing bitrate, size or duration
     * entry makes the constructor throw before initialize is reached.
     */
    public VideoProcessor(File inputFile, File outputFile, GPUImageFilter filter, int rotation, long startTime, long endTime, int mode, ResultListener resultListener) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(inputFile.getAbsolutePath());
        int bitRate = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        int videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        String videoLocation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        long duration = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        this.startTime = startTime;
        this.endTime = endTime;
        this.mode = mode;
        this.duration = duration;
        // A cut touching either end becomes a keep-range in speed mode. With duration 10000,
        // cutting 0..3000 becomes keeping 3000..10000; cutting 6000..10000 becomes keeping
        // 0..6000. Only an exact match with duration counts as reaching the end.
        if (mode == VideoDecoder.MODE_CUT){
            if (this.startTime == 0) {
                this.mode = VideoDecoder.MODE_SPEED;
                this.startTime = this.endTime;
                this.endTime = this.duration;
            } else if (this.endTime == this.duration) {
                this.mode = VideoDecoder.MODE_SPEED;
                this.endTime = this.startTime;
                this.startTime = 0;
            }
        }

        // Failures in initialize are only printed; start then reports failure if renderThread was
        // never assigned.
        try {
            initialize(inputFile, outputFile, filter, videoWidth, videoHeight, rotation, bitRate, LocationUtil.parseLocation(videoLocation), resultListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the crop-and-background filter, which also picks up the editor's canvas bitmap in
     * initialize.
     */
    public VideoProcessor(File inputFile, File outputFile, int rotation, long startTime, long endTime, int mode, ResultListener resultListener) {
        this(inputFile, outputFile, new GPUImageCropBgOESFilter(), rotation, startTime, endTime, mode, resultListener);
    }

    /**
     * The audio check must come first because it decides whether the render thread writes to the
     * temp file or straight to outputFile.
     */
    private void initialize(File inputFile, final File outputFile, GPUImageFilter filter, int videoWidth, int videoHeight, int rotation, int bitRate, String[] location, ResultListener resultListener) throws IOException {
        this.resultListener = resultListener;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.hasAudio = hasAudioTrack();
        if (hasAudio) {
            // The temp name is the current time in milliseconds under the app's temp directory.
            this.tempFile = new File(FileUtils.newTempPath(AppContext.getAppContext(), ".tmp") + File.separator + System.currentTimeMillis());
        }

        renderThread = new RenderThread(this, hasAudio ? tempFile : outputFile);
        this.decoder = new VideoDecoder(inputFile, frameListener, finishListener, startTime, endTime, mode, duration);

        // The encoder size comes from the decoder's computation (rotation, crop, rotation swap,
        // canvas override), not from the raw metadata size.
        this.videoWidth = this.decoder.outWidth;
        this.videoHeight = this.decoder.outHeight;


        // A rotation of 360 is stored as 0; this value only reaches AvMuxerTool.
        if(rotation == 360){
            rotation = 0;
        }
        this.rotation = rotation;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(inputFile.getAbsolutePath());
        // The filter's rotation comes from the file's own rotation metadata, independent of the
        // rotation argument.
        filter.setRotation(Rotation.fromInt(Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))));

        this.bitRate = bitRate;
        // Bit rate is floored at 4 MiB/s: a 2000000 bps source is encoded at 4194304 bps.
        if (this.bitRate < 4 * 1024 * 1024) {
            this.bitRate = 4 * 1024 * 1024;
        }

        this.location = location;

        // Only the crop-background filter gets the editor's canvas bitmap, and only when edit info
        // with canvas data exists.
        if (filter instanceof GPUImageCropBgOESFilter) {
            VideoEditPlayerInfo videoEditPlayerInfo = EditInfoHolder.getEditInfo();
            if (videoEditPlayerInfo != null && videoEditPlayerInfo.canvasInfo != null) {
                ((GPUImageCropBgOESFilter) filter).setBgBitmap(videoEditPlayerInfo.canvasInfo.bitmap, true);
            }
        }

        // The render callback runs whenever the renderer reports a new frame and forwards it as a
        // MSG_FRAME message, so all drawing and encoding happens on the render thread.
        this.renderer = new GPUImageRenderer(filter, new IRenderCallback() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            }

            @Override
            public void onFrameAvailable(long timestampUs) {
                renderThread.getHandler().sendFrame(timestampUs);
            }
        }, false);

        GatedLogger.debug(TAG, "Path:" + inputFile
                + " Width:" + videoWidth
                + " Height:" + videoHeight
                + " Degrees:" + rotation
                + " mBitRate:" + bitRate
                + " Location:" + location
                + " mHasAudio:" + hasAudio);
    }


    /**
     * @return 视频是否包含音频轨道
     */
    private boolean hasAudioTrack() {
        // Starts true and turns false on any exception while opening the file, finding the audio
        // track or reading its format, so a file with no audio track counts as silent; the
        // extractor is released on every path.
        boolean hasAudio = true;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputFile.getAbsolutePath());
            int trackNum = TrackSelector.findTrack(extractor, "audio/");
            MediaFormat mediaFormat = extractor.getTrackFormat(trackNum);
            extractor.selectTrack(trackNum);
            final int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Exception e) {
            hasAudio = false;
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return hasAudio;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Returns the floored rate set in initialize.
     */
    public int getBitRate() {
        return bitRate;
    }

    public String[] getLocation() {
        return location;
    }

    /**
     * Runs on the render thread after startRecording has made the encoder's window surface
     * current, so the renderer's GL setup happens in that EGL context. Decoding starts only here,
     * when the SurfaceTexture-backed Surface is handed to the decoder thread.
     */
    private void createSurface(int videoWidth, int videoHeight) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null,videoWidth, videoHeight);

        surface = new Surface(renderer.getSurfaceTexture());
        decoder.startWith(surface);
    }

    /**
     * Called on the render thread after its looper quits, before the GL context is released;
     * finish then reports or starts the audio mux.
     */
    private void releaseSurfaceAndFinish() {
        if (surface != null) {
            surface.release();
        }
        renderer.onSurfaceDestroy();
        finish();
    }

    /**
     * The slot holds microseconds and the renderer receives milliseconds: 2000000 us becomes 2000.
     * An empty slot draws at time 0.
     */
    private void drawFrame() {
        long timeUs = currentFrame == null ? 0 : currentFrame.getValue();
        renderer.onDrawFrame(timeUs / 1000);
    }

    private FrameTime getCurrentFrame() {
        synchronized (frameLock) {
            return currentFrame;
        }
    }

    /**
     * Frees the slot and wakes the decoder thread waiting in putFrame so it can publish the next
     * frame.
     */
    private void clearFrame() {
        synchronized (frameLock) {
            currentFrame = null;
            frameLock.notify();
        }
    }

    /**
     * Blocks the decoder thread until the render thread has consumed the previous frame, so at
     * most one frame is in flight. An interrupt is only logged and the wait continues.
     */
    private void putFrame(FrameTime frame) {
        synchronized (frameLock) {
            while (currentFrame != null) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "", e);
                }
            }
            currentFrame = frame;
        }
    }

    /**
     * Bridges decodeLoop to the slot. onFrame publishes the edited timestamp, and getLock exposes
     * frameLock so decodeLoop's synchronized block holds the same monitor putFrame waits on.
     */
    private FrameListener frameListener = new FrameListener() {
        @Override
        public void onFrame(long frameTime) {
            putFrame(new FrameTime(frameTime));
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public Object getLock() {
            return frameLock;
        }
    };

    /**
     * Runs on the decoder thread after decoding ends, whether it succeeded or failed. The two
     * messages are handled in order: stop and drain the encoder, then quit the looper, which leads
     * to finish.
     */
    private FinishListener finishListener = new FinishListener() {
        @Override
        public void onFinished() {
            renderThread.getHandler().sendRecording(false);
            renderThread.getHandler().sendQuit();
        }
    };

    /**
     * When initialize failed, renderThread is null and failure is reported on a background thread,
     * so the caller always gets its result asynchronously.
     */
    public void start() {
        if (renderThread != null) {
            renderThread.start();
        } else {
            ThreadPool.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Has three outcomes: a decode failure deletes the temp file and reports failure; without
     * audio the encoder already wrote outputFile; otherwise AvMuxerTool combines the temp video
     * with the input's audio on a background thread and deletes the temp file in both callbacks.
     */
    private void finish() {
        if (decoder.failed) {
            if (hasAudio) {
                FileUtils.delete(tempFile);
            }
            if (resultListener != null) {
                resultListener.onFailure();
            }
            return;
        }
        if (!hasAudio) {
            if (resultListener != null) {
                resultListener.onComplete(outputFile);
            }
            return;
        }
        ThreadPool.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // Tells the muxer whether speed edits exist, read from the same SpeedManager list
                // decodeLoop uses to rewrite timestamps.
                final boolean speedChanged = SpeedManager.getInstance().getSpeedList().size() > 0;
                AvMuxerTool avMuxerTool = new AvMuxerTool(tempFile.getAbsolutePath(), inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), rotation, startTime, endTime, mode, false, speedChanged);
                avMuxerTool.setCallback(new AvMuxerTool.MuxCallback() {

                    @Override
                    public void onSuccess() {
                        FileUtils.delete(tempFile);
                        if (resultListener != null) {
                            resultListener.onComplete(outputFile);
                        }
                    }

                    @Override
                    public void onFailure() {
                        FileUtils.delete(tempFile);
                        if (resultListener != null) {
                            resultListener.onFailure();
                        }
                    }
                });
                avMuxerTool.start();
            }
        });
    }

    /**
     * Receives the outcome, possibly on the render thread or a background thread rather than the
     * main thread.
     */
    public interface ResultListener {
        void onComplete(File file);

        void onFailure();
    }

    /**
     * onFrame receives the final, edited timestamp in microseconds while the lock returned by
     * getLock is held.
     */
    public interface FrameListener {

        void onFrame(long timeUs);

        void onStart();

        void onStop();

        Object getLock();
    }

    /**
     * Signals the end of decoding from the decoder thread.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Runs on its own thread: reads the first video track, decodes into the renderer's Surface,
     * keeps or drops frames by time range, and rewrites each kept frame's timestamp before
     * publishing it.
     */
    private static class VideoDecoder implements Runnable {

        // Keeps only the frames between start and end.
        static final int MODE_SPEED = 1;
        // Drops the frames between start and end.
        static final int MODE_CUT = 2;

        /**
         * Guards the finished flag, which run sets and signals in its finally block.
         */
        private final Object lock = new Object();

        private File inputFile;
        private Surface outputSurface;

        private boolean loop;
        private MediaCodec.BufferInfo bufferInfo;

        FrameListener listener;
        private FinishListener finishListener;
        /**
         * Cut mode: shift subtracted from frames after the cut so they continue from startMs.
         */
        private long timeOffset;
        /**
         * Speed mode: stamp of the first rendered frame, subtracted so output starts at zero.
         */
        private long firstFrameOffset;

        /**
         * Output size used by the encoder; computed in the constructor.
         */
        private int outWidth;
        private int outHeight;
        private int rotationDegrees;
        private volatile boolean stopped;
        /**
         * Set when decode catches any exception; read later on the render thread by finish.
         */
        private volatile boolean failed;
        private boolean finished = false;
        private long startMs;
        private long endMs;
        private int decodeMode;
        private long durationMs;
        private long maxSampleTime;

        /**
         * Output size is derived in four steps: swap for 90/270 rotation, scale by the crop rect
         * as fractions of the frame, swap again when FloatBallManager.sLastY is 90 or 270, then
         * replace with the editor's output size when canvas editing is ready. For example,
         * 1920x1080 rotated 90 gives 1080x1920, and a crop 0.5 wide and 1.0 tall gives 540x1920.
         */
        public VideoDecoder(File file, FrameListener listener, FinishListener finishListener, long startMs, long endMs, int mode, long duration) throws IOException {
            bufferInfo = new MediaCodec.BufferInfo();
            this.inputFile = file;
            this.listener = listener;
            this.finishListener = finishListener;
            this.startMs = startMs;
            this.endMs = endMs;
            this.decodeMode = mode;
            this.durationMs = endMs - startMs;
            this.maxSampleTime = duration;
            MediaExtractor extractor = null;
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(file.toString());
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                outWidth = Integer.valueOf(width);
                outHeight = Integer.valueOf(height);

                if (!TextUtils.isEmpty(orientation)) {
                    rotationDegrees = Integer.valueOf(orientation);
                }

                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    int temp = outWidth;
                    outWidth = outHeight;
                    outHeight = temp;
                }

                VideoEditPlayerInfo videoEditPlayerInfo = EditInfoHolder.getEditInfo();
                if (videoEditPlayerInfo != null && videoEditPlayerInfo.cropInfo != null && videoEditPlayerInfo.cropInfo.cropRect != null) {
                    RectF rect = videoEditPlayerInfo.cropInfo.cropRect;

                    final float rectWidth = rect.right - rect.left;
                    final float rectHeight = rect.bottom - rect.top;

                    outWidth = (int) (rectWidth * outWidth);
                    outHeight = (int) (rectHeight * outHeight);

                }

                if (FloatBallManager.sLastY == 90 || FloatBallManager.sLastY == 270) {
                    int temp = outWidth;
                    outWidth = outHeight;
                    outHeight = temp;
                }

                if (videoEditPlayerInfo != null && videoEditPlayerInfo.canvasInfo != null && EditorSettings.getInstance().isReadyToEdit()) {
                    outWidth = EditorSettings.getInstance().getOutputWidth();
                    outHeight = EditorSettings.getInstance().getOutputHeight();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                }
            }
        }

        /**
         * Returns the index of the first track whose MIME type starts with the prefix, or -1 when
         * none matches.
         */
        public static int findTrack(MediaExtractor mediaExtractor, String startWith) {
            int numTracks = mediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(startWith)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The finally block runs on every path, so the render thread is always told to stop even
         * when decode throws.
         */
        @Override
        public void run() {
            try {
                decode();
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            } finally {
                synchronized (lock) {
                    finished = true;
                    lock.notifyAll();
                }
                finishListener.onFinished();
            }
        }

        /**
         * The surface must be stored before the thread starts, because decode configures the codec
         * with it.
         */
        public void startWith(Surface outputSurface) {
            this.outputSurface = outputSurface;
            new Thread(this, "Movie Player").start();
        }


        /**
         * Exceptions inside the try, including a missing video track and decoder errors thrown
         * from decodeLoop, set failed instead of propagating; the codec and extractor are released
         * afterwards and errors during release are ignored.
         */
        public void decode() throws IOException {
            if (!inputFile.canRead()) {
                throw new FileNotFoundException("Unable to read " + inputFile);
            }

            MediaExtractor extractor = null;
            MediaCodec decoder = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(inputFile.toString());

                // Find the first video track.
                int trackIndex = findTrack(extractor, "video/");
                if (trackIndex < 0) {
                    throw new RuntimeException("No video track found in " + inputFile);
                }
                extractor.selectTrack(trackIndex);
                MediaFormat selectedFormat = extractor.getTrackFormat(trackIndex);
                decoder = MediaCodec.createDecoderByType(selectedFormat.getString(MediaFormat.KEY_MIME));
                decoder.configure(selectedFormat, outputSurface, null, 0);
                decoder.start();

                decodeLoop(extractor, trackIndex, decoder, listener);

            } catch (Exception e) {
                failed = true;
            } finally {
                // release everything we grabbed
                try {
                    if (decoder != null) {
                        decoder.stop();
                        decoder.release();
                        decoder = null;
                    }
                    if (extractor != null) {
                        extractor.release();
                        extractor = null;
                    }
                } catch (Exception e) {
                }
            }
        }


        /**
         * Each pass may seek once, feeds at most one input sample and takes at most one output
         * buffer, with 10 ms timeouts. It ends on output end-of-stream, on the first unmatched
         * frame at or past endMs, or when stopped is set.
         */
        private void decodeLoop(MediaExtractor extractor, int trackIndex, MediaCodec decoder, FrameListener frameListener) {
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();

            int inputChunk = 0;
            long firstInputTimeNsec = -1;

            boolean outputDone = false;
            boolean inputDone = false;

            // One-shot flag for fixing timeOffset or firstFrameOffset from the first rendered
            // frame.
            boolean needInitDecodePTS = true;
            // Ensures the range seek happens at most once.
            boolean needCheckSeek = true;
            boolean speedChanged = SpeedManager.getInstance().getSpeedList().size() > 0;
            boolean needInitOutputPTS = true;
            // Stamp of the first published frame, subtracted from every later one so output always
            // starts at zero.
            long outputStartPTS = 0L;
            // Set when the speed-mode seek lands more than one second from startMs; from then on
            // every decoded frame is rendered, bypassing the range check.
            boolean endSeek = false;
            while (!outputDone && !stopped) {
                long inputPTS = extractor.getSampleTime() / 1000;
                switch (decodeMode) {
                    // Seeks once toward startMs. The closest sync sample may lie after it: with
                    // keyframes at 0 and 5000 ms and startMs 3000, the seek lands on 5000, 2000 ms
                    // away, so endSeek is set.
                    case MODE_SPEED:
                        if (inputPTS < startMs && needCheckSeek) {
                            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            long seekPTS = extractor.getSampleTime();
                            GatedLogger.debug(TAG, "after seekto ============= " + seekPTS / 1000 + "   require " + startMs);
                            if (Math.abs(seekPTS / 1000 - startMs) > 1000) {
                                endSeek = true;
                            }
                            needCheckSeek = false;
                        }
                        break;
                    // When the first sample inside the cut range is reached, jump to endMs. If the
                    // sync sample lands more than one second away, seek back near the current
                    // position and advance sample by sample until reaching endMs or maxSampleTime.
                    case MODE_CUT:
                        if (inputPTS > startMs && inputPTS < endMs && needCheckSeek) {
                            extractor.seekTo(endMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            long seekPTS = extractor.getSampleTime();
                            if (Math.abs(seekPTS / 1000 - endMs) > 1000) {
                                extractor.seekTo(inputPTS * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                seekPTS = extractor.getSampleTime();
                                while (seekPTS / 1000 < endMs && seekPTS < maxSampleTime) {
                                    extractor.advance();
                                    seekPTS = extractor.getSampleTime();
                                }
                            }
                            needCheckSeek = false;
                        }
                        break;
                    default:
                        break;
                }

                if (!inputDone) {
                    int inputBufIndex = decoder.dequeueInputBuffer(10000);
                    if (inputBufIndex >= 0) {
                        if (firstInputTimeNsec == -1) {
                            firstInputTimeNsec = System.nanoTime();
                        }
                        ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];

                        int chunkSize = extractor.readSampleData(inputBuf, 0);
                        // A negative size means the extractor has no more samples; the
                        // end-of-stream flag lets the decoder drain its remaining output.
                        if (chunkSize < 0) {
                            // End of stream -- send empty frame with EOS flag set.
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // A sample from another track is only logged and still queued.
                            if (extractor.getSampleTrackIndex() != trackIndex) {
                                Log.w(TAG, "WEIRD: got sample from track " +
                                        extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                            }

                            long presentationTimeUs = extractor.getSampleTime();
                            decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
                            inputChunk++;
                            extractor.advance();
                        }
                    } else {
                        Log.d(TAG, "input buffer not available");
                    }
                }

                if (!outputDone) {
                    int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                    if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not important for us, since we're using Surface
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = decoder.getOutputFormat();
                    } else if (decoderStatus < 0) {
                        // Any other negative status aborts the loop; decode catches it and sets
                        // failed.
                        throw new RuntimeException(
                                "unexpected result from decoder.dequeueOutputBuffer: " +
                                        decoderStatus);
                    } else {
                        if (firstInputTimeNsec != 0) {
                            long nowNsec = System.nanoTime();
                            firstInputTimeNsec = 0;
                        }
                        boolean doRender = false;
                        boolean loopBack = false;
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d(TAG, "output EOS");
                            if (loop) {
                                loopBack = true;
                            } else {
                                outputDone = true;
                            }
                        }

                        boolean doesFrameAvailable = bufferInfo.size != 0;
                        long outputPTS = bufferInfo.presentationTimeUs;
                        // A buffer is rendered when it has data and falls in the range, or when
                        // endSeek is set. Otherwise, a stamp at or past endMs ends decoding early:
                        // in speed mode with endMs 6000, an unmatched frame at 6033000 us stops
                        // the loop before end-of-stream. Frames that are not rendered are released
                        // without reaching the Surface.
                        if (doesFrameAvailable && (TimeRangeMatcher.matches(outputPTS,decodeMode, startMs, endMs) || endSeek)) {
                            doRender = true;
                        } else if (outputPTS >= endMs * 1000) {
                            outputDone = true;
                            doRender = false;
                        }
                        if (doRender && frameListener != null) {
                            synchronized (frameListener.getLock()) {
                                // In cut mode only frames at or after endMs are shifted. timeOffset
                                // is fixed from the first such frame so the tail starts where the
                                // cut began. For example, startMs 2000, endMs 5000 and a first tail
                                // frame at 5033000 us give an offset of 3033000 and a stamp of
                                // 2000000 us. Frames before startMs keep their own time.
                                if (decodeMode == MODE_CUT && outputPTS >= endMs * 1000) {
                                    if (needInitDecodePTS && outputPTS >= endMs * 1000) {
                                        timeOffset = outputPTS - startMs * 1000;
                                        needInitDecodePTS = false;
                                    }
                                    bufferInfo.presentationTimeUs = outputPTS - timeOffset;
                                } else if (decodeMode == MODE_SPEED) {
                                    if (needInitDecodePTS) {
                                        firstFrameOffset = outputPTS;
                                        needInitDecodePTS = false;
                                    }
                                    bufferInfo.presentationTimeUs = outputPTS - firstFrameOffset;
                                }
                                if (needInitOutputPTS) {
                                    outputStartPTS = bufferInfo.presentationTimeUs;
                                    needInitOutputPTS = false;
                                }
                                bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - outputStartPTS;
                                // The edited-time conversion is applied last, after both offsets,
                                // and only when speed edits exist.
                                if (speedChanged) {
                                    bufferInfo.presentationTimeUs = SpeedManager.getInstance().convertToEditedTime(bufferInfo.presentationTimeUs);
                                }
                                // Publishes the stamp and blocks until the render thread has
                                // consumed the previous one; only then is the buffer released to
                                // the SurfaceTexture, so the slot already holds this frame's time
                                // when the renderer sees it.
                                frameListener.onFrame(bufferInfo.presentationTimeUs);

                                decoder.releaseOutputBuffer(decoderStatus, doRender);
                                frameListener.onStart();
                            }
                        } else {
                            decoder.releaseOutputBuffer(decoderStatus, doRender);
                        }
                        if (loopBack) {
                            Log.d(TAG, "Reached EOS, looping");
                            extractor.seekTo(0L,
                                    MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            decoder.flush();
                            frameListener.onStop();
                            inputDone = false;
                        }
                    }
                }
            }
        }

    }

    /**
     * Looper thread that owns the EGL context, the video encoder and its input window surface;
     * every GL and encoder call happens here in message order.
     */
    private static class RenderThread extends Thread {
        private Object lock = new Object();
        private boolean looperReady = false;
        /**
         * Assigned on this thread before setupSurface starts the decoder, so the decoder and the
         * renderer callback see a non-null handler when they post.
         */
        private volatile RenderHandler handler;
        private VideoProcessor owner;
        private File outputFile;
        /**
         * Encoder core writing into the muxer on outputFile.
         */
        private VideoEncoderCore muxerWriter;
        /**
         * EGL window surface over the encoder's input surface; frames are drawn into it and
         * submitted with swapBuffers.
         */
        private WindowSurface encodeRunner;
        private EglCore encoder;
        private boolean recording;

        public RenderThread(VideoProcessor owner, File outputFile) {
            this.owner = owner;
            this.outputFile = outputFile;
        }

        /**
         * Looper.prepare must precede creating the Handler. Recording starts before setupSurface
         * so the encoder surface is current during the renderer's GL setup. After the loop ends,
         * the surfaces are released and finish runs before the GL context is detached and
         * released.
         */
        @Override
        public void run() {
            Looper.prepare();
            handler = new RenderHandler(this);
            encoder = new EglCore(null, 3);
            setRecording(true);
            setupSurface(owner.getVideoWidth(), owner.getVideoHeight());

            synchronized (lock) {
                looperReady = true;
                lock.notify();
            }
            // Blocks until quitLooper. After that, releaseSurfaceAndFinish runs finish, which reports
            // the result or starts the audio mux.
            Looper.loop();
            releaseSurface();
            Log.d(TAG, "looper quit");
            releaseGl();
            encoder.release();

            synchronized (lock) {
                looperReady = false;
            }
        }

        /**
         * Runs from handleMessage on this thread, so myLooper is this thread's looper;
         * stopRecording is a no-op if MSG_REC already stopped it.
         */
        private void quitLooper() {
            stopRecording();
            Looper myLooper = Looper.myLooper();
            myLooper.quit();
        }

        public RenderHandler getHandler() {
            return handler;
        }


        private void setupSurface(int videoWidth, int videoHeight) {
            owner.createSurface(videoWidth, videoHeight);
        }

        private void releaseSurface() {
            owner.releaseSurfaceAndFinish();
        }

        /**
         * Detaches the context from this thread before the EglCore is released.
         */
        private void releaseGl() {
            GlUtil.checkGlError("releaseGl start");
            GlUtil.checkGlError("releaseGl done");

            encoder.makeNothingCurrent();
        }

        /**
         * Acts only on a change of state, so a repeated message has no effect.
         */
        private void setRecording(boolean recording) {
            if (recording != this.recording) {
                if (recording) {
                    startRecording();
                } else {
                    stopRecording();
                }
                this.recording = recording;
            }
        }

        /**
         * Creates an MPEG-4 muxer on outputFile, which is the temp file when audio exists. A bad
         * location is only logged. When the owner reports a bit rate of 0 it tries 2000000, then
         * 1000000, then 0 as each constructor throws; otherwise it uses the owner's rate. Failing
         * to create the muxer throws on this thread.
         */
        private void startRecording() {
            VideoEncoderCore localMuxerWriter;
            try {
                Muxer muxer = MuxerFactory.create(outputFile.toString(), Muxer.FORMAT.MPEG4, false);

                String[] locationArr = owner.getLocation();
                if (locationArr != null) {
                    try {
                        muxer.setLocation(Float.valueOf(locationArr[0]), Float.valueOf(locationArr[1]));
                    } catch (Throwable t) {
                        GatedLogger.error(TAG, "", t);
                    }
                }

                // try to get same bit rate with origin video
                if (owner.getBitRate() == 0) {
                    try {
                        localMuxerWriter = new VideoEncoderCore(owner.getVideoWidth(), owner.getVideoHeight(), 2000 * 1000, muxer);
                    } catch (Throwable t) {
                        try {
                            localMuxerWriter = new VideoEncoderCore(owner.getVideoWidth(), owner.getVideoHeight(), 1000 * 1000, muxer);
                        } catch (Throwable t2) {
                            localMuxerWriter = new VideoEncoderCore(owner.getVideoWidth(), owner.getVideoHeight(), 0, muxer);
                        }
                    }
                } else {
                    localMuxerWriter = new VideoEncoderCore(owner.getVideoWidth(), owner.getVideoHeight(), owner.getBitRate(), muxer);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            encodeRunner = new WindowSurface(encoder, localMuxerWriter.getInputSurface());
            muxerWriter = localMuxerWriter;

            encodeRunner.makeCurrent();
        }

        /**
         * Drains with end-of-stream, then releases the encoder and window surface; nulling both
         * makes a second call a no-op. Exceptions are swallowed.
         */
        private void stopRecording() {
            try {
                if (muxerWriter != null) {
                    muxerWriter.drainEncoder(true);
                    muxerWriter.release();
                    muxerWriter = null;
                }

                if (encodeRunner != null) {
                    encodeRunner.release();
                    encodeRunner = null;
                }
            } catch (Exception e) {
                if (owner != null) {
                }
            }
        }

        /**
         * Handles one frame message. With a positive stamp it makes the encoder surface current,
         * drains pending output, draws through the filter, and submits with the stamp converted to
         * nanoseconds (33333 us becomes 33333000 ns). An empty slot or a zero stamp is drawn
         * without a swap.
         */
        private void seekAndRender() {
            try {
                FrameTime currentFrame = owner.getCurrentFrame();
                if (currentFrame != null && currentFrame.getValue() > 0) {
                    encodeRunner.makeCurrent();
                    muxerWriter.drainEncoderAt(false, currentFrame.getValue());

                    owner.drawFrame();

                    encodeRunner.setPresentationTime(currentFrame.getValue() * 1000);
                    encodeRunner.swapBuffers();
                } else {

                    owner.drawFrame();
                }
            } catch (Exception e) {
            } finally {
                // Clears the slot on every path so the decoder can hand over the next frame.
                owner.clearFrame();
            }
        }

    }

    /**
     * Mutable wrapper for a microsecond stamp, so a null reference can mark the slot empty while a
     * stored 0 still marks it full.
     */
    private static class FrameTime {
        private long value;

        public FrameTime(long value) {
            this.setValue(value);
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }
    }

    /**
     * Holds the render thread weakly; once it is collected, messages are dropped.
     */
    private static class RenderHandler extends Handler {
        private WeakReference<RenderThread> ownerRef;

        public RenderHandler(RenderThread owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        public void sendFrame(long timeUs) {
            // Splits the 64-bit stamp into arg1 (high) and arg2 (low): 5000000000 us gives 1 and
            // 705032704.
            sendMessage(obtainMessage(MSG_FRAME, (int) (timeUs >> 32), (int) timeUs));
        }

        public void sendRecording(boolean recording) {
            sendMessage(obtainMessage(MSG_REC, recording ? 1 : 0, 0));
        }

        public void sendQuit() {
            sendMessage(obtainMessage(MSG_QUIT));
        }

        private final static int MSG_FRAME = 2;
        private final static int MSG_REC = 3;
        private final static int MSG_QUIT = 5;

        /**
         * Dispatches on this thread in posting order; an unknown code throws.
         */
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            RenderThread owner = ownerRef.get();
            if (owner != null) {
                switch (what) {
                    case MSG_FRAME:
                        owner.seekAndRender();
                        break;
                    case MSG_REC:
                        owner.setRecording(msg.arg1 != 0);
                        break;
                    case MSG_QUIT:
                        owner.quitLooper();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }

}
