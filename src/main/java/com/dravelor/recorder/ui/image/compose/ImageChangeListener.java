/*
 * Callback that hands a text sticker to the listener when an image changes.
 */
package com.dravelor.recorder.ui.image.compose;

import com.dravelor.recorder.image.model.TextSticker;

public interface ImageChangeListener {
    void onImageChanged(TextSticker bitmapText);
}
