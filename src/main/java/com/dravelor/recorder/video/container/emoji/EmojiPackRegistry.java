/*
 * Builds, once at class load, the lookup tables that BuiltInEmojiPack reads: sticker names and an
 * icon drawable per built-in package key. The static block reads string arrays through AppContext,
 * so the application context must be available before first access.
 */
package com.dravelor.recorder.video.container.emoji;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;

import java.util.HashMap;

public class EmojiPackRegistry {
    public static final String[] emojiNames;
    public static final String[] stickerPkgNames;
    public static final int[] emojiIcons;
    public static HashMap<String, Integer> iconByPackage;
    public static HashMap<String, String[]> stickerNamesByPackage;

    static {
        emojiNames = AppContext.getAppContext().getResources().getStringArray(R.array.emoji_name);
        stickerPkgNames = AppContext.getAppContext().getResources().getStringArray(R.array.sticker_pkg_name);
        emojiIcons = new int[]{R.drawable.emoji_icon, R.drawable.emoji_icon};
        iconByPackage = new HashMap<String, Integer>();

        // Icons are matched to the sticker package names by index.
        for (int i = 0; i < stickerPkgNames.length; ++i) {
            // Pairs by index, so sticker_pkg_name entry i gets emojiIcons[i]; both icon entries
            // are the same drawable.
            iconByPackage.put(stickerPkgNames[i], emojiIcons[i]);
        }

        stickerNamesByPackage = new HashMap<String, String[]>();
        stickerNamesByPackage.put("com.photolab.photoeditor.sticker.inside.emoji", EmojiPackRegistry.emojiNames);
        // An empty array here yields a built-in pack with no stickers.
        stickerNamesByPackage.put("com.photolab.photoeditor.sticker.gif", new String[0]);
    }
}
