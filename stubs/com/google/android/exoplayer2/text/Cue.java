/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2, not served by the registries here):
 * only the members the app uses.
 */
package com.google.android.exoplayer2.text;

import android.text.Layout;

/** A piece of subtitle text and where to show it; nothing in the app reads it back. */
public class Cue {
    /**
     * Discards every argument, where ExoPlayer's Cue keeps each in a field.
     */
    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
               float position, int positionAnchor, float size) {
    }
}
