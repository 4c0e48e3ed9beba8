/*
 * Holds no code of its own and only hosts the SMap interface that this package's MP3 seek maps
 * implement, which extends ExoPlayer's SeekMap with byte-to-time mapping and a duration.
 */
package com.dravelor.recorder.seeking;

import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * The MP3 extractor's side of the seek maps in this package: only the seeker type they implement.
 */
final class Mp3Extractor {

    /**
     * Private so the holder class is never instantiated.
     */
    private Mp3Extractor() {
    }

    /** A seek map that also maps a byte position back to a time, and knows the stream's length. */
    interface SMap extends SeekMap {

        /** The time in microseconds of the frame at the given byte position. */
        long getTimeUs(long position);

        /** The stream's duration in microseconds, or C.TIME_UNSET (Long.MIN_VALUE + 1) if unknown. */
        long getDurationUs();
    }
}
