/*
 * An immutable value: the five placement fields are set once in the constructor and never change,
 * so one instance can serve every cue of its region.
 */
package com.dravelor.recorder.subtitle2;

/**
 * Where the cues of one region are placed, in the terms of a Cue: line (with its type and
 * anchor), horizontal position and width.
 */
public final class TextRegion {

    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final float width;

    public TextRegion(float line, int lineType, int lineAnchor, float position, float width) {
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.width = width;
    }
}
