/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.List;

/** The format of a track; nothing in the app reads it back. */
public final class Format {

    private Format() {
    }

    /**
     * This stub drops every argument, while ExoPlayer's Format keeps them in public fields such as
     * sampleMimeType and sampleRate.
     */
    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                 int maxInputSize, int channelCount, int sampleRate, int pcmEncoding,
                                                 List<byte[]> initializationData, DrmInitData drmInitData,
                                                 int selectionFlags, String language) {
        return new Format();
    }
}
