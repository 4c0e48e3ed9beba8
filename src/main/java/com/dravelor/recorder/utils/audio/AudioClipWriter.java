/*
 * Decodes the chosen span of the music file and resamples it when its rate or channel count
 * differs from the target. It then writes a WAV header, followed by zeroed silence frames and the
 * decoded bytes read over and over until the computed music length is filled. Both temporary files
 * are deleted whether or not writing succeeds.
 */
package com.dravelor.recorder.utils.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Writes the background-music clip as a 16-bit WAV file (destFile) at sampleRate/channelCount:
 * startSec seconds of silence, then the music between startMs and endMs, repeated or cut so it
 * lasts gain times that length. tempFile holds the decoded music meanwhile.
 */
public class AudioClipWriter {

    private final String destFile;
    private final String tempFile;
    private final String musicPath;
    private final int sampleRate;
    private final int channelCount;

    public AudioClipWriter(String destFile, String tempFile, String musicPath, int sampleRate, int channelCount) {
        this.destFile = destFile;
        this.tempFile = tempFile;
        this.musicPath = musicPath;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public boolean writeClip(float startSec, float gain, long startMs, long endMs) {
        File decoded = new File(tempFile);
        // Holds the resampled copy; it is named after tempFile so the finally block can remove
        // both.
        File converted = new File(tempFile + ".pcm");
        try {
            int[] format = new int[2];
            // Milliseconds become microseconds for decode. A false result also covers a music file
            // with no audio track.
            if (!PcmFiles.decode(musicPath, startMs * 1000, endMs * 1000, decoded, format)) {
                return false;
            }
            File source = decoded;
            if (format[0] != sampleRate || format[1] != channelCount) {
                PcmFiles.convert(decoded, 0, format[0], format[1], converted, sampleRate, channelCount);
                source = converted;
            }
            long passBytes = source.length();
            int frameBytes = 2 * channelCount;
            // Less than one decoded frame leaves nothing to repeat, so destFile is never opened.
            if (passBytes < frameBytes) {
                return false;
            }
            long silenceFrames = (long) (startSec * sampleRate);
            // Example: startSec 1.5 at 44100 Hz gives 66150 silent frames. A 2000 ms span with
            // gain 1.5 lasts 3000 ms, i.e. 132300 music frames, so in stereo dataSize is (66150 +
            // 132300) * 4 = 793800 bytes.
            long musicFrames = (long) ((endMs - startMs) * gain * sampleRate / 1000);
            long dataSize = (silenceFrames + musicFrames) * frameBytes;

            RandomAccessFile out = new RandomAccessFile(destFile, "rw");
            try {
                // Truncating first removes any longer earlier content, so the file ends exactly
                // where the new data ends.
                out.setLength(0);
                PcmFiles.writeWavHeader(out, sampleRate, channelCount, dataSize);
                out.seek(PcmFiles.WAV_HEADER_SIZE);
                byte[] buffer = new byte[64 * 1024];
                long silenceBytes = silenceFrames * frameBytes;
                java.util.Arrays.fill(buffer, (byte) 0);
                while (silenceBytes > 0) {
                    int n = (int) Math.min(buffer.length, silenceBytes);
                    out.write(buffer, 0, n);
                    silenceBytes -= n;
                }
                long remaining = musicFrames * frameBytes;
                // Each pass reopens the source at its start, so music shorter than the wanted
                // length repeats, and longer music is cut once remaining reaches zero.
                while (remaining > 0) {
                    InputStream in = new BufferedInputStream(new FileInputStream(source));
                    try {
                        int n;
                        while (remaining > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0) {
                            out.write(buffer, 0, n);
                            remaining -= n;
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            decoded.delete();
            converted.delete();
        }
    }
}
