/*
 * Parses the RIFF/WAVE header of an ExtractorInput in two passes. readHeader only peeks and
 * rewinds its peek position, so it can be called before any bytes are consumed. readDataRange then
 * skips the real read position to the first sample and stores the data start and length in the
 * WavHeader. Both walk the file as a chain of chunks, each with an 8-byte header: a 4-byte id read
 * big-endian by id(), and a 4-byte little-endian length read by size().
 */
package com.dravelor.recorder.wav;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the RIFF/WAVE header: the "fmt " chunk gives the PCM format, the "data" chunk the range
 * of the samples.
 */
final class WavHeaderReader {

    /**
     * id() packs a chunk's four ASCII bytes big-endian, so each id compares with these constants
     * as a single int.
     */
    private static final int RIFF = 0x52494646; // "RIFF"
    private static final int WAVE = 0x57415645; // "WAVE"
    private static final int FMT = 0x666d7420;  // "fmt "
    private static final int DATA = 0x64617461; // "data"

    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_EXTENSIBLE = 0xFFFE;

    // PCM encodings, as ExoPlayer's C.ENCODING_PCM_* values.
    private static final int ENCODING_PCM_8BIT = 3;
    private static final int ENCODING_PCM_16BIT = 2;
    private static final int ENCODING_PCM_24BIT = Integer.MIN_VALUE;
    private static final int ENCODING_PCM_32BIT = 0x40000000;

    private WavHeaderReader() {
    }

    /**
     * Peeks the header from the start of the input. Null when the input is not a PCM WAVE file;
     * the read position is not moved.
     */
    static WavHeader readHeader(ExtractorInput input) throws IOException, InterruptedException {
        input.resetPeekPosition();
        byte[] chunk = new byte[8];
        // Peeks 8 bytes: the RIFF id and the RIFF length, which is not used here.
        input.peekFully(chunk, 0, 8);
        if (id(chunk) != RIFF) {
            return null;
        }
        byte[] wave = new byte[4];
        // The "WAVE" form type follows directly after the RIFF header.
        input.peekFully(wave, 0, 4);
        if (id(wave) != WAVE) {
            return null;
        }
        input.peekFully(chunk, 0, 8);
        while (id(chunk) != FMT) {
            // peekFully has already moved past the 8-byte chunk header, so advancing by the chunk
            // length lands on the next chunk header.
            input.advancePeekPosition((int) size(chunk));
            input.peekFully(chunk, 0, 8);
        }
        long fmtSize = size(chunk);
        // The PCM fields used below take exactly 16 bytes; longer fmt chunks are accepted, and
        // their extra bytes are not read.
        if (fmtSize < 16) {
            throw new ParserException("fmt chunk too short: " + fmtSize);
        }
        byte[] fmt = new byte[16];
        input.peekFully(fmt, 0, 16);
        // WAVE stores its fields little-endian. The & 0xFFFF masks read 16-bit fields as unsigned,
        // so 0xFFFE stays 65534 rather than becoming negative.
        ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
        int type = b.getShort() & 0xFFFF;
        int channels = b.getShort() & 0xFFFF;
        int sampleRate = b.getInt();
        int bytesPerSecond = b.getInt();
        int blockAlign = b.getShort() & 0xFFFF;
        int bitsPerSample = b.getShort() & 0xFFFF;
        // A frame holds one sample per channel. For example, 2 channels at 16 bits need blockAlign
        // 2 * 16 / 8 = 4.
        if (channels <= 0 || blockAlign != channels * bitsPerSample / 8) {
            throw new ParserException("Expected block alignment: " + channels * bitsPerSample / 8 + "; got: " + blockAlign);
        }
        int encoding;
        // Sample widths other than 8, 16, 24 or 32 bits have no PCM encoding here, so the input is
        // treated as not readable.
        switch (bitsPerSample) {
            case 8:
                encoding = ENCODING_PCM_8BIT;
                break;
            case 16:
                encoding = ENCODING_PCM_16BIT;
                break;
            case 24:
                encoding = ENCODING_PCM_24BIT;
                break;
            case 32:
                encoding = ENCODING_PCM_32BIT;
                break;
            default:
                return null;
        }
        if (type != FORMAT_PCM && type != FORMAT_EXTENSIBLE) {
            return null;
        }
        // Rewinding the peek position leaves the input exactly as it was found.
        input.resetPeekPosition();
        return new WavHeader(channels, sampleRate, bytesPerSecond, blockAlign, bitsPerSample, encoding);
    }

    /**
     * Skips to the samples of the "data" chunk and records their start and size in the header.
     * The input must be at its start.
     */
    static void readDataRange(ExtractorInput input, WavHeader header) throws IOException, InterruptedException {
        input.resetPeekPosition();
        byte[] chunk = new byte[8];
        input.peekFully(chunk, 0, 8);
        while (id(chunk) != DATA) {
            // The RIFF header is followed by "WAVE"; other chunks are skipped whole.
            long skip = id(chunk) == RIFF ? 12 : 8 + size(chunk);
            // skipFully takes an int, so a length above Integer.MAX_VALUE cannot be skipped in one
            // call and is rejected.
            if (skip > Integer.MAX_VALUE) {
                throw new ParserException("Chunk too large to skip: " + skip);
            }
            input.skipFully((int) skip);
            input.peekFully(chunk, 0, 8);
        }
        // Skips the data chunk header, so getPosition is now the offset of the first sample byte.
        input.skipFully(8);
        header.setDataRange(input.getPosition(), size(chunk));
    }

    private static int id(byte[] chunk) {
        return ((chunk[0] & 0xFF) << 24) | ((chunk[1] & 0xFF) << 16) | ((chunk[2] & 0xFF) << 8) | (chunk[3] & 0xFF);
    }

    private static long size(byte[] chunk) {
        // The mask keeps the 32-bit length unsigned, so bytes FF FF FF FF give 4294967295 instead
        // of -1.
        return ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }
}
