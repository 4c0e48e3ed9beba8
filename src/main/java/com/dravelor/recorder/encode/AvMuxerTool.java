/*
 * Builds a new MPEG-4 file from the video track of one file and the audio track of another on a
 * dedicated handler thread, optionally trimming the audio and remapping timestamps after speed
 * edits. The constructor reads duration (and, for orientation -1, rotation) from metadata; start()
 * creates the thread and posts MSG_START, whose handler prepares extractors and the muxer and then
 * launches one writer thread per track. Each writer copies samples while cancelled is false,
 * releases its extractor and posts its done message; MSG_FINISH follows only after both.
 * Preparation failures and error messages go through MSG_CANCEL, which reports onFailure.
 */
package com.dravelor.recorder.encode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dravelor.recorder.media.TrackSelector;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.video.TimeRangeMatcher;
import com.dravelor.recorder.video.speed.SpeedManager;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Audio and video muxer tool
 */

public class AvMuxerTool {

    /**
     * Invoked on the handler thread with onSuccess after MSG_FINISH or onFailure on the cancel
     * path; read only when a result is posted, and may stay null.
     */
    private AvMuxerTool.MuxCallback callback;

    private String threadName = "AVMuxerTool";
    /**
     * Created by start(); a non-null value means the tool was already started, which start()
     * rejects.
     */
    private HandlerThread handlerThread;
    /**
     * Writer threads post their done messages here, so videoDone, audioDone and the muxer's stop
     * and release are handled on one thread.
     */
    private Handler handler;
    private String videoPath;
    private String audioPath;
    private String outputPath;

    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    /**
     * Shared by both writer threads; stopped and released by MuxHandler in MSG_FINISH or
     * MSG_CANCEL.
     */
    private MediaMuxer muxer;
    /**
     * Stay -1 until prepare() adds the tracks to the muxer.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Capacity for one sample; defaults of 1 MiB for video and 512,000 bytes for audio are
     * replaced by KEY_MAX_INPUT_SIZE when the format has it.
     */
    private int videoBufferSize;
    private int audioBufferSize;
    /**
     * In AudioWriter, 1 seeks to startTimeMs and rebases times to zero, 2 jumps over
     * startTimeMs..endTimeMs once and shifts later times back; other values do neither.
     */
    private int trimMode;

    /**
     * MSG_STOP and MSG_CANCEL share one branch; MSG_ERROR and MSG_FAIL only forward to MSG_CANCEL.
     */
    private final int MSG_START = 0;
    private final int MSG_STOP = 1;
    private final int MSG_CANCEL = 2;
    private final int MSG_FINISH = 3;
    private final int MSG_VIDEO_DONE = 4;
    private final int MSG_ERROR = 5;
    private final int MSG_AUDIO_DONE = 6;
    private final int MSG_FAIL = 7;

    /**
     * Changed only on the handler thread; whichever done message arrives second triggers
     * MSG_FINISH.
     */
    private boolean videoDone = false;
    private boolean audioDone = false;
    /**
     * Checked by both writer loops before each sample; when true they stop early but still release
     * their extractor and post their done message.
     */
    private boolean cancelled = false;
    /**
     * Stays 0 unless the constructor receives -1 and metadata holds a rotation, since the
     * orientation argument itself is not stored.
     */
    private int orientation = 0;
    /**
     * AudioWriter compares speed-adjusted times against durationMs * 1000, dropping samples past
     * it.
     */
    private long durationMs;
    /**
     * Trim bounds in milliseconds; multiplied by 1000 wherever compared with sample times in
     * microseconds.
     */
    private long startTimeMs, endTimeMs;
    private boolean videoSpeed = false, audioSpeed = false;

    /**
     * Metadata comes from the video file, or the audio file when videoSpeed is set; if that
     * throws, the constructor blocks two seconds and tries the other file, and a second failure is
     * only printed.
     */
    public AvMuxerTool(String videoPath, String audioPath, String outputPath, int orientation, long startTimeMs, long endTimeMs,
                       int trimMode, boolean videoSpeed, boolean audioSpeed) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.startTimeMs = startTimeMs;
        this.videoSpeed = videoSpeed;
        this.audioSpeed = audioSpeed;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!videoSpeed) {
                //video path
                retriever.setDataSource(this.videoPath);
            } else {
                //audio path when the video speed was changed
                retriever.setDataSource(this.audioPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                //retry with the other file
                Thread.sleep(2000);
                if (!videoSpeed) {
                    retriever.setDataSource(this.audioPath);
                } else {
                    retriever.setDataSource(this.videoPath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A decimal string of milliseconds; null or empty leaves durationMs at 0.
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (orientation == -1) {
            String ori = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(ori)) {
                this.orientation = Integer.valueOf(ori);
            }
        }
        if (!TextUtils.isEmpty(duration)) {
            this.durationMs = Long.valueOf(duration);
        }

        // Example: 10,000 ms read from metadata and a SpeedManager total of 2,000 leave durationMs
        // at 8,000.
        if (this.videoSpeed && this.audioSpeed) {
            this.durationMs = this.durationMs - SpeedManager.getInstance().getTotalDuration();
        }


        this.endTimeMs = endTimeMs;
        this.trimMode = trimMode;

    }


    /**
     * Callable once per instance; a second call throws IllegalStateException. All work happens
     * after MSG_START is handled, so this returns immediately.
     */
    public void start() {
        if (handlerThread != null) {
            throw new IllegalStateException();
        }

        handlerThread = new HandlerThread(threadName);
        handlerThread.start();
        handler = new AvMuxerTool.MuxHandler(handlerThread.getLooper());

        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Returns false on any exception, which is swallowed; fields assigned before the failure, such
     * as muxer, stay set, so MSG_CANCEL may still stop a muxer.
     */
    private boolean prepare() {
        boolean ret = false;
        try {
            //create file
            File outputFile = new File(outputPath);
            // Deleting first replaces a file left from an earlier run with an empty one; both
            // return values are ignored.
            outputFile.delete();
            outputFile.createNewFile();
            // The local absolute path shadows the field only in this method; MSG_CANCEL copies to
            // the path as given.
            String outputPath = outputFile.getAbsolutePath();

            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer accepts the orientation hint only before start().
            muxer.setOrientationHint(orientation);

            //setup video
            int videoTrack = TrackSelector.findTrackIndex(videoExtractor, "video/");
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            videoExtractor.selectTrack(videoTrack);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            videoBufferSize = 1024 * 1024;
            try {
                // getInteger throws when the format lacks the key, so the 1 MiB default stays in
                // that case.
                videoBufferSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tracks must be added before muxer.start(); the returned index is what
            // writeSampleData takes.
            videoTrackIndex = muxer.addTrack(videoFormat);

            //setup audio
            int audioTrack = TrackSelector.findTrackIndex(audioExtractor, "audio/");
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            audioExtractor.selectTrack(audioTrack);
            audioFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            audioBufferSize = 512 * 1000;
            try {
                audioBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackIndex = muxer.addTrack(audioFormat);

            // After start no further tracks can be added; the writers begin only after prepare()
            // returns true.
            muxer.start();

            ret = true;

        } catch (Exception e) {
        }
        return ret;
    }

    public void setCallback(AvMuxerTool.MuxCallback callback) {
        this.callback = callback;
    }

    public interface MuxCallback {
        void onSuccess();

        void onFailure();
    }

    private class MuxHandler extends Handler {

        MuxHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    // Both writers run concurrently on their own threads against the same started
                    // muxer, each with buffer offset 0.
                    if (prepare()) {
                        AvMuxerTool.VideoWriter videoWriter = new AvMuxerTool.VideoWriter(muxer, videoExtractor, videoTrackIndex, videoBufferSize, 0);
                        videoWriter.start();

                        AvMuxerTool.AudioWriter audioWriter = new AvMuxerTool.AudioWriter(muxer, audioExtractor, audioTrackIndex, audioBufferSize, trimMode, startTimeMs, endTimeMs, 0);
                        audioWriter.start();
                    } else {
                        // A failed prepare takes the cancel path so the output still receives the
                        // video copy and the callback sees onFailure.
                        handler.sendEmptyMessage(MSG_CANCEL);
                    }
                    break;

                case MSG_STOP:
                case MSG_CANCEL:
                    try {
                        // When prepare failed before creating the muxer, nothing is copied and
                        // only onFailure is reported.
                        if (muxer != null) {
                            muxer.stop();
                            muxer.release();

                            //on failure copy the video file to the output file, without audio track
                            FileUtils.copyFile(videoPath, outputPath, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                    if (handlerThread != null) {
                        // quitSafely handles messages already due, then ends the looper; later
                        // posts are not delivered.
                        handlerThread.quitSafely();
                    }
                    break;

                case MSG_FINISH:
                    try {
                        // Only IllegalStateException from stop or release is caught, and it is
                        // reported as onFailure.
                        muxer.stop();
                        muxer.release();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (handlerThread != null) {
                            handlerThread.quitSafely();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                        if (handlerThread != null) {
                            handlerThread.quitSafely();
                        }
                    }
                    break;

                case MSG_VIDEO_DONE:
                    videoDone = true;
                    // The same check in both done branches makes the second writer to finish
                    // trigger MSG_FINISH in either order.
                    if (videoDone && audioDone) {
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                    break;

                case MSG_AUDIO_DONE:
                    audioDone = true;
                    if (videoDone && audioDone) {
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                    break;

                case MSG_ERROR:
                case MSG_FAIL:
                    // Errors take the cancel route: muxer stopped, video copied over the output,
                    // onFailure called.
                    handler.sendEmptyMessage(MSG_CANCEL);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Copies video samples in extractor order, skipping any whose time is below the last kept one,
     * and maps each time through SpeedManager when videoSpeed is set.
     */
    private class VideoWriter extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor extractor;
        private int trackIndex;
        private int bufferSize;
        private int bufferOffset;
        private long lastSampleTime = -1;

        public VideoWriter(MediaMuxer muxer, MediaExtractor extractor, int trackIndex, int bufferSize, int bufferOffset) {
            this.muxer = muxer;
            this.extractor = extractor;
            this.trackIndex = trackIndex;
            this.bufferSize = bufferSize;
            this.bufferOffset = bufferOffset;
        }

        @Override
        public void run() {
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean done = false;
            // Starting at the first sync sample makes the track begin on a key frame.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            while (!done && !cancelled) {
                bufferInfo.offset = bufferOffset;
                // The sample's byte count, or a negative value once no samples remain, which ends
                // the loop.
                bufferInfo.size = extractor.readSampleData(buffer, bufferOffset);
                if (bufferInfo.size < 0) {
                    GatedLogger.debug("VideoTimeLog", "      size < 0        ");
                    bufferInfo.size = 0;
                    done = true;
                } else {
                    //skip sample if its timestamp goes backwards
                    long time = extractor.getSampleTime();
                    GatedLogger.debug("VideoTimeLog", "              " + time);
                    // Example: times 0, 33,333, 20,000 and 66,666 write the first, second and
                    // fourth; lastSampleTime stays 33,333 across the skipped one.
                    if (time < lastSampleTime) {
                        extractor.advance();
                        continue;
                    } else {
                        lastSampleTime = time;
                    }

                    if (videoSpeed) {
                        time = SpeedManager.getInstance().convertToEditedTime(time);
                    }
                    bufferInfo.presentationTimeUs = time;
                    GatedLogger.debug("VideoTimeLog", " " + bufferInfo.presentationTimeUs);

                    bufferInfo.flags = extractor.getSampleFlags();
                    // A failed write is only printed; the loop keeps advancing, so one bad sample
                    // does not end the track.
                    try {
                        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    extractor.advance();
                }
            }

            // The writer releases its own extractor before posting, so the handler gets the done
            // message only after release.
            extractor.release();
            handler.sendEmptyMessage(MSG_VIDEO_DONE);
        }
    }

    /**
     * Copies audio samples with optional trimming and speed remapping; TimeRangeMatcher.matches
     * decides which samples are written.
     */
    private class AudioWriter extends Thread {
        private MediaMuxer muxer;
        private MediaExtractor extractor;
        private int trackIndex;
        private int bufferSize;
        private int bufferOffset;
        private long lastSampleTime = -1;
        /**
         * Tracks output times in the speed path only, unlike lastSampleTime, which tracks source
         * times.
         */
        private long lastWrittenTime = -1;
        private int trimMode;
        private long startMs, endMs;

        public AudioWriter(MediaMuxer muxer, MediaExtractor extractor, int trackIndex, int bufferSize, int trimMode, long start, long end, int bufferOffset) {
            this.muxer = muxer;
            this.extractor = extractor;
            this.trackIndex = trackIndex;
            this.bufferSize = bufferSize;
            this.trimMode = trimMode;
            startMs = start;
            endMs = end;
            this.bufferOffset = bufferOffset;
        }

        @Override
        public void run() {
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean done = false;

            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // Stays true until one trim seek happens, so each mode seeks at most once.
            boolean seek = true;

            // Cut length in microseconds; startMs 2000 and endMs 5000 give 3,000,000.
            long trim = (endMs - startMs) * 1000;

            while (!done && !cancelled) {
                //check seek time
                long time = extractor.getSampleTime() / 1000;
                switch (trimMode) {
                    case 1:
                        // Example: startMs 2000 with the first sample at 0 ms jumps to the sync
                        // sample closest to 2,000,000 µs.
                        if (time < startMs && seek) {
                            //seek to start time
                            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            GatedLogger.debug("seekLog", "muxer tool " + extractor.getSampleTime() / 1000 + " start " + startMs);
                            seek = false;
                        }
                        break;

                    case 2:
                        // Seeks only once a sample lies strictly inside the cut: with 2000 and
                        // 5000, a sample at 2,100 ms jumps to 5,000,000 µs, while one at 2,000 ms
                        // is read normally.
                        if (time > startMs && time < endMs && seek) {
                            //seek to end time
                            extractor.seekTo(endMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            seek = false;
                        }
                        break;

                    default:
                        break;
                }

                bufferInfo.offset = bufferOffset;
                bufferInfo.size = extractor.readSampleData(buffer, bufferOffset);
                if (bufferInfo.size < 0) {
                    done = true;
                    bufferInfo.size = 0;
                } else {
                    //skip sample if its timestamp goes backwards
                    time = extractor.getSampleTime();
                    if (time < lastSampleTime) {
                        extractor.advance();
                        continue;
                    } else {
                        lastSampleTime = time;
                    }

                    // Samples rejected here are still advanced past, only not written.
                    if (TimeRangeMatcher.matches(time, trimMode, startMs, endMs)) {
                        // Times from the end of the cut on are shifted back, e.g. 6,000,000 µs
                        // with the range above becomes 3,000,000. In mode 1, 2,500,000 µs with
                        // startMs 2000 becomes 500,000.
                        if (trimMode == 2 && time >= endMs * 1000) {
                            time -= trim;
                        } else if (trimMode == 1) {
                            time = time - startMs * 1000;
                        }

                        if (audioSpeed) {
                            //adjust audio time
                            SpeedManager.SpeedResult result = SpeedManager.getInstance().getSpeedAt(time);
                            if (result.skipCount > 0) {
                                // The sample is written skipCount times, 300 µs apart: editedTime
                                // 1,000,000 and skipCount 3 give 1,000,000, 1,000,300 and
                                // 1,000,600; a skipCount of 0 writes nothing.
                                for (int i = 0; i < result.skipCount; i++) {
                                    bufferInfo.presentationTimeUs = result.editedTime + i * 300;
                                    bufferInfo.flags = extractor.getSampleFlags();

                                    GatedLogger.debug("AudioTimeLog", " " + bufferInfo.presentationTimeUs);
                                    //check to avoid write sample if audio lag duration > video duration
                                    if (bufferInfo.presentationTimeUs <= durationMs * 1000) {
                                        // Only timestamps above the last one are written, which
                                        // keeps the track increasing; lastWrittenTime moves only
                                        // when a sample is written.
                                        if (bufferInfo.presentationTimeUs > lastWrittenTime) {
                                            try {
                                                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                            lastWrittenTime = bufferInfo.presentationTimeUs;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without speed edits the shifted time is written as is, with no check
                            // against lastWrittenTime or durationMs.
                            bufferInfo.presentationTimeUs = time;
                            bufferInfo.flags = extractor.getSampleFlags();

                            try {
                                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Advancing for matched and unmatched samples alike keeps the loop moving
                    // toward the end of input.
                    extractor.advance();
                }
            }

            extractor.release();
            handler.sendEmptyMessage(MSG_AUDIO_DONE);
        }
    }
}
