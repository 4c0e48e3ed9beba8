package com.dravelor.recorder.ui.image.compose;

import com.dravelor.recorder.video.container.module.Sticker;

/**
 * Receives raw screen x from SelectColorView, not view-local x.
 */
public interface SelectColorListener {
    void onUp(float x);

    void onMove(float x);

    void onModuleChanged(Sticker module);

    void onToggled(boolean isEnable);

    void onEvent(Object... args);

    void onDown(float x);

    /** The stickers changed (added, removed, selected or moved). */
    void onBeansChanged();
}
