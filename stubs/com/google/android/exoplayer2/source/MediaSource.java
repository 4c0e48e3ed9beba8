/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A piece of media to play; here it names the media's Uri for MediaPlayer. */
public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no such method.
     */
    Uri getUri();
}
