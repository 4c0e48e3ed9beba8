/*
 * Stickers that draw into a rectangle of their own and can snapshot it: getEditState hands out an
 * EditState holding the draw rectangle as it stood when an edit started.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.RectF;

import com.dravelor.recorder.video.container.module.Sticker;

/**
 * A sticker that draws into its own rectangle (which may differ from its bounds) and can hand out
 * a snapshot of its state when an edit starts, so the edit can be compared or undone on release.
 */
public interface EditableSticker extends Sticker {

    RectF getDrawRect();

    EditState getEditState();

    /**
     * The state of a sticker when an edit started: its draw rectangle then.
     */
    class EditState {
        public final RectF drawRect;

        public EditState(RectF drawRect) {
            // A copy, so later changes to the sticker's rectangle leave the snapshot as it was.
            this.drawRect = new RectF(drawRect);
        }
    }
}
