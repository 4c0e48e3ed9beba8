/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** The structure of the media; this stand-in reports none, so it has no members. */
public abstract class Timeline {
}
