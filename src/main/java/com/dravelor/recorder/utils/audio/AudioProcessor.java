/*
 * Finds the first video and audio tracks and decodes the video's sound when mixing is asked for.
 * The clip is resampled to that sound's rate and channel count, or to 44100 Hz stereo otherwise.
 * encode mixes both PCM streams frame by frame for the video's duration, feeds them to an AAC
 * encoder and keeps every encoded sample in memory. mux then writes a new MP4 that holds the
 * original video samples unchanged, with the encoded audio interleaved by time. The temporary PCM
 * files are named after the output path and are removed in the finally block.
 */
package com.dravelor.recorder.utils.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravelor.recorder.editstate.VideoEditPlayerInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a music clip (a WAV file from AudioClipWriter) under a video: the video's own sound and the
 * clip are mixed (or the clip replaces the sound), encoded to AAC and muxed with the untouched
 * video track into the output path given to getInstance.
 * Volumes follow the music dialog, where 0.5 is shown as 100%: inside the music range the video
 * sound is scaled by 2 * volumeFactor and the music by 2 * musicVolume.
 */
public class AudioProcessor {

    /**
     * Called synchronously from encode after each filled input buffer, so the progress counts
     * frames fed to the encoder, not frames already encoded.
     */
    public interface AudioCutListener {
        /** Fraction 0..1 of the audio encoded so far. */
        void onProgress(float progress);
    }

    private static final long TIMEOUT_US = 10000;
    private static final int AAC_BIT_RATE = 128000;
    /**
     * Frames per encoder input buffer. It also sets KEY_MAX_INPUT_SIZE: 1024 frames * 2 channels *
     * 2 bytes = 4096 bytes.
     */
    private static final int FRAMES_PER_INPUT = 1024;

    private final String outputPath;

    private AudioProcessor(String outputPath) {
        this.outputPath = outputPath;
    }

    public static AudioProcessor getInstance(String outputPath) {
        return new AudioProcessor(outputPath);
    }

    /**
     * Returns false when the video has no video track, when the encoder gives no output format, or
     * when any step throws; in the last case the partly written output file is deleted.
     */
    public boolean cutAudio(File video, File clip, boolean mix, VideoEditPlayerInfo.MusicItem item,
                            AudioCutListener listener) {
        File videoPcm = new File(outputPath + ".video.pcm");
        File musicPcm = new File(outputPath + ".music.pcm");
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(video.getAbsolutePath());
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                return false;
            }
            MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
            // Without a duration key durationUs is 0, and encode then feeds no audio frames at
            // all.
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION) ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            int rate = 44100;
            int channels = 2;
            boolean haveVideoSound = false;
            // With mix off, no audio track, or a failed decode, the video's own sound is left out
            // and the defaults of 44100 Hz stereo are used.
            if (audioTrack >= 0 && mix) {
                int[] format = new int[2];
                haveVideoSound = PcmFiles.decode(video.getAbsolutePath(), 0, 0, videoPcm, format);
                if (haveVideoSound) {
                    rate = format[0];
                    channels = format[1];
                }
            }
            // The clip's format comes from its WAV header. The header is then skipped and the data
            // resampled to the encoder's rate and channels, so both streams line up frame for
            // frame.
            int[] clipFormat = PcmFiles.readWavFormat(clip);
            PcmFiles.convert(clip, PcmFiles.WAV_HEADER_SIZE, clipFormat[0], clipFormat[1], musicPcm, rate, channels);

            // Encoded samples and their timing are collected here in full before muxing, so memory
            // use grows with the length of the video.
            List<byte[]> samples = new ArrayList<>();
            List<MediaCodec.BufferInfo> infos = new ArrayList<>();
            MediaFormat audioFormat = encode(haveVideoSound ? videoPcm : null, musicPcm, rate, channels,
                    durationUs, item, samples, infos, listener);
            if (audioFormat == null) {
                return false;
            }
            mux(extractor, videoTrack, videoFormat, audioFormat, samples, infos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            new File(outputPath).delete();
            return false;
        } finally {
            // mux also uses this extractor, so it is released only after muxing is done.
            extractor.release();
            videoPcm.delete();
            musicPcm.delete();
        }
    }

    /** Mixes and encodes durationUs of sound; returns the encoder's output format. */
    private MediaFormat encode(File videoPcm, File musicPcm, int rate, int channels, long durationUs,
                               VideoEditPlayerInfo.MusicItem item, List<byte[]> samples,
                               List<MediaCodec.BufferInfo> infos, AudioCutListener listener) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BIT_RATE);
        // The encoder input matches the PCM streams: the same rate and channel count, with 16-bit
        // samples.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAMES_PER_INPUT * channels * 2);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        InputStream videoIn = videoPcm != null ? new BufferedInputStream(new FileInputStream(videoPcm)) : null;
        InputStream musicIn = new BufferedInputStream(new FileInputStream(musicPcm));
        // Example: a 10 s video (10,000,000 us) at 44100 Hz gives 441000 frames.
        long totalFrames = durationUs * rate / 1000000L;
        // positionLeft and positionRight are treated as milliseconds, so 2000 gives frame 88200 at
        // 44100 Hz. The music is heard only in [rangeStart, rangeEnd).
        long rangeStart = item.positionLeft * rate / 1000L;
        long rangeEnd = item.positionRight * rate / 1000L;
        // At 0.5 either gain is 1 and leaves samples unchanged; at 0.25 it halves them.
        float videoGain = item.volumeFactor * 2;
        float musicGain = item.musicVolume * 2;
        short[] v = new short[channels];
        short[] m = new short[channels];
        byte[] chunk = new byte[FRAMES_PER_INPUT * channels * 2];
        long frame = 0;
        boolean inputDone = false;
        MediaFormat outputFormat = null;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (true) {
                if (!inputDone) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(in);
                        // Timestamps come from the frame count: frame 1024 at 44100 Hz is 23219
                        // us.
                        long ptsUs = frame * 1000000L / rate;
                        // Once totalFrames have been fed, an empty buffer with the end-of-stream
                        // flag closes the input.
                        if (frame >= totalFrames) {
                            encoder.queueInputBuffer(in, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            int count = (int) Math.min(FRAMES_PER_INPUT, totalFrames - frame);
                            // Never more frames than the codec's buffer can hold, even if its
                            // capacity is below the requested input size.
                            count = Math.min(count, buffer.capacity() / (channels * 2));
                            for (int f = 0; f < count; f++, frame++) {
                                boolean haveV = videoIn != null && PcmFiles.readFrame(videoIn, v);
                                // The music stream is read on every frame, in range or not, so
                                // that clip frame n stays aligned with video frame n. Frames past
                                // the end of either stream count as silence.
                                boolean haveM = PcmFiles.readFrame(musicIn, m);
                                boolean inRange = frame >= rangeStart && frame < rangeEnd;
                                for (int c = 0; c < channels; c++) {
                                    // Outside the range only the video sound plays, at its
                                    // original level; with no video sound that span is silent.
                                    float s = haveV ? v[c] * (inRange ? videoGain : 1f) : 0f;
                                    if (haveM && inRange) {
                                        s += m[c] * musicGain;
                                    }
                                    // Sums are clamped to the 16-bit range: 20000 * 1 + 30000 *
                                    // 0.5 = 35000 becomes 32767.
                                    int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(s)));
                                    int o = (f * channels + c) * 2;
                                    chunk[o] = (byte) sample;
                                    chunk[o + 1] = (byte) (sample >> 8);
                                }
                            }
                            buffer.clear();
                            buffer.put(chunk, 0, count * channels * 2);
                            encoder.queueInputBuffer(in, 0, count * channels * 2, ptsUs, 0);
                            // Progress is frames queued divided by totalFrames, and it reaches 1
                            // with the last filled buffer.
                            if (listener != null && totalFrames > 0) {
                                listener.onProgress((float) frame / totalFrames);
                            }
                        }
                    }
                }
                // Output is polled after every input attempt, so the encoder's output buffers are
                // drained while input is still being fed.
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // This format carries the codec-specific data that the muxer receives through
                    // addTrack.
                    outputFormat = encoder.getOutputFormat();
                } else if (out >= 0) {
                    // Codec-config buffers are left out because that data already reaches the
                    // muxer through the output format. Empty buffers, such as a bare end-of-stream
                    // buffer, are dropped too.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(out);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        byte[] data = new byte[info.size];
                        buffer.get(data);
                        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                        // The data is copied out because the codec reuses its buffer after
                        // release. The copy starts at offset 0, and its end-of-stream flag is
                        // cleared before it goes to the muxer.
                        copy.set(0, info.size, info.presentationTimeUs, info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        samples.add(data);
                        infos.add(copy);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (videoIn != null) {
                videoIn.close();
            }
            musicIn.close();
            // A failing stop is only logged, so release still runs.
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            encoder.release();
        }
        return outputFormat;
    }

    private void mux(MediaExtractor extractor, int videoTrack, MediaFormat videoFormat, MediaFormat audioFormat,
                     List<byte[]> samples, List<MediaCodec.BufferInfo> infos) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            // Carries over the source rotation, so the output plays the same way up.
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            // Both tracks must be added before start. The video format is the extractor's own, so
            // video samples are copied without re-encoding.
            int videoOut = muxer.addTrack(videoFormat);
            int audioOut = muxer.addTrack(audioFormat);
            muxer.start();

            int maxSize = videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 4 * 1024 * 1024;
            // The sample buffer holds at least 1 MB, or KEY_MAX_INPUT_SIZE if that is larger; 4 MB
            // is assumed when the key is missing.
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(maxSize, 1024 * 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.selectTrack(videoTrack);
            // So far the extractor was only asked for track formats; here it selects just the
            // video track and starts from the beginning.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            int next = 0;
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Audio up to this video time goes in first, so the two tracks stay interleaved.
                while (next < samples.size() && infos.get(next).presentationTimeUs <= timeUs) {
                    muxer.writeSampleData(audioOut, ByteBuffer.wrap(samples.get(next)), infos.get(next));
                    next++;
                }
                info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(videoOut, buffer, info);
                extractor.advance();
            }
            // Audio that runs past the last video sample is appended at the end.
            for (; next < samples.size(); next++) {
                muxer.writeSampleData(audioOut, ByteBuffer.wrap(samples.get(next)), infos.get(next));
            }
            // stop finishes the file, and release in finally frees the muxer even when writing
            // fails.
            muxer.stop();
        } finally {
            muxer.release();
        }
    }
}
