/*
 * Loads an emoji pack from a separately installed app. It checks that the package exists, opens a
 * package context for it and reads the sticker names from that app's emoji_name array. Grid sizes
 * and the background color come from the host app's own resources, the same values the built-in
 * emoji layout uses, so only the names vary by package. Any failure leaves loaded false.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;

public class InstalledEmojiPack extends EmojiPackBase {
    private String sourceName;

    public InstalledEmojiPack(final Context context, final String packageName, final String sourceName) {
        super(packageName);
        this.sourceName = sourceName;
        this.loadPackage(context);
    }

    @Override
    public void loadPackage(final Context context) {
        // A null, empty or absent package name skips createPackageContext entirely and leaves
        // loaded false.
        if (isPackageInstalled(context, this.packageName)) {
            try {
                // 2 = Context.CONTEXT_IGNORE_SECURITY
                final Context packageContext = context.createPackageContext(this.packageName, 2);
                if (packageContext != null) {
                    // loaded and initialized are set before the names are read. If emoji_name is
                    // missing, getStringArray throws and the catch resets loaded to false, but
                    // fields already assigned, such as resources, title and the initialized flag,
                    // keep their values.
                    this.loaded = true;
                    this.resources = packageContext.getResources();
                    this.setInitialized(true);
                    this.setTitle("Emoji");
                    final int identifier = this.resources.getIdentifier("emoji_name", "array", this.packageName);
                    this.setStickerNames(this.resources.getStringArray(identifier));
                    this.columnCount = 6;
                    this.pageCount = 18;
                    // From here on the host context's resources are used instead of the pack's, so
                    // the grid matches the built-in emoji layout.
                    final Resources resources = context.getResources();
                    this.itemMargin = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
                    this.itemSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
                    this.emojiSize = this.itemSize;
                    this.defaultButtonSize = resources.getDimensionPixelSize(R.dimen.default_button_size);
                    this.buttonSize = this.defaultButtonSize;
                    this.gridHeight = resources.getDimensionPixelSize(R.dimen.image_edit_grid_height);
                    this.emojiDefaultSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
                    this.editEmojiSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
                    this.customGrid = false;
                    this.pagingEnabled = false;
                    this.offset = 0;
                    this.setBackgroundColor(AppContext.getAppContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                this.loaded = false;
            }
        } else {
            this.loaded = false;
        }
    }

    public static boolean isPackageInstalled(final Context context, final String s) {
        boolean b = false;
        // Returns false for null or empty names without querying the package manager; an unknown
        // name throws NameNotFoundException, which is caught and gives false.
        if (!TextUtils.isEmpty(s)) {
            try {
                if (context.getPackageManager().getPackageInfo(s, 0) != null) {
                    b = true;
                }
            } catch (Throwable t) {
            }
        }
        return b;
    }
}
