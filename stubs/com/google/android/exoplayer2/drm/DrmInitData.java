/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses. Playback itself goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.drm;

/** DRM data of a format; none is used here, so it has no members. */
public final class DrmInitData {
    private DrmInitData() {
    }
}
