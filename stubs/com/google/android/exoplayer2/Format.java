/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.Collections;
import java.util.List;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final List<byte[]> initializationData;
    public final DrmInitData drmInitData;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize, int channelCount,
                   int sampleRate, int pcmEncoding, List<byte[]> initializationData, DrmInitData drmInitData,
                   int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.pcmEncoding = pcmEncoding;
        this.initializationData = initializationData == null ? Collections.<byte[]>emptyList() : initializationData;
        this.drmInitData = drmInitData;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                 int maxInputSize, int channelCount, int sampleRate, int pcmEncoding,
                                                 List<byte[]> initializationData, DrmInitData drmInitData,
                                                 int selectionFlags, String language) {
        return new Format(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount, sampleRate, pcmEncoding,
                initializationData, drmInitData, selectionFlags, language);
    }
}
