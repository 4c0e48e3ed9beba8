/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** Buffering policy; MediaPlayer buffers on its own here, so it has no members. */
public interface LoadControl {
}
