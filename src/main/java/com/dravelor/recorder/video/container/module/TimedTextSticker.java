/*
 * Pairs a text sticker with a start time, an end time, a duration, an extra rectangle and a used
 * flag, none of which affect how the text is laid out or drawn.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.RectF;
import android.graphics.Typeface;

public class TimedTextSticker extends TextSticker {
    private long startTime;
    private long endTime;
    private long duration;

    private RectF extraRect;

    private boolean used = true;

    public TimedTextSticker(String text, RectF rectF, float rotation, int color, long start, long end, long duration, Typeface typeface, String fontName, int styleMode, RectF extraRect) {
        super(text, rectF, rotation, color, typeface, fontName, styleMode);

        startTime = start;
        endTime = end;
        this.duration = duration;
        this.extraRect = extraRect;
    }

    /**
     * Rebuilds from the current text, box, snapped rotation, color, font and style, so the copy is
     * laid out afresh to the same width. It shares this sticker's extraRect object and starts with
     * used set to true, whatever this sticker's flag is.
     */
    public TimedTextSticker copy() {
        return new TimedTextSticker(getText(), getExtraBounds2(), getRotation(), getColor(), startTime, endTime, duration, getTypeface(), getFontName(), getStyleMode(), getExtraRect());
    }

    @Override
    public int getType() {
        return 7;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public RectF getExtraRect() {
        return extraRect;
    }

    public void setExtraRect(RectF rect) {
        extraRect = rect;
    }

    /**
     * Takes int values, widened to long; duration is left unchanged.
     */
    public void setTimes(int start, int end) {
        startTime = start;
        endTime = end;
    }
}
