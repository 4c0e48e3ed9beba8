/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses.
 */
package com.google.android.exoplayer2.extractor;

import java.io.IOException;

public interface ExtractorInput {
    /** The read position in the input, in bytes. */
    long getPosition();

    /** Reads length bytes at the peek position without moving the read position. */
    void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    /** Moves the peek position on by length bytes. */
    void advancePeekPosition(int length) throws IOException, InterruptedException;

    /** Puts the peek position back at the read position. */
    void resetPeekPosition();

    /** Moves the read (and peek) position on by length bytes. */
    void skipFully(int length) throws IOException, InterruptedException;
}
