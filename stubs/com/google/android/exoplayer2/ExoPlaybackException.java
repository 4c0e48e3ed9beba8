/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}
