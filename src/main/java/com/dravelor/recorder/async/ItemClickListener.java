/*
 * Copies the samples of several video files back to back into one MP4, one clip at a time. The
 * output's video and audio tracks take their formats from the first clip, and every later clip's
 * samples are written into those same tracks. Timestamps are shifted so that each clip begins just
 * after the previous clip's last sample. Progress goes to the listener during the copy, and the
 * whole run happens inside start() on the calling thread. start() always ends with
 * onMergeFinished, and it deletes the output file when the merge did not succeed.
 */
package com.dravelor.recorder.async;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravelor.recorder.utils.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins videos of the same format into one MP4 without re-encoding: the samples of each clip are
 * copied after the previous clip's end. The work runs on the calling thread when start() is
 * called; the task, when given, is checked between samples so a cancel stops the merge.
 */
public class ItemClickListener {

    /**
     * The calls come in this order: onMergeStart, then for each clip onSegmentProgress followed by
     * many onProgress calls, then onProgress(1f) if every clip was copied, and finally
     * onMergeFinished.
     */
    public interface MergeProgressListener {
        void onMergeStart();

        /** Fraction 0..1 of the whole output written so far. */
        void onProgress(float progress);

        /** current is the 1-based clip being copied, sum the number of clips. */
        void onSegmentProgress(int current, int sum);

        void onMergeFinished(boolean success);

        /** The same report as onMergeFinished, under the name the exporter gives it. */
        default void onFinished(boolean success) {
            onMergeFinished(success);
        }
    }

    /**
     * One 1 MiB buffer is reused for every sample; readSampleData puts a whole sample into it at
     * offset 0.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final List<String> videoList;
    private final String outputPath;
    private final MergeProgressListener listener;
    /**
     * May be null, in which case the merge cannot be cancelled.
     */
    private final AsyncTask task;

    public ItemClickListener(List<String> videoList, String outputPath, MergeProgressListener listener, AsyncTask task) {
        this.videoList = videoList;
        this.outputPath = outputPath;
        this.listener = listener;
        this.task = task;
    }

    public void start() {
        if (listener != null) {
            listener.onMergeStart();
        }
        boolean success = false;
        // Any exception thrown by the extractor or the muxer ends up here as a failure, so the
        // listener still hears onMergeFinished(false).
        try {
            success = merge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            // This runs on every false result, including a cancel or an empty list, so no partial
            // file is left behind.
            new File(outputPath).delete();
        }
        if (listener != null) {
            listener.onMergeFinished(success);
        }
    }

    private boolean cancelled() {
        return task != null && task.isCancelled();
    }

    private boolean merge() throws IOException {
        // With no clips there is nothing to write; start() then deletes the output and reports
        // failure.
        if (videoList == null || videoList.isEmpty()) {
            return false;
        }
        // The sum of all durations in microseconds is only used to scale progress; a clip that
        // cannot be read adds 0.
        long totalUs = 0;
        for (String path : videoList) {
            totalUs += durationUs(path);
        }

        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoOut = -1;
        int audioOut = -1;
        boolean started = false;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (int i = 0; i < videoList.size(); i++) {
                if (cancelled()) {
                    return false;
                }
                if (listener != null) {
                    listener.onSegmentProgress(i + 1, videoList.size());
                }
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoList.get(i));
                    int videoIn = -1;
                    int audioIn = -1;
                    for (int t = 0; t < extractor.getTrackCount(); t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime == null) {
                            continue;
                        }
                        if (mime.startsWith("video/") && videoIn < 0) {
                            videoIn = t;
                            // Tracks can only be added before the muxer starts, so only the first
                            // clip decides the formats and the rotation hint. Later clips must
                            // match those formats.
                            if (!started) {
                                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                                }
                                videoOut = muxer.addTrack(format);
                            }
                        } else if (mime.startsWith("audio/") && audioIn < 0) {
                            audioIn = t;
                            // Audio is taken only from the first clip. If that clip has no audio,
                            // audioOut stays -1 and the check below skips the audio of every clip.
                            if (!started && i == 0) {
                                audioOut = muxer.addTrack(format);
                            }
                        }
                    }
                    if (!started) {
                        // A first clip with no video track makes the whole merge fail.
                        if (videoOut < 0) {
                            return false;
                        }
                        muxer.start();
                        started = true;
                    }
                    long clipEndUs = 0;
                    int[] ins = {videoIn, audioIn};
                    int[] outs = {videoOut, audioOut};
                    // Video (k = 0) is copied before audio. A track with no input, or with no
                    // matching output, is skipped.
                    for (int k = 0; k < 2; k++) {
                        if (ins[k] < 0 || outs[k] < 0) {
                            continue;
                        }
                        extractor.selectTrack(ins[k]);
                        // Only one track is selected at a time, so readSampleData returns that
                        // track's samples only. The rewind to 0 is needed because the previous
                        // track's pass left the extractor at the end.
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        long firstUs = -1;
                        while (true) {
                            if (cancelled()) {
                                return false;
                            }
                            buffer.clear();
                            int size = extractor.readSampleData(buffer, 0);
                            if (size < 0) {
                                break;
                            }
                            long timeUs = extractor.getSampleTime();
                            // firstUs is tracked per track, so each track of the clip starts
                            // exactly at offsetUs even when its first sample is not at 0.
                            if (firstUs < 0) {
                                firstUs = timeUs;
                            }
                            // Example: with offsetUs 5,033,000, a first sample at 0 and this
                            // sample at 40,000, the sample is written at 5,073,000.
                            long outUs = offsetUs + timeUs - firstUs;
                            info.offset = 0;
                            info.size = size;
                            info.presentationTimeUs = outUs;
                            // Only the sync flag is carried over into the output buffer info.
                            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            muxer.writeSampleData(outs[k], buffer, info);
                            // clipEndUs ends up as the latest timestamp written across both
                            // tracks, and it sets where the next clip begins.
                            if (outUs > clipEndUs) {
                                clipEndUs = outUs;
                            }
                            // Progress follows the video track only. For example, totalUs
                            // 10,000,000 and outUs 2,500,000 give 0.25; the added gaps can push
                            // the ratio past 1, so it is capped.
                            if (k == 0 && listener != null && totalUs > 0) {
                                listener.onProgress(Math.min(1f, (float) outUs / totalUs));
                            }
                            extractor.advance();
                        }
                        extractor.unselectTrack(ins[k]);
                    }
                    // The next clip starts one frame (about 33 ms) after the last sample here.
                    offsetUs = clipEndUs + 33000;
                } finally {
                    extractor.release();
                }
            }
            if (listener != null) {
                listener.onProgress(1f);
            }
            // This is true once the muxer has started, which happens as soon as the first clip has
            // a video track.
            return started;
        } finally {
            try {
                // stop is only valid after start. Any IllegalStateException it throws is caught so
                // that release still runs.
                if (started) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            muxer.release();
        }
    }

    /**
     * Returns the duration, in microseconds, of the first track that reports one. It returns 0
     * when the file cannot be opened or no track reports a duration.
     */
    private static long durationUs(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int t = 0; t < extractor.getTrackCount(); t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    return format.getLong(MediaFormat.KEY_DURATION);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return 0;
    }
}
