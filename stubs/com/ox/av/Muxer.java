/*
 * Stand-in for the maker's com.ox.av Muxer (not served by any registry), on android.media.MediaMuxer.
 * The muxer starts once the expected number of tracks has been added, drops samples that arrive
 * before that, and stops and releases itself when every added track has been released.
 */
package com.ox.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Muxer {
    private static final String TAG = "Muxer";

    public enum FORMAT {
        MPEG4
    }

    private final MediaMuxer mediaMuxer;
    private final int expectedTracks;
    private int addedTracks;
    private int releasedTracks;
    private boolean started;
    private boolean released;
    private final long[] lastPtsUs = new long[8];

    Muxer(String outputPath, FORMAT format, int expectedTracks) throws IOException {
        int outputFormat;
        switch (format) {
            case MPEG4:
            default:
                outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
                break;
        }
        this.mediaMuxer = new MediaMuxer(outputPath, outputFormat);
        this.expectedTracks = Math.max(1, expectedTracks);
    }

    /** Geodata written into the file; must come before the muxer starts. */
    public synchronized void setLocation(float latitude, float longitude) {
        mediaMuxer.setLocation(latitude, longitude);
    }

    synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        int track = mediaMuxer.addTrack(format);
        addedTracks++;
        if (addedTracks == expectedTracks) {
            mediaMuxer.start();
            started = true;
        }
        return track;
    }

    /** Writes one encoded sample; stamps that go backwards are moved up to keep the track in order. */
    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || released) {
            return;
        }
        if (track >= 0 && track < lastPtsUs.length) {
            if (info.presentationTimeUs < lastPtsUs[track]) {
                info.presentationTimeUs = lastPtsUs[track];
            }
            lastPtsUs[track] = info.presentationTimeUs;
        }
        mediaMuxer.writeSampleData(track, data, info);
    }

    /** Called by a track's writer when it is done; the last one stops and releases the muxer. */
    synchronized void releaseTrack() {
        releasedTracks++;
        if (releasedTracks >= addedTracks) {
            release();
        }
    }

    private void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            if (started) {
                mediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop failed", e);
        }
        mediaMuxer.release();
    }
}
