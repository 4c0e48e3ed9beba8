/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    /**
     * Unlike ExoPlayer's DataSpec, it keeps no position or length.
     */
    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
