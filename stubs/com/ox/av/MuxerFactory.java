/*
 * Stand-in for the maker's com.ox.av MuxerFactory (not served by any registry).
 */
package com.ox.av;

import java.io.IOException;

public class MuxerFactory {
    private MuxerFactory() {
    }

    /**
     * A muxer writing to outputPath. hasAudio says whether an audio track will be added besides
     * the video one; the file is started once all expected tracks are in.
     */
    public static Muxer create(String outputPath, Muxer.FORMAT format, boolean hasAudio) throws IOException {
        return new Muxer(outputPath, format, hasAudio ? 2 : 1);
    }
}
