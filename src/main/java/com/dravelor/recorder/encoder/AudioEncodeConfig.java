/*
 * Holds the settings for an audio encoder and turns them into a MediaFormat that
 * MediaCodec.configure accepts. The fields are package-private, so the recorder reads sampleRate
 * and channelCount directly and opens the microphone with the same values the encoder gets.
 */
package com.dravelor.recorder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Audio encoder settings, in the order RecordService passes them: codec name (null = any encoder
 * of the type), mime type, sample rate, channel count, bit rate, AAC profile.
 */
public class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int sampleRate;
    final int channelCount;
    final int bitRate;
    final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int sampleRate, int channelCount,
                             int bitRate, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitRate = bitRate;
        this.profile = profile;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        // A profile of zero or below falls back to AAC Low Complexity, so callers may leave it
        // unset. Any positive value is passed through unchecked.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                profile > 0 ? profile : MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{codec=" + codecName + ", mime=" + mimeType + ", sampleRate=" + sampleRate
                + ", channels=" + channelCount + ", bitRate=" + bitRate + ", profile=" + profile + '}';
    }
}
