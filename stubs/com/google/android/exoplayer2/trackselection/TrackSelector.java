/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/** Chooses tracks; MediaPlayer plays the file's default tracks here, so it has no members. */
public abstract class TrackSelector {
}
