package com.dravelor.recorder.audio;

/**
 * The values of one MPEG audio frame header that the seek maps read: the frame's size in bytes,
 * its sample rate and how many samples it holds.
 */
public final class TrackFormat {

    /** Size of the frame in bytes, header included. */
    public int frameSize;

    /** Sample rate in Hz. */
    public int sampleRate;

    /** Number of samples in the frame. */
    public int samplesPerFrame;
}
