/*
 * Collects what a video merge needs from a list of files, using metadata only. prepare clears the
 * old results, then reads each file: files that yield a usable length and size get a MediaEditInfo
 * covering the whole file, plus a GLVideo placed right after the previous accepted file. The
 * output size and bit rate are worked out during the same pass. One shared instance holds the
 * results, and the getters return copies of the lists.
 */
package com.dravelor.recorder.async;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dravelor.recorder.video.videotrimmer.bean.MediaEditInfo;
import com.ox.gpuimage.bean.GLVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a merge needs to know about its videos, filled by prepare: one MediaEditInfo per file
 * (whole length; times in ms), one GLVideo per file placing it on the output timeline (ms) with
 * its rotation, and the output size and bit rate. The output takes the upright size of the first
 * video and the highest bit rate found.
 */
public final class VideoMergeData {
    private static final int DEFAULT_BIT_RATE = 4 * 1024 * 1024;
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static VideoMergeData instance;

    private final List<MediaEditInfo> mediaEditInfos = new ArrayList<>();
    private final List<GLVideo> glVideos = new ArrayList<>();
    private int width;
    private int height;
    private int bitRate;

    public static VideoMergeData getInstance() {
        if (instance == null) {
            instance = new VideoMergeData();
        }
        return instance;
    }

    private VideoMergeData() {
    }

    /**
     * Reads the files' metadata. Files that cannot be read or have no length are left out.
     */
    public synchronized void prepare(List<String> paths) {
        mediaEditInfos.clear();
        glVideos.clear();
        width = 0;
        height = 0;
        bitRate = 0;
        // Running end of the timeline in milliseconds; only files that are kept advance it.
        long offset = 0;
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                long duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int w = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int h = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int rate = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                // A duration, width or height that was missing or not a number comes back from
                // parseLong as 0, so the file is skipped here.
                if (duration <= 0 || w <= 0 || h <= 0) {
                    continue;
                }
                MediaEditInfo info = new MediaEditInfo();
                info.setPath(path);
                info.setDuration(duration);
                info.setStart(0);
                info.setEnd(duration);
                info.setClipStart(0);
                info.setClipEnd(duration);
                info.setWidth(w);
                info.setHeight(h);
                info.setRotation(rotation);
                info.setBitRate(rate);
                mediaEditInfos.add(info);

                GLVideo video = new GLVideo();
                // Example: accepted files lasting 3000 and 5000 ms get the spans 0–3000 and
                // 3000–8000.
                video.setStartTime(offset);
                video.setEndTime(offset + duration);
                video.setDegree(rotation);
                glVideos.add(video);
                offset += duration;

                // Only the first file kept sets the size. A 90 or 270 degree rotation swaps width
                // and height: 1920x1080 at 90 gives 1080x1920.
                if (width == 0) {
                    boolean sideways = rotation == 90 || rotation == 270;
                    // Clearing the lowest bit rounds down to an even number, so 1081 becomes 1080.
                    width = (sideways ? h : w) & ~1;
                    height = (sideways ? w : h) & ~1;
                }
                // Files with no bit rate report 0 and do not lower the maximum.
                bitRate = Math.max(bitRate, rate);
            } catch (RuntimeException e) {
                // An unreadable file is skipped.
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing left to free.
                }
            }
        }
        if (bitRate <= 0) {
            // Used when no file reported a bit rate; the value is 4,194,304.
            bitRate = DEFAULT_BIT_RATE;
        }
    }

    private static long parseLong(String value) {
        // Null, empty and non-numeric values all become 0, so callers only need to check for zero.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized List<MediaEditInfo> getMediaEditInfos() {
        // A copy, so callers cannot change the stored list; the MediaEditInfo objects inside are
        // shared.
        return new ArrayList<>(mediaEditInfos);
    }

    public synchronized List<GLVideo> getGlVideos() {
        return new ArrayList<>(glVideos);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }
}
