/*
 * Two default callbacks, where onStickerAction forwards to onStickerChanged, so an implementer may
 * override either one.
 */
package com.dravelor.recorder.video.container.emoji;

/**
 * Told by StickerManager after the sticker panel has acted (a sticker was taken from it), so the
 * owner can reset the panel's selection.
 */
public interface OnStickerActionListener {
    /** By default this passes on to onStickerChanged, the name some screens use. */
    default void onStickerAction() {
        onStickerChanged();
    }

    /**
     * Does nothing unless overridden, so an implementer that overrides neither method ignores the
     * action.
     */
    default void onStickerChanged() {
    }
}
