/*
 * Maps between time and byte position by assuming a constant bitrate after startPosition, so one
 * second covers bitrate / 8 bytes.
 */
package com.dravelor.recorder.seeking;

import com.google.android.exoplayer2.util.Util;

/**
 * Constructs seek map from start position and bitrate.
 */
final class BitrateSeekMap implements Mp3Extractor.SMap {

    private final long startPosition;
    private final int bitrate;
    private final long durationUs;

    /**
     * Creates a new instance with the given start position, audio bitrate and end position.
     *
     * @param startPosition Start position in the stream, in bytes.
     * @param bitrate Audio bitrate in bits per second.
     * @param endPosition End position of the stream, in bytes.
     */
    public BitrateSeekMap(long startPosition, int bitrate, long endPosition) {
        this.startPosition = startPosition;
        this.bitrate = bitrate;

        // An unknown end (-1) makes the duration the unset sentinel, which in turn makes the map
        // unseekable.
        durationUs = endPosition == -1L ? -9223372036854775807L : getTimeUs(endPosition);
    }

    @Override
    public boolean isSeekable() {
        return durationUs != -9223372036854775807L;
    }

    @Override
    public long getPosition(long timeUs) {
        if (durationUs != -9223372036854775807L) {
            // The time is clamped to [0, durationUs]; example: at 128000 bits per second,
            // 2,000,000 us maps to startPosition + 32,000 bytes.
            return startPosition + Util.constrainValue(timeUs, 0, durationUs) * bitrate / (8 * 1000000);
        }
        return 0;
    }

    @Override
    public long getTimeUs(long position) {
        // Inverse of getPosition; positions before startPosition give 0. Example: 16,000 bytes
        // past the start at 128000 bits per second is 1,000,000 us.
        return Math.max(0L, position - startPosition) * 1000000L * 8L / bitrate;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
