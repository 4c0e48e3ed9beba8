/*
 * Holds the format fields parsed from a WAV header plus the start and size of the data chunk, and
 * converts between byte offsets and microseconds for the extractor's timing and seeking.
 */
package com.dravelor.recorder.wav;

final class WavHeader {

    private final int channels;
    private final int sampleRate;
    private final int bytesPerSecond;
    private final int blockAlign;
    private final int encoding;
    private final int bytesPerSample;

    /**
     * Both stay 0 until setDataRange; hasDataRange treats a zero in either as not yet set.
     */
    private long dataSize;
    private long dataStart;

    public WavHeader(int channels, int sampleRate, int bytesPerSecond, int blockAlign,
                     int bytesPerSample, int encoding) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSecond = bytesPerSecond;
        this.blockAlign = blockAlign;
        this.bytesPerSample = bytesPerSample;
        this.encoding = encoding;
    }

    public long getDurationUs() {
        // Whole frames times one million, divided by the rate: 176400 bytes with 4-byte frames at
        // 44100 Hz give 1000000 µs.
        return dataSize / blockAlign * 1000000L / sampleRate;
    }

    public int getBlockAlign() {
        return blockAlign;
    }

    public int getBitrate() {
        return sampleRate * bytesPerSample * channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channels;
    }

    public long getSeekPosition(long timeUs) {
        // seekTimeUs holds a byte count: at 176400 bytes per second, 500000 µs gives 88200.
        long seekTimeUs = bytesPerSecond * timeUs / 1_000_000L;
        seekTimeUs = seekTimeUs / blockAlign * blockAlign;
        // Clamping to the last whole frame keeps a time past the end inside the data, and adding
        // dataStart makes the offset absolute.
        return Math.min(seekTimeUs, dataSize - blockAlign) + dataStart;
    }

    public long getTimeUsForBytes(long bytes) {
        // 88200 bytes at 176400 bytes per second give 500000 µs.
        return 1000000L * bytes / bytesPerSecond;
    }

    public boolean hasDataRange() {
        return (dataStart != 0 && dataSize != 0);
    }

    public void setDataRange(long dataStart, long dataSize) {
        this.dataStart = dataStart;
        this.dataSize = dataSize;
    }

    public int getEncoding() {
        return encoding;
    }

}
