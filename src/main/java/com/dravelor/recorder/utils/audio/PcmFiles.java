/*
 * Every stream here is 16-bit little-endian PCM with interleaved channels. decode drives a
 * MediaExtractor and MediaCodec pair, writing raw decoded bytes and reporting their rate and
 * channel count. convert resamples such a stream while holding two frames at a time. readFrame and
 * skipFully are the stream steps that the converter and AudioProcessor share. The header methods
 * write and read the fixed WAV layout that AudioClipWriter produces and AudioProcessor reads.
 */
package com.dravelor.recorder.utils.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Raw 16-bit little-endian PCM helpers shared by AudioClipWriter and AudioProcessor: decoding an
 * audio track to a file, converting rate and channel count, and the 44-byte WAV header.
 */
final class PcmFiles {

    /**
     * A plain RIFF header with one 16-byte fmt chunk and the data chunk right after it, so sample
     * data always starts at this offset.
     */
    static final int WAV_HEADER_SIZE = 44;
    private static final long TIMEOUT_US = 10000;

    private PcmFiles() {
    }

    /** The first audio track of the extractor, or -1. */
    static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the first audio track of path between startUs and endUs (endUs <= 0: to the end)
     * into pcmOut. format receives {sampleRate, channelCount} as the decoder reports them.
     */
    static boolean decode(String path, long startUs, long endUs, File pcmOut, int[] format) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        // The output file is created before the source is opened, so it exists, possibly empty,
        // even when decode fails or finds no audio track.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmOut));
        try {
            extractor.setDataSource(path);
            int track = findAudioTrack(extractor);
            if (track < 0) {
                return false;
            }
            MediaFormat inFormat = extractor.getTrackFormat(track);
            // These first values come from the container. They are replaced below if the decoder
            // announces its own output format, which is the format the written bytes actually use.
            format[0] = inFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            format[1] = inFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            extractor.selectTrack(track);
            if (startUs > 0) {
                // The seek lands on the sync sample at or before startUs; decoded output earlier
                // than startUs is discarded below.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            byte[] chunk = new byte[0];
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // Input ends at the end of the track or at the first sample later than
                        // endUs.
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample's own timestamp is passed through so that output buffers
                            // can be filtered by time.
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    format[0] = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    format[1] = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    // Only output from startUs to endUs, both inclusive, is kept; with endUs <= 0
                    // everything from startUs on is kept.
                    if (info.size > 0 && info.presentationTimeUs >= startUs
                            && (endUs <= 0 || info.presentationTimeUs <= endUs)) {
                        ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        // The copy buffer only grows, up to the largest output buffer seen so far.
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        buffer.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return true;
        } finally {
            out.close();
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                decoder.release();
            }
            extractor.release();
        }
    }

    /**
     * Converts src (from byte offset srcOffset) from srcRate/srcChannels to dstRate/dstChannels by
     * linear interpolation, writing to dst. Mono goes to every output channel; more channels than
     * the output has are averaged into the last output channel's slot only when going to mono.
     */
    static void convert(File src, long srcOffset, int srcRate, int srcChannels,
                        File dst, int dstRate, int dstChannels) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
        try {
            skipFully(in, srcOffset);
            short[] a = new short[srcChannels];
            short[] b = new short[srcChannels];
            if (!readFrame(in, a)) {
                return;
            }
            boolean haveB = readFrame(in, b);
            long k = 0; // index of frame a
            // step is the source distance between output frames. Going from 48000 to 44100 Hz it
            // is about 1.0884, so output frame 1 lies between source frames 1 and 2 with frac
            // 0.0884.
            double step = (double) srcRate / dstRate;
            long i = 0;
            byte[] frameOut = new byte[2 * dstChannels];
            while (true) {
                double pos = i * step;
                // a and b swap arrays instead of allocating new ones. a stays the source frame at
                // or just before pos, and b the frame after it.
                while (haveB && pos >= k + 1) {
                    short[] t = a;
                    a = b;
                    b = t;
                    k++;
                    haveB = readFrame(in, b);
                }
                // After the last source frame, only an output frame lying exactly on it can still
                // be written, with frac 0; a one-frame source therefore yields one output frame.
                if (!haveB && pos > k) {
                    break;
                }
                double frac = haveB ? pos - k : 0;
                for (int c = 0; c < dstChannels; c++) {
                    double v;
                    // A downmix to mono interpolates the sum of all channels and divides it by
                    // their count.
                    if (dstChannels == 1 && srcChannels > 1) {
                        double sa = 0, sb = 0;
                        for (int s = 0; s < srcChannels; s++) {
                            sa += a[s];
                            sb += b[s];
                        }
                        v = (sa + (sb - sa) * frac) / srcChannels;
                    } else {
                        // Otherwise output channel c reads source channel min(c, srcChannels - 1).
                        // Mono is copied to every channel, and source channels beyond the output
                        // count are not used.
                        int s = Math.min(c, srcChannels - 1);
                        v = a[s] + (b[s] - a[s]) * frac;
                    }
                    // The value lies between two 16-bit samples or is their average, so it needs
                    // no clamping before being split into low and high bytes.
                    int sample = (int) Math.round(v);
                    frameOut[2 * c] = (byte) sample;
                    frameOut[2 * c + 1] = (byte) (sample >> 8);
                }
                out.write(frameOut);
                i++;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Reads one frame of little-endian samples; false at the end of the stream. */
    static boolean readFrame(InputStream in, short[] frame) throws IOException {
        // A frame cut short by the end of the stream returns false, with some channels already
        // overwritten.
        for (int c = 0; c < frame.length; c++) {
            int lo = in.read();
            int hi = in.read();
            if (lo < 0 || hi < 0) {
                return false;
            }
            // Shifting hi up and casting to short restores the sign: bytes 0xFF, 0xFF give -1.
            frame[c] = (short) ((hi << 8) | lo);
        }
        return true;
    }

    static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            // skip may return 0 without being at the end. A single read then tells a stall from
            // the end of the stream, and the end throws EOFException.
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    static void writeWavHeader(RandomAccessFile file, int sampleRate, int channels, long dataSize) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
        // bytes plus the data.
        header.putInt((int) (36 + dataSize));
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        // Format 1 is uncompressed PCM. The fields after it are channels, rate, byte rate and
        // block align; 44100 Hz stereo gives 176400 bytes per second and 4 bytes per frame.
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(sampleRate * channels * 2);
        header.putShort((short) (channels * 2));
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) dataSize);
        // The header always goes at the start of the file, whatever the current position; the
        // caller seeks past it before writing data.
        file.seek(0);
        file.write(header.array());
    }

    /** {sampleRate, channelCount} from a header written by writeWavHeader. */
    static int[] readWavFormat(File wav) throws IOException {
        RandomAccessFile file = new RandomAccessFile(wav, "r");
        try {
            byte[] bytes = new byte[WAV_HEADER_SIZE];
            file.readFully(bytes);
            ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // The offsets follow writeWavHeader's layout, with channels at byte 22 and the sample
            // rate at byte 24; they are returned in the order rate, channels.
            return new int[]{header.getInt(24), header.getShort(22)};
        } finally {
            file.close();
        }
    }
}
