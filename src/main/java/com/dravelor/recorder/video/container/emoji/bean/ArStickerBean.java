/*
 * Builds the sticker panel settings for AR stickers. The constructor passes the package name and
 * resources to the base pack, then calls loadById. loadById marks the pack loaded and initialized,
 * reads the sticker names, and fixes a 3-column, 6-page grid with sizes from dimension resources.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import android.content.Context;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.video.container.emoji.EmojiPackBase;

public class ArStickerBean extends EmojiPackBase {

    private int[] placeholderIds;

    public ArStickerBean(Context context, int offset){
        super(context.getPackageName(), context.getResources());
        loadById(context, offset);
    }

    @Override
    public void loadById(Context context, int offset) {
        loaded = true;

        stickerNames = resources.getStringArray(R.array.sticker_ar_name);
        // Five slots, each set to -1.
        placeholderIds = new int[] {-1, -1, -1, -1, -1};
        setInitialized(true);

        setTitle("Emoji");
        columnCount = 3;
        pageCount = 6;
        itemMargin = resources.getDimensionPixelSize(R.dimen.sticker_ar_item_margin);
        itemSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size);
        // The drawn emoji size starts equal to the cell size, and the button size starts at its
        // default.
        emojiSize = itemSize;
        defaultButtonSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size);
        buttonSize = defaultButtonSize;
        gridHeight = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height);
        // Both the edit default size and the current edit size come from the same dimension, so
        // they start equal.
        emojiDefaultSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
        editEmojiSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
        customGrid = false;
        pagingEnabled = false;
        this.offset = offset;

        // The background color comes from the application-wide context, not from the context
        // passed in.
        setBackgroundColor(AppContext.getAppContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
    }
}
