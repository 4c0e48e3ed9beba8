/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses.
 */
package com.google.android.exoplayer2.extractor;

/**
 * The default container formats. In this stand-in the platform (MediaPlayer) demuxes the media
 * handed to ExtractorMediaSource, so no Java extractors are offered.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[0];
    }
}
