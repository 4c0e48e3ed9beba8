package com.dravelor.recorder.listener;

import com.dravelor.recorder.video.videotrimmer.view.VideoLengthSelector;

/**
 * Thumb events of a VideoLengthSelector. index is the thumb, rangePos its position in percent
 * (0-100).
 */
public interface RangeListener {
    void onRangeInit(VideoLengthSelector scaleSelector, int index, float rangePos);

    void onRangeChanged(VideoLengthSelector scaleSelector, int index, float rangePos);

    void onRangePressed(VideoLengthSelector scaleSelector, int index, float rangePos);

    void onRangeReleased(VideoLengthSelector scaleSelector, int index, float rangePos);
}
