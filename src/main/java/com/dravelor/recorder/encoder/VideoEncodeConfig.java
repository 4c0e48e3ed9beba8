/*
 * Holds the settings for one video encoder session and turns them into a MediaFormat through
 * toFormat(). The fields are set once in the constructor and are package-visible, with no setters.
 * The format asks the codec to take its frames from an input Surface. Profile and level are added
 * only when codecProfileLevel holds two integers around a colon.
 */
package com.dravelor.recorder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video encoder settings. The frame size comes in as (width, height).
 */
public class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    /** "profile:level" as numbers (MediaCodecInfo.CodecProfileLevel), or null for the default. */
    final String codecProfileLevel;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType, String codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface tells the codec that its input arrives through a Surface, not
        // through byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Strings without a colon, and null, leave profile and level to the codec. For example
        // "8:512" splits into "8" and "512", which become KEY_PROFILE 8 and KEY_LEVEL 512.
        if (codecProfileLevel != null && codecProfileLevel.contains(":")) {
            String[] parts = codecProfileLevel.split(":");
            try {
                // trim() lets spaces around the numbers pass, as in " 8 : 512 ". If the profile
                // parses but the level does not, KEY_PROFILE stays set without KEY_LEVEL, because
                // the exception comes after the first setInteger.
                format.setInteger(MediaFormat.KEY_PROFILE, Integer.parseInt(parts[0].trim()));
                format.setInteger(MediaFormat.KEY_LEVEL, Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate
                + ", framerate=" + framerate + ", iframeInterval=" + iframeInterval
                + ", codec=" + codecName + ", mime=" + mimeType + ", profileLevel=" + codecProfileLevel + '}';
    }
}
