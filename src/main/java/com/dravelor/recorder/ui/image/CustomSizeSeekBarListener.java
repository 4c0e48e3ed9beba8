/*
 * Declares callbacks for the start, progress changes and end of touch tracking on a
 * CustomSizeSeekBar.
 */
package com.dravelor.recorder.ui.image;

public interface CustomSizeSeekBarListener {
    void startTracking(CustomSizeSeekBar seekBar);
    void progressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser);
    void stopTracking(CustomSizeSeekBar seekBar);
}
