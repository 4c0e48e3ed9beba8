/*
 * Holds the list of sticker packs, built with the one built-in pack in the constructor, plus an
 * optional listener. dispatchStickerAction forwards to that listener. After destroy, getPacks
 * returns an empty list and dispatch does nothing.
 */
package com.dravelor.recorder.video.container.emoji;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packs offered by the sticker panel (the built-in emoji pack), and the listener told
 * when the panel has handed out a sticker.
 */
public class StickerManager {

    private static final String BUILT_IN_EMOJI = "com.photolab.photoeditor.sticker.inside.emoji";

    private final List<BuiltInEmojiPack> packs = new ArrayList<>();
    private OnStickerActionListener listener;

    public StickerManager(Activity activity) {
        packs.add(new BuiltInEmojiPack(activity, BUILT_IN_EMOJI, ""));
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public List<BuiltInEmojiPack> getPacks() {
        // Returns the live list, so changes made by callers show up here.
        return packs;
    }

    /** Drops the packs and the listener when the screen goes. */
    public void destroy() {
        packs.clear();
        listener = null;
    }

    /**
     * Without a listener, or after destroy, the call is ignored.
     */
    public void dispatchStickerAction() {
        if (listener != null) {
            listener.onStickerAction();
        }
    }
}
