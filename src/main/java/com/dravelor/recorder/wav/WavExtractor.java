/*
 * Parses a WAV stream for ExoPlayer. The first read call parses the header and publishes a
 * raw-audio format on a single track, and a following step locates the data range and registers
 * this object as the seek map. Later calls copy up to 32768 bytes into the track and emit only
 * whole frames, carrying any partial frame over in pendingBytes. Seeking maps a time to a
 * frame-aligned byte offset through WavHeader, and seek clears the carried-over bytes.
 */
package com.dravelor.recorder.wav;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;

public final class WavExtractor implements Extractor, SeekMap {
    /**
     * Each call builds a fresh WavExtractor, since an instance holds the state of one stream.
     */
    public static final ExtractorsFactory FACTORY = new ExtractorsFactory() {
        @Override
        public Extractor[] createExtractors() {
            return new Extractor[]{new WavExtractor()};
        }
    };

    private ExtractorOutput extractorOutput;
    private TrackOutput trackOutput;
    private WavHeader wavHeader;
    private int bytesPerFrame;
    private int pendingBytes;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException,
            InterruptedException {
        return WavHeaderReader.readHeader(input) != null;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractorOutput = output;
        // track id 0, track type 1 (audio)
        trackOutput = output.track(0, 1);
        wavHeader = null;
        // There is only one track, so track declaration ends at once.
        extractorOutput.endTracks();
    }

    @Override
    public void seek(long position, long timeUs) {
        // Bytes carried over from the old position belong to a partial frame there and must not be
        // joined with data read after the seek.
        pendingBytes = 0;
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException, InterruptedException {
        if (wavHeader == null) {
            wavHeader = WavHeaderReader.readHeader(input);
            if (wavHeader == null) {
                throw new ParserException("Unsupported or unrecognized wav header.");
            }
            Format format = Format.createAudioSampleFormat(null, "audio/raw", null,
                    wavHeader.getBitrate(), 32768, wavHeader.getChannelCount(),
                    wavHeader.getSampleRate(), wavHeader.getEncoding(), null, null, 0, null);

            trackOutput.format(format);
            bytesPerFrame = wavHeader.getBlockAlign();
        }
        // The seek map is published only after a header exists, so the SeekMap methods below
        // always find wavHeader set.
        if (!wavHeader.hasDataRange()) {
            WavHeaderReader.readDataRange(input, wavHeader);
            extractorOutput.seekMap(this);
        }

        // Reading at most 32768 minus the pending count keeps each sample within the 32768-byte
        // maximum input size declared in the format.
        int bytesAppended = trackOutput.sampleData(input, 32768 - pendingBytes,
                true);
        if (bytesAppended != -1) {
            pendingBytes += bytesAppended;
        }

        // Only whole frames are emitted; the remainder stays pending.
        int frameCount = pendingBytes / bytesPerFrame;
        if (frameCount > 0) {
            // With 4-byte frames, 10 pending bytes give 2 frames: an 8-byte sample is stamped at
            // the position of its first byte, and 2 bytes stay pending, which is the offset passed
            // below.
            long timeUs = wavHeader.getTimeUsForBytes(input.getPosition() - pendingBytes);
            int size = frameCount * bytesPerFrame;
            pendingBytes -= size;
            trackOutput.sampleMetadata(timeUs, 1, size, pendingBytes, null);
        }
        // -1 reports the end of input; 0 asks the caller to call read again.
        return (bytesAppended == -1) ? -1 : 0;
    }

    // SeekMap implementation.

    @Override
    public long getDurationUs() {
        return wavHeader.getDurationUs();
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getPosition(long timeUs) {
        return wavHeader.getSeekPosition(timeUs);
    }

}
