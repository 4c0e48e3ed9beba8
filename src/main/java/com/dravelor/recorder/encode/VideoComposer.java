/*
 * Runs a decode, render and encode pipeline. addSegment lays the inputs end to end on one output
 * timeline. encodeVideo decodes each segment into the renderer's texture and draws it into an
 * encoder surface, and muxAudio then copies the encoded video and the matching audio into the
 * final file. Segment offsets and bounds place samples in both passes, so video and audio line up.
 * frameLock and frameAvailable hand each decoded frame from the SurfaceTexture callback to the
 * composing thread.
 */
package com.dravelor.recorder.encode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.dravelor.recorder.video.videotrimmer.bean.MediaEditInfo;
import com.ox.av.EglCore;
import com.ox.av.Muxer;
import com.ox.av.MuxerFactory;
import com.ox.av.VideoEncoderCore;
import com.ox.av.WindowSurface;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageRenderer;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-encodes one video, or several one after another, through a GPUImage filter, keeping the
 * audio. Each decoded frame goes into the renderer's SurfaceTexture and is drawn through the
 * filter (with its time in ms of the output) into an H.264 encoder of width x height. The video
 * is written to a temporary file first; then the audio of the inputs is copied next to it into
 * the output file.
 * <p>
 * With one input, rotation (clockwise degrees) turns the frames, usually the source's rotation
 * tag, so that width x height is the upright size. With a list, each input's whole length is used
 * unless its clipEnd is above its clipStart (milliseconds); the filter decides per time how each
 * part is drawn.
 * <p>
 * compose() works on the calling thread and must not run on the main thread, because the
 * SurfaceTexture reports frames there. start() runs it on a new thread.
 */
public class VideoComposer {
    private static final String TAG = "VideoComposer";
    /**
     * Wait for codec input and output buffers, in microseconds; a timeout simply loops again.
     */
    private static final long TIMEOUT_US = 10000L;
    /**
     * How long one decoded frame may take to reach the texture before it is skipped.
     */
    private static final long FRAME_WAIT_MS = 2500L;

    /**
     * Inputs in output order, fixed once a constructor returns.
     */
    private final List<Segment> segments = new ArrayList<>();
    private final File outputFile;
    private final GPUImageFilter filter;
    private final int width;
    private final int height;
    private final int bitRate;
    private final String[] location;
    private final ProgressListener listener;
    private final Object frameLock = new Object();
    /**
     * Set by the renderer callback and cleared by the composing thread, always under frameLock.
     */
    private boolean frameAvailable;
    /**
     * Sum of the used segment lengths; it gives each next segment its offset and is the divisor
     * for progress.
     */
    private long totalDurationUs;

    public VideoComposer(File inputFile, File outputFile, GPUImageFilter filter, int width, int height, int rotation,
                         int bitRate, String[] location, ProgressListener listener) throws IOException {
        this.outputFile = outputFile;
        this.filter = filter;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.location = location;
        this.listener = listener;
        // Set on the filter before any frame is drawn, so it applies to every segment.
        filter.setRotation(Rotation.fromInt(rotation));
        // Clip bounds of 0 and 0 select the whole file.
        addSegment(inputFile.getAbsolutePath(), 0, 0);
    }

    public VideoComposer(List<MediaEditInfo> inputs, File outputFile, GPUImageFilter filter, int width, int height, int rotation,
                         int bitRate, String[] location, ProgressListener listener) throws IOException {
        this.outputFile = outputFile;
        this.filter = filter;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.location = location;
        this.listener = listener;
        filter.setRotation(Rotation.fromInt(rotation));
        for (MediaEditInfo info : inputs) {
            addSegment(info.getPath(), info.getClipStart(), info.getClipEnd());
        }
    }

    /**
     * Checks that the file has a video track and notes its length.
     */
    private void addSegment(String path, long clipStartMs, long clipEndMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // The file is opened here only to validate and measure it; the extractor is released
            // in finally and the file is opened again for decoding.
            extractor.setDataSource(path);
            int track = findTrack(extractor, "video/");
            if (track < 0) {
                throw new IOException("no video track in " + path);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            // The duration comes from the video track and is 0 when the key is missing; an endUs
            // of 0 later means no end limit.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            Segment segment = new Segment();
            segment.path = path;
            // Example: a clip from 1000 to 3000 ms gives startUs 1,000,000 and endUs 3,000,000. A
            // clipEnd of 0, or one not above clipStart, uses 0 to the track duration.
            if (clipEndMs > clipStartMs) {
                segment.startUs = clipStartMs * 1000;
                segment.endUs = clipEndMs * 1000;
            } else {
                segment.startUs = 0;
                segment.endUs = durationUs;
            }
            // Offsets accumulate: after that 2 s clip, the next segment starts at offset 2,000,000
            // us.
            segment.offsetUs = totalDurationUs;
            totalDurationUs += Math.max(0, segment.endUs - segment.startUs);
            segments.add(segment);
        } finally {
            extractor.release();
        }
    }

    /**
     * Composes on a new thread. Failures are logged; the listener hears only of success.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // compose reports failures only as RuntimeException, so this catch logs every
                // failure and the listener never hears of it.
                try {
                    compose();
                } catch (RuntimeException e) {
                    Log.e(TAG, "compose failed", e);
                }
            }
        }, TAG).start();
    }

    /**
     * Composes on the calling thread and returns when the output is written and the listener has
     * been told. Throws a RuntimeException on failure; the output file is then not complete.
     */
    public void compose() {
        // The temporary file sits next to the output and is deleted whether composing succeeds or
        // fails.
        File tempFile = new File(outputFile.getAbsolutePath() + ".video.tmp");
        try {
            encodeVideo(tempFile);
            // muxAudio logs its own errors and reports them only as false.
            if (!muxAudio(tempFile, outputFile)) {
                throw new RuntimeException("muxing " + outputFile + " failed");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        // Reached only on success; an exception above leaves the method before the listener is
        // called.
        if (listener != null) {
            listener.onProgress(1f);
            listener.onComplete(outputFile);
        }
    }

    private void encodeVideo(File tempFile) throws IOException {
        // Created outside the try and released last in finally, after everything that uses it.
        EglCore eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        Muxer muxer = null;
        VideoEncoderCore encoder = null;
        WindowSurface windowSurface = null;
        GPUImageRenderer renderer = null;
        Surface decoderSurface = null;
        try {
            muxer = MuxerFactory.create(tempFile.getAbsolutePath(), Muxer.FORMAT.MPEG4, false);
            // A location needs two entries that parse as floats; a bad value is logged and the
            // video is written without a location.
            if (location != null && location.length >= 2) {
                try {
                    muxer.setLocation(Float.valueOf(location[0]), Float.valueOf(location[1]));
                } catch (RuntimeException e) {
                    Log.w(TAG, "location ignored", e);
                }
            }
            encoder = new VideoEncoderCore(width, height, bitRate, muxer);
            windowSurface = new WindowSurface(eglCore, encoder.getInputSurface());
            // Made current before the renderer is set up, so the renderer's GL work runs on this
            // context and draws into the encoder's input surface.
            windowSurface.makeCurrent();

            // Only sets the flag and wakes the waiting composer; it runs on whichever thread the
            // SurfaceTexture reports on.
            renderer = new GPUImageRenderer(filter, new IRenderCallback() {
                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                }

                @Override
                public void onFrameAvailable(long timestampUs) {
                    synchronized (frameLock) {
                        frameAvailable = true;
                        frameLock.notifyAll();
                    }
                }
            }, false);
            // Renderer lifecycle methods are called directly with null arguments, on the composing
            // thread that holds the current context.
            renderer.onSurfaceCreated(null, null);
            // The size is rounded down to even numbers: 721 by 1281 becomes 720 by 1280.
            renderer.onSurfaceChanged(null, width & ~1, height & ~1);
            decoderSurface = new Surface(renderer.getSurfaceTexture());

            // Segments play back to back into the same surface and encoder, so the output is one
            // continuous video.
            for (Segment segment : segments) {
                decodeSegment(segment, decoderSurface, renderer, windowSurface, encoder);
            }
            // After the last segment the encoder is drained once more with true, before anything
            // is released.
            encoder.drainEncoder(true);
        } finally {
            // Released roughly in reverse order of creation, with the EGL core last.
            if (encoder != null) {
                encoder.release();
            }
            if (windowSurface != null) {
                windowSurface.release();
            }
            if (renderer != null) {
                renderer.onSurfaceDestroy();
            }
            if (decoderSurface != null) {
                decoderSurface.release();
            }
            eglCore.release();
        }
    }

    /**
     * Decodes the segment's frames between its start and end into the SurfaceTexture and encodes
     * each at its place in the output.
     */
    private void decodeSegment(Segment segment, Surface surface, GPUImageRenderer renderer,
                               WindowSurface windowSurface, VideoEncoderCore encoder) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(segment.path);
            int track = findTrack(extractor, "video/");
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            // Seeking to the sync sample before startUs lets the decoder build the first wanted
            // frame; frames before startUs are decoded but never rendered.
            if (segment.startUs > 0) {
                extractor.seekTo(segment.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Output goes straight to the surface, so releasing a buffer with render true is what
            // puts a frame on the texture.
            decoder.configure(format, surface, null, 0);
            decoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // Input ends when the file runs out or the next sample lies past endUs; an
                        // endUs of 0 or below sets no limit.
                        if (size < 0 || (segment.endUs > 0 && time > segment.endUs)) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Example: for a segment from 1,000,000 to 3,000,000 us, a frame at 900,000 us
                    // is released without rendering, and one at 1,500,000 us is drawn.
                    boolean render = info.size > 0 && info.presentationTimeUs >= segment.startUs
                            && (segment.endUs <= 0 || info.presentationTimeUs <= segment.endUs);
                    // Cleared before the release, so only the frame this call renders can set it
                    // again; a leftover signal would let awaitFrame return before the texture
                    // changes.
                    synchronized (frameLock) {
                        frameAvailable = false;
                    }
                    decoder.releaseOutputBuffer(outIndex, render);
                    // A frame that does not arrive in time is skipped; the segment goes on.
                    if (render && awaitFrame()) {
                        // Example: offset 2,000,000, frame at 1,500,000 and start 1,000,000 give
                        // outputUs 2,500,000, so the filter gets 2500 ms and the encoder gets
                        // 2,500,000,000 ns.
                        long outputUs = segment.offsetUs + info.presentationTimeUs - segment.startUs;
                        // Collects the encoded output waiting so far before the next frame is
                        // submitted.
                        encoder.drainEncoder(false);
                        renderer.onDrawFrame(outputUs / 1000);
                        windowSurface.setPresentationTime(outputUs * 1000);
                        windowSurface.swapBuffers();
                        if (listener != null && totalDurationUs > 0) {
                            listener.onProgress(Math.min(1f, (float) outputUs / totalDurationUs));
                        }
                    }
                    // The segment ends only after the buffer carrying the end-of-stream flag has
                    // been handled.
                    if (eos) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            if (decoder != null) {
                // An IllegalStateException from stop is only logged, so release still runs.
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "decoder stop", e);
                }
                decoder.release();
            }
            extractor.release();
        }
    }

    private boolean awaitFrame() {
        // The deadline is fixed on entry, so spurious wakeups and repeated waits together never
        // exceed FRAME_WAIT_MS.
        long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
        synchronized (frameLock) {
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    Log.w(TAG, "frame wait timed out");
                    return false;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the frame counts as missing.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // Consumes the signal, so the next frame must set it again.
            frameAvailable = false;
        }
        return true;
    }

    /**
     * Writes the encoded video and the inputs' audio (each part moved to its place in the output)
     * into the output. Audio parts whose format differs from the first one's are left out.
     */
    private boolean muxAudio(File videoFile, File output) {
        MediaMuxer muxer = null;
        MediaExtractor videoExtractor = new MediaExtractor();
        boolean started = false;
        try {
            videoExtractor.setDataSource(videoFile.getAbsolutePath());
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                return false;
            }
            // Taken from the first segment that has audio; later segments must match this format
            // to be copied.
            MediaFormat audioFormat = null;
            for (Segment segment : segments) {
                MediaExtractor e = new MediaExtractor();
                try {
                    e.setDataSource(segment.path);
                    int t = findTrack(e, "audio/");
                    if (t >= 0) {
                        audioFormat = e.getTrackFormat(t);
                        break;
                    }
                } finally {
                    e.release();
                }
            }
            // Any old output file is removed before the muxer writes a new one.
            if (output.exists()) {
                output.delete();
            }
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoExtractor.selectTrack(videoTrack);
            int outVideo = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack));
            // -1 means no audio track, and the audio pass is then skipped.
            int outAudio = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
            muxer.start();
            started = true;

            // One 4 MiB buffer serves every video and audio sample, since samples are written one
            // at a time.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = videoExtractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // Video samples keep the times they got when encoded, which are already output
                // times; the sync flag becomes the muxer's key-frame flag.
                info.set(0, size, videoExtractor.getSampleTime(),
                        (videoExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(outVideo, buffer, info);
                videoExtractor.advance();
            }

            if (outAudio >= 0) {
                long lastUs = -1;
                for (Segment segment : segments) {
                    MediaExtractor e = new MediaExtractor();
                    try {
                        e.setDataSource(segment.path);
                        int t = findTrack(e, "audio/");
                        if (t < 0 || !sameAudio(audioFormat, e.getTrackFormat(t))) {
                            continue;
                        }
                        e.selectTrack(t);
                        if (segment.startUs > 0) {
                            // Audio seeks to the closest sync sample, and samples before startUs
                            // are read and skipped.
                            e.seekTo(segment.startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                        while (true) {
                            int size = e.readSampleData(buffer, 0);
                            if (size < 0) {
                                break;
                            }
                            long time = e.getSampleTime();
                            if (segment.endUs > 0 && time > segment.endUs) {
                                break;
                            }
                            if (time >= segment.startUs) {
                                long outUs = segment.offsetUs + time - segment.startUs;
                                // Output times must rise. A sample that would land at or before
                                // the last written time, such as an overlap at a segment boundary,
                                // is dropped.
                                if (outUs > lastUs) {
                                    info.set(0, size, outUs, 0);
                                    muxer.writeSampleData(outAudio, buffer, info);
                                    lastUs = outUs;
                                }
                            }
                            e.advance();
                        }
                    } finally {
                        e.release();
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "mux failed", e);
            return false;
        } finally {
            videoExtractor.release();
            if (muxer != null) {
                try {
                    // stop is called only after a successful start, and an IllegalStateException
                    // from it is logged so release still runs.
                    if (started) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "muxer stop", e);
                }
                muxer.release();
            }
        }
    }

    /**
     * Audio parts are joined only when their mime type, sample rate and channel count all agree.
     */
    private static boolean sameAudio(MediaFormat a, MediaFormat b) {
        return a.getString(MediaFormat.KEY_MIME).equals(b.getString(MediaFormat.KEY_MIME))
                && a.getInteger(MediaFormat.KEY_SAMPLE_RATE) == b.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                && a.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == b.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Returns the first track whose mime type starts with the prefix, or -1.
     */
    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One input's span in source time (startUs to endUs) and where it begins on the output
     * timeline (offsetUs), all in microseconds.
     */
    private static class Segment {
        String path;
        long startUs;
        long endUs;
        long offsetUs;
    }

    /**
     * Called on the thread that runs compose.
     */
    public interface ProgressListener {
        /**
         * Share of the output done, 0..1.
         */
        void onProgress(float progress);

        /**
         * The output file is complete.
         */
        default void onComplete(File file) {
            // The three completion names chain into one another, so an implementation overrides
            // whichever one it uses; overriding onComplete cuts off the rest of the chain.
            onCompleted(file);
        }

        /** The same report as onComplete, under the name the GIF editor gives it. */
        default void onCompleted(File file) {
            onFinished(file);
        }

        /** The same report as onComplete, under the name the merge gives it. */
        default void onFinished(File file) {
        }
    }
}
