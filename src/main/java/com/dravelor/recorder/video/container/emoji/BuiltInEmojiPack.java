/*
 * Builds a sticker pack from drawables bundled in the host app, using a package name only as a key
 * into EmojiPackRegistry. The constructor loads at once through loadWithSource. That method reads
 * the sticker names and icon from the registry and resolves each name to a drawable id. It then
 * fills the layout sizes from one of two sets of host dimensions, chosen by whether the key is the
 * built-in emoji package.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.video.container.emoji.bean.ArStickerBean;

public class BuiltInEmojiPack extends EmojiPackBase {
    private ArStickerBean iconItem;
    private int[] iconIds;

    public BuiltInEmojiPack(final Context context, final String packageName, final String s) {
        // The base gets the host app's own package name and resources, so getPackageName returns
        // the host name rather than the packageName argument, and every id lookup below runs
        // against host resources.
        super(context.getPackageName(), context.getResources());
        this.loadWithSource(context, packageName, s);
    }

    @Override
    public void loadWithSource(final Context context, final String packageName, final String s) {
        this.loaded = true;
        // packageName must be a key in both stickerNamesByPackage and iconByPackage; the gif key
        // maps to an empty array, which gives zero icons.
        this.stickerNames = EmojiPackRegistry.stickerNamesByPackage.get(packageName);
        this.iconIds = new int[this.stickerNames.length];

        for (int i = 0; i < this.stickerNames.length; i++) {
            // getIdentifier returns 0 for a name with no matching drawable, so iconIds keeps one
            // slot per name, in the same order, with 0 marking a miss.
            this.iconIds[i] = this.resources.getIdentifier(this.stickerNames[i], "drawable", AppContext.getAppContext().getPackageName());
        }

        this.offset = EmojiPackRegistry.iconByPackage.get(packageName);
        this.setInitialized(true);
        this.setTitle(s);
        this.customGrid = false;
        this.pagingEnabled = false;
        this.setBackgroundColor(AppContext.getAppContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
        // The emoji key gets a 6-column layout with the image_edit dimensions; any other key falls
        // through to the 4-column sticker_ar set.
        if ("com.photolab.photoeditor.sticker.inside.emoji".equals(packageName)) {
            this.iconItem = new ArStickerBean(context, R.drawable.emoji_icon);
            this.columnCount = 6;
            this.pageCount = 18;
            this.itemMargin = this.resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
            this.itemSize = this.resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
            this.emojiSize = this.itemSize;
            this.defaultButtonSize = this.resources.getDimensionPixelSize(R.dimen.default_button_size);
            this.buttonSize = this.defaultButtonSize;
            this.gridHeight = this.resources.getDimensionPixelSize(R.dimen.image_edit_grid_height);
            this.emojiDefaultSize = this.resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
            this.editEmojiSize = this.resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
        } else {
            this.columnCount = 4;
            this.pageCount = 8;
            this.itemMargin = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_item_margin);
            this.itemSize = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size);
            this.emojiSize = this.itemSize;
            this.defaultButtonSize = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size);
            this.buttonSize = this.defaultButtonSize;
            this.gridHeight = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height);
            this.emojiDefaultSize = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
            this.editEmojiSize = this.resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
        }
    }

    /**
     * Indices line up with getStickerNames.
     */
    public int[] getIconIds() {
        return this.iconIds;
    }
}
