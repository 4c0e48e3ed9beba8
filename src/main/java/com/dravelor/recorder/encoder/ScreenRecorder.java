/*
 * Drives one recording session: configure with the setters, call start, any number of pause/resume
 * pairs, then stop once. start builds the video encoder, an optional microphone and AAC encoder,
 * the muxer and the virtual display. It then launches one thread that drains the video encoder and
 * one that feeds and drains the audio encoder. Both threads hand encoded samples to writeSample,
 * which blocks until addTrack has registered every expected track and started the muxer. Flags
 * shared between the caller and the workers are volatile, and everything touching the muxer is
 * guarded by muxerLock.
 */
package com.dravelor.recorder.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.dravelor.recorder.record.RecordPaths;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records the screen of a MediaProjection into an MP4 file: a VirtualDisplay feeds an AVC encoder
 * (through a GL pass that draws the watermark bitmap on top when one is set), the microphone
 * feeds an AAC encoder, and both go into a MediaMuxer. Pause stops the frames and the sound and
 * the paused time is cut out of the timestamps, so the file plays on without a gap.
 * <p>
 * The frame size comes in as (width, height).
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * Poll timeout for encoder buffers, 10 ms; drainAudio's blocking polls and the end-of-stream
     * input wait are built from it.
     */
    private static final long TIMEOUT_US = 10000;

    private final Context context;
    private final String path;
    private final MediaProjection projection;
    private final int width;
    private final int height;
    private final int dpi;

    /**
     * Like the other setters, this is read only inside start(), so a change after start has no
     * effect.
     */
    private int bitrate = 4000000;
    private int frameRate = 30;
    private Bitmap thumbnail;
    private boolean audioEnabled;

    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private AudioEncodeConfig audioConfig;
    private AudioRecord audioRecord;
    private Surface encoderSurface;
    private Surface displaySurface;
    private OverlayRenderer overlay;
    private VirtualDisplay virtualDisplay;
    private MediaMuxer muxer;

    /**
     * Guards the muxer, both track indexes, muxerStarted and the last written timestamps. It is
     * also the monitor that writers wait on until the muxer starts.
     */
    private final Object muxerLock = new Object();
    /**
     * -1 means the track has not been added yet; startMuxerIfReady tests for that.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    /**
     * Last timestamp written per track, kept so each track's timestamps only grow. -1 lets the
     * first sample through at 0 or above.
     */
    private long lastVideoPts = -1;
    private long lastAudioPts = -1;

    private Thread videoThread;
    private Thread audioThread;
    private volatile boolean started;
    private volatile boolean stopRequested;
    private volatile boolean paused;
    private volatile boolean audioFailed;
    /**
     * pauseStartUs marks the current pause; pausedTotalUs sums all finished pauses in microseconds
     * and is taken off every timestamp.
     */
    private volatile long pauseStartUs;
    private volatile long pausedTotalUs;

    public ScreenRecorder(Context context, String path, MediaProjection projection, int width, int height, int dpi) {
        this.context = context;
        this.path = path;
        this.projection = projection;
        this.height = height;
        this.width = width;
        this.dpi = dpi;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** A frame-sized bitmap (the watermark) drawn over every frame; null records the screen as is. */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * Prepares the encoders and the muxer and starts capturing. Throws when the video side cannot
     * be set up; a microphone that cannot be opened only turns the sound off.
     */
    public synchronized void start() throws IOException {
        if (started) {
            throw new IllegalStateException("already started");
        }
        if (projection == null) {
            throw new IllegalStateException("no media projection");
        }
        // The video settings are fixed at this point from the current setters and the frame size.
        VideoEncodeConfig videoConfig = new VideoEncodeConfig(width, height, bitrate, frameRate,
                RecordPaths.VIDEO_IFRAME_INTERVAL, null, MediaFormat.MIMETYPE_VIDEO_AVC, null);
        try {
            videoEncoder = createEncoder(videoConfig.codecName, videoConfig.mimeType);
            videoEncoder.configure(videoConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start. The encoder then
            // takes frames straight from it, with no input buffers to queue.
            encoderSurface = videoEncoder.createInputSurface();
            videoEncoder.start();

            // A failed microphone leaves audioEncoder null. That later tells startMuxerIfReady not
            // to wait for an audio track and keeps the audio thread from starting.
            if (audioEnabled) {
                prepareAudio();
            }

            // The muxer gets no tracks here; the drain threads add them when each encoder reports
            // its output format.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // With a watermark, the display renders into the overlay's SurfaceTexture and the
            // overlay redraws into the encoder surface. Without one, the display writes to the
            // encoder directly.
            if (thumbnail != null && !thumbnail.isRecycled()) {
                overlay = new OverlayRenderer(encoderSurface, width, height, thumbnail);
                displaySurface = overlay.start();
            } else {
                displaySurface = encoderSurface;
            }
            // Created last, so frames begin to flow only once the encoder, muxer and overlay
            // exist.
            virtualDisplay = projection.createVirtualDisplay(TAG + "-display", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, displaySurface, null, null);
        } catch (IOException | RuntimeException e) {
            // releaseAll also stops the projection, so a failed start leaves the projection
            // unusable for another attempt.
            releaseAll();
            throw e;
        }

        // Set only after all set-up succeeded; pause, resume and stop ignore calls while it is
        // false.
        started = true;
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drainVideo();
            }
        }, TAG + "-video");
        videoThread.start();
        if (audioEncoder != null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordAudio();
                }
            }, TAG + "-audio");
            audioThread.start();
        }
    }

    /** Stops the frames and the sound; the paused time is left out of the file. */
    public synchronized void pause() {
        // The audio thread sees paused and discards sound, and detaching the surface stops new
        // video frames from reaching the encoder.
        if (!started || paused || stopRequested) return;
        paused = true;
        // Microseconds from System.nanoTime, the same clock recordAudio uses for its timestamps.
        pauseStartUs = System.nanoTime() / 1000;
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
        }
    }

    public synchronized void resume() {
        if (!started || !paused || stopRequested) return;
        // Example: paused at 10,000,000 µs and resumed at 13,000,000 µs adds 3,000,000. Sound and
        // frames captured at 13,100,000 are then stamped near 10,100,000, less any earlier pauses.
        pausedTotalUs += System.nanoTime() / 1000 - pauseStartUs;
        paused = false;
        if (virtualDisplay != null) {
            // Reattaches displaySurface, which is the overlay input when a watermark is in use,
            // not necessarily the encoder surface.
            virtualDisplay.setSurface(displaySurface);
        }
    }

    /** Ends the streams, finishes the file and releases the projection. */
    public synchronized void stop() {
        if (!started || stopRequested) return;
        // Set first so the audio loop ends and writers waiting for the muxer give up.
        stopRequested = true;
        // The display is released before the end-of-stream signal so no frame is produced after
        // the end marker.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // No GL frames are drawn into the encoder surface after this. releaseAll calls
        // overlay.stop again, which then returns at once because its thread field is cleared.
        if (overlay != null) {
            overlay.stop();
        }
        try {
            // Makes the video encoder emit a buffer flagged END_OF_STREAM, which ends drainVideo's
            // loop.
            videoEncoder.signalEndOfInputStream();
        } catch (RuntimeException e) {
            Log.w(TAG, "signalEndOfInputStream", e);
        }
        // Wakes any writeSample waiting for a muxer that will never start, so it drops its sample
        // and returns.
        synchronized (muxerLock) {
            muxerLock.notifyAll();
        }
        // Audio is joined first so it can queue its own end of stream. Each join waits at most 3 s
        // before releaseAll proceeds.
        join(audioThread);
        join(videoThread);
        releaseAll();
    }

    /**
     * Bounded wait for a worker; an interrupt ends the wait early and keeps the current thread's
     * interrupt flag set.
     */
    private void join(Thread thread) {
        if (thread == null) return;
        try {
            thread.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A non-null name selects that exact codec; otherwise the platform picks an encoder for the
     * mime type.
     */
    private static MediaCodec createEncoder(String codecName, String mimeType) throws IOException {
        if (codecName != null) {
            return MediaCodec.createByCodecName(codecName);
        }
        return MediaCodec.createEncoderByType(mimeType);
    }

    private void prepareAudio() {
        audioConfig = new AudioEncodeConfig(null, MediaFormat.MIMETYPE_AUDIO_AAC, RecordPaths.AUDIO_SAMPLE_RATE,
                RecordPaths.AUDIO_CHANNELS, RecordPaths.AUDIO_BIT_RATE, 2);
        // Any channel count other than 2 opens the microphone in mono.
        int channelMask = audioConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        try {
            int minSize = AudioRecord.getMinBufferSize(audioConfig.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for a rate or mask the device
            // rejects, so a non-positive size means the mic cannot be opened with these settings.
            if (minSize <= 0) {
                throw new IllegalStateException("unsupported audio parameters");
            }
            // The capture buffer is twice the minimum, leaving room for samples that arrive while
            // the audio thread is busy.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            audioEncoder = createEncoder(audioConfig.codecName, audioConfig.mimeType);
            audioEncoder.configure(audioConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
        } catch (Exception e) {
            Log.w(TAG, "recording without sound", e);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if (audioEncoder != null) {
                audioEncoder.release();
                audioEncoder = null;
            }
        }
    }

    /**
     * Runs on the video thread until the encoder reports end of stream, throws, or stays empty for
     * 2 s after stop was requested. Every output buffer goes to writeSample and is released
     * straight after.
     */
    private void drainVideo() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long stopDeadline = 0;
        while (true) {
            int index;
            try {
                index = videoEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            } catch (RuntimeException e) {
                Log.w(TAG, "video encoder", e);
                break;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives before the first encoded frame and carries the codec config data, so the
                // track is added from this format rather than from a CODEC_CONFIG buffer.
                addTrack(true, videoEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer buffer = videoEncoder.getOutputBuffer(index);
                writeSample(true, buffer, info);
                // Released whether or not writeSample wrote it, since the encoder reuses the
                // buffer.
                videoEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } else if (stopRequested) {
                // The end-of-stream buffer can take a moment after signalEndOfInputStream.
                if (stopDeadline == 0) {
                    // The deadline starts on the first empty poll after stop and is never reset,
                    // so output that keeps arriving does not extend it.
                    stopDeadline = System.currentTimeMillis() + 2000;
                } else if (System.currentTimeMillis() > stopDeadline) {
                    break;
                }
            }
        }
    }

    /**
     * Runs on the audio thread. It reads PCM from the microphone into encoder input buffers and
     * stamps each with its capture time minus paused time. It drains output after every step and
     * finally queues end of stream.
     */
    private void recordAudio() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // 16-bit PCM takes 2 bytes per sample per channel; for instance 44100 Hz stereo gives
        // 176,400 bytes per second.
        int bytesPerSecond = audioConfig.sampleRate * audioConfig.channelCount * 2;
        byte[] scratch = new byte[4096];
        boolean failed = false;
        try {
            audioRecord.startRecording();
            while (!stopRequested) {
                if (paused) {
                    // Keep reading so the recorder's buffer does not overflow, and drop the sound.
                    audioRecord.read(scratch, 0, scratch.length);
                    // Output is still drained during a pause, so sound encoded before the pause
                    // reaches the file.
                    drainAudio(info, false);
                    continue;
                }
                int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = audioEncoder.getInputBuffer(index);
                    buffer.clear();
                    // Reads at most the buffer's capacity or 8192 bytes, whichever is smaller.
                    // This read blocks until that much has been captured or it fails.
                    int read = audioRecord.read(buffer, Math.min(buffer.capacity(), 8192));
                    // A negative result is an error code; it is treated as an empty chunk so the
                    // buffer is still handed back to the encoder.
                    if (read < 0) {
                        read = 0;
                    }
                    long nowUs = System.nanoTime() / 1000;
                    // The read returns once the last sample of the chunk is captured, so stepping
                    // back by the chunk's length dates its first sample. Example: 8192 bytes at
                    // 176,400 bytes per second gives 8,192,000,000 / 176,400 = 46,439 µs.
                    long durationUs = read * 1000000L / bytesPerSecond;
                    long pts = nowUs - durationUs - pausedTotalUs;
                    // Clamped so the encoder never gets a negative timestamp.
                    audioEncoder.queueInputBuffer(index, 0, read, Math.max(pts, 0), 0);
                }
                drainAudio(info, false);
            }
            // The microphone is stopped first. Then one empty buffer flagged END_OF_STREAM is
            // queued, waiting up to 100 ms for an input slot.
            audioRecord.stop();
            int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US * 10);
            if (index >= 0) {
                long pts = System.nanoTime() / 1000 - pausedTotalUs;
                audioEncoder.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                // Keeps draining, each poll waiting up to 10 ms, until the encoder hands back the
                // end-of-stream buffer or 2 s pass.
                drainAudio(info, true);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "audio recording", e);
            failed = true;
        }
        // Only a failure before the audio track was added needs handling. Once both tracks exist,
        // the muxer has already started and the video thread writes on its own.
        if (failed) {
            // Let the video go on alone if the sound never got a track.
            synchronized (muxerLock) {
                if (audioTrack < 0) {
                    // audioFailed lets startMuxerIfReady start with the video track alone. Without
                    // it, writeSample on the video thread would wait until stop.
                    audioFailed = true;
                    startMuxerIfReady();
                }
            }
        }
    }

    /**
     * With untilEnd false this is a non-blocking poll that returns at the first empty result. With
     * true, each poll waits up to 10 ms, and the loop gives up after 2 s or at end of stream.
     */
    private void drainAudio(MediaCodec.BufferInfo info, boolean untilEnd) {
        long deadline = System.currentTimeMillis() + 2000;
        while (true) {
            int index = audioEncoder.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(false, audioEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer buffer = audioEncoder.getOutputBuffer(index);
                writeSample(false, buffer, info);
                audioEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd || System.currentTimeMillis() > deadline) {
                return;
            }
        }
    }

    /**
     * Tracks can only be added before the muxer starts, so a format change that comes later is
     * ignored.
     */
    private void addTrack(boolean video, MediaFormat format) {
        synchronized (muxerLock) {
            if (muxerStarted) {
                return;
            }
            if (video) {
                videoTrack = muxer.addTrack(format);
            } else {
                audioTrack = muxer.addTrack(format);
            }
            startMuxerIfReady();
        }
    }

    /** Called with muxerLock held. */
    private void startMuxerIfReady() {
        // Needs the video track. It also needs the audio track unless there is no audio encoder or
        // the audio thread gave up before adding one.
        if (muxerStarted || videoTrack < 0) return;
        if (audioEncoder != null && !audioFailed && audioTrack < 0) return;
        muxer.start();
        muxerStarted = true;
        // Wakes writers blocked in writeSample.
        muxerLock.notifyAll();
    }

    private void writeSample(boolean video, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Codec config buffers are skipped because that data already reached the muxer in the
        // track format. Empty or missing buffers have nothing to write.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size == 0 || buffer == null) {
            return;
        }
        synchronized (muxerLock) {
            // The first samples wait until every track is known.
            while (!muxerStarted && !stopRequested) {
                try {
                    muxerLock.wait(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Reached on stop before the muxer ever started; the sample is dropped.
            if (!muxerStarted) {
                return;
            }
            // Only video subtracts the paused time here; audio timestamps already had it removed
            // when queued in recordAudio.
            long pts = video ? info.presentationTimeUs - pausedTotalUs : info.presentationTimeUs;
            long last = video ? lastVideoPts : lastAudioPts;
            // Forces strictly rising timestamps per track. If the last video sample was at 1000
            // and this one maps to 1000 or less, it is written at 1001.
            if (pts <= last) {
                pts = last + 1;
            }
            if (video) {
                lastVideoPts = pts;
            } else {
                lastAudioPts = pts;
            }
            // A fresh BufferInfo with offset 0 is needed because the slice below starts at
            // info.offset. Example: offset 16 and size 100 set position 16 and limit 116, and the
            // slice holds exactly those 100 bytes.
            MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
            out.set(0, info.size, pts, info.flags);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            try {
                muxer.writeSampleData(video ? videoTrack : audioTrack, buffer.slice(), out);
            } catch (RuntimeException e) {
                Log.w(TAG, "writeSampleData", e);
            }
        }
    }

    /**
     * Tears down from producer to consumer: display and overlay first so nothing draws into the
     * encoder, then encoders and microphone, then the muxer, and last the projection. Used both on
     * a failed start and at the end of stop.
     */
    private void releaseAll() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (overlay != null) {
            overlay.stop();
            overlay = null;
        }
        if (videoEncoder != null) {
            try {
                // Codec stop throws when the codec was never started, as after an early start
                // failure; the codec is released either way.
                videoEncoder.stop();
            } catch (RuntimeException ignored) {
            }
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (audioEncoder != null) {
            try {
                audioEncoder.stop();
            } catch (RuntimeException ignored) {
            }
            audioEncoder.release();
            audioEncoder = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        synchronized (muxerLock) {
            if (muxer != null) {
                // A muxer that never started is only released, since stop on it throws.
                if (muxerStarted) {
                    try {
                        muxer.stop();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "muxer stop", e);
                    }
                }
                muxer.release();
                muxer = null;
                muxerStarted = false;
            }
        }
        // The projection ends with the recording, so each recorder uses up the projection it was
        // given.
        if (projection != null) {
            projection.stop();
        }
    }

    /**
     * Draws each screen frame into the encoder's surface with OpenGL ES 2 and lays the watermark
     * bitmap over it. Runs on its own thread; start() returns the surface the display renders to.
     */
    private static final class OverlayRenderer implements SurfaceTexture.OnFrameAvailableListener {
        /**
         * Attribute that asks EGL for a config whose window surfaces can feed a video encoder.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;
        /**
         * Passes clip-space positions straight through and transforms texture coordinates by
         * uTexMatrix. That is the SurfaceTexture matrix for the screen and IDENTITY for the
         * watermark.
         */
        private static final String VERTEX =
                "uniform mat4 uTexMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = aPosition;\n"
                        + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                        + "}\n";
        /**
         * Screen frames arrive as an external OES texture, which needs this extension sampler; the
         * watermark uses the plain 2D shader below.
         */
        private static final String FRAGMENT_OES =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                        + "}\n";
        private static final String FRAGMENT_2D =
                "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                        + "}\n";
        /**
         * Two triangles as a strip covering the whole clip space, so both the screen and the
         * watermark fill the frame.
         */
        private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        /** Bitmaps are stored top row first, so their texture is read upside down. */
        private static final float[] TEX_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

        private final Surface outputSurface;
        private final int width;
        private final int height;
        private final Bitmap watermark;
        /**
         * All EGL and GL work, including frame callbacks, runs on this thread, since the EGL
         * context is made current only there.
         */
        private HandlerThread thread;
        private Handler handler;

        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private int oesTexture;
        private int watermarkTexture;
        private int oesProgram;
        private int program2d;
        private SurfaceTexture surfaceTexture;
        private Surface inputSurface;
        /**
         * Refilled from the SurfaceTexture on every frame.
         */
        private final float[] texMatrix = new float[16];
        private final FloatBuffer quad = floatBuffer(QUAD);
        private final FloatBuffer tex = floatBuffer(TEX);
        private final FloatBuffer texFlipped = floatBuffer(TEX_FLIPPED);

        OverlayRenderer(Surface outputSurface, int width, int height, Bitmap watermark) {
            this.outputSurface = outputSurface;
            this.width = width;
            this.height = height;
            this.watermark = watermark;
        }

        /**
         * Blocks the caller for up to 3 s while the GL thread runs setUp. A setUp exception is
         * carried back through the array, partial state is torn down, and the exception is
         * rethrown on the caller's thread.
         */
        Surface start() throws IOException {
            thread = new HandlerThread("ScreenRecorder-gl");
            thread.start();
            handler = new Handler(thread.getLooper());
            final CountDownLatch ready = new CountDownLatch(1);
            final RuntimeException[] failure = new RuntimeException[1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        setUp();
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                    ready.countDown();
                }
            });
            try {
                if (!ready.await(3, TimeUnit.SECONDS)) {
                    throw new IOException("GL set-up timed out");
                }
            } catch (InterruptedException e) {
                throw new IOException("interrupted", e);
            }
            if (failure[0] != null) {
                stop();
                throw failure[0];
            }
            // The virtual display writes into this surface; each frame it receives triggers
            // onFrameAvailable.
            return inputSurface;
        }

        /**
         * A second call returns at once because thread is cleared. tearDown has to run on the GL
         * thread, so it is posted there and awaited for up to 2 s.
         */
        void stop() {
            if (thread == null) return;
            final CountDownLatch done = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tearDown();
                    done.countDown();
                }
            });
            try {
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // quitSafely still runs the posted tearDown if the wait above timed out before it
            // finished.
            thread.quitSafely();
            thread = null;
        }

        private void setUp() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The version numbers are written into the array but not used.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw new RuntimeException("eglInitialize failed");
            }
            // Asks for RGBA 8888, OpenGL ES 2 and a recordable surface; only the first matching
            // config is taken.
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new RuntimeException("no EGL config");
            }
            eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The window surface wraps the encoder's input surface, so every eglSwapBuffers hands
            // a frame to the encoder.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE) {
                throw new RuntimeException("EGL context/surface failed");
            }
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

            oesProgram = buildProgram(VERTEX, FRAGMENT_OES);
            program2d = buildProgram(VERTEX, FRAGMENT_2D);

            int[] textures = new int[2];
            GLES20.glGenTextures(2, textures, 0);
            oesTexture = textures[0];
            watermarkTexture = textures[1];
            // Both textures get linear filtering and edge clamping; the watermark bitmap is
            // uploaded once here and reused for every frame.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermarkTexture);
            setTextureParams(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark, 0);

            surfaceTexture = new SurfaceTexture(oesTexture);
            // Sizing the buffers to the frame makes the display render at the same size as the
            // encoder frames.
            surfaceTexture.setDefaultBufferSize(width, height);
            // The handler makes frame callbacks run on the GL thread, where the context is
            // current.
            surfaceTexture.setOnFrameAvailableListener(this, handler);
            inputSurface = new Surface(surfaceTexture);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            // Skips a callback that arrives after tearDown cleared the texture.
            if (surfaceTexture == null) return;
            // updateTexImage latches the newest screen frame into oesTexture and must run on the
            // thread that owns the context.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // The screen is drawn opaque first, then the watermark is blended over it. With ONE
            // and ONE_MINUS_SRC_ALPHA, the premultiplied bitmap pixels cover the screen by their
            // alpha, and transparent ones leave it showing.
            draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, texMatrix, tex);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            draw(program2d, GLES20.GL_TEXTURE_2D, watermarkTexture, IDENTITY, texFlipped);
            GLES20.glDisable(GLES20.GL_BLEND);

            // Hands the frame's capture timestamp, in nanoseconds, to the encoder, so video timing
            // follows the display rather than the moment of the swap.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, surfaceTexture.getTimestamp());
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }

        /**
         * Binds the texture to unit 0 and the shared quad, then draws four vertices as a triangle
         * strip. Uniform and attribute locations are looked up on every call.
         */
        private void draw(int program, int target, int texture, float[] matrix, FloatBuffer texCoords) {
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int coord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(coord);
            GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(coord);
        }

        private void tearDown() {
            // The listener is removed before release so no new callback targets the released
            // texture.
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // Textures are deleted while the context is still current; the zero check skips
                // this when setUp never created them.
                if (oesTexture != 0) {
                    GLES20.glDeleteTextures(2, new int[]{oesTexture, watermarkTexture}, 0);
                }
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                EGL14.eglTerminate(eglDisplay);
            }
            // Reset so a repeated tearDown does nothing.
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglContext = EGL14.EGL_NO_CONTEXT;
            eglSurface = EGL14.EGL_NO_SURFACE;
        }

        private static void setTextureParams(int target) {
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        /**
         * Links the two compiled shaders. On failure the program is deleted and the link log is
         * thrown, reaching start() through setUp.
         */
        private static int buildProgram(String vertexSource, String fragmentSource) {
            int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
            int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertex);
            GLES20.glAttachShader(program, fragment);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                String log = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                throw new RuntimeException("program link failed: " + log);
            }
            return program;
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            // A zero status means the compile failed; the info log goes into the exception.
            if (status[0] == 0) {
                String log = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("shader compile failed: " + log);
            }
            return shader;
        }

        private static FloatBuffer floatBuffer(float[] values) {
            // glVertexAttribPointer with client memory needs a direct buffer in native byte order,
            // 4 bytes per float. The position is reset so GL reads from the first value.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }
    }
}
