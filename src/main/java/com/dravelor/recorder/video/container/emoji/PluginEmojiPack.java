/*
 * Loads a sticker pack from an APK file by path without installing it. createResources builds a
 * Resources object over that file, and every name, size and color is then looked up by resource
 * name under the given package name. Loading has two stages: loadFromPath sets the resources and
 * title, and loadLayout reads the grid description once. loadLayout runs at once when force is
 * true, or later on demand. Failures reached through the constructor are caught and leave loaded
 * false.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;

import com.dravelor.recorder.app.AppContext;

public class PluginEmojiPack extends EmojiPackBase {
    private String packagePath;
    private int pageSize;

    public PluginEmojiPack(final Context context, final String packageName, final String packagePath, final boolean force, final boolean selectable, final int pageSize) {
        super(packageName);
        this.selectable = selectable;
        this.pageSize = pageSize;
        // With force false, sticker names stay null and sizes stay 0 until loadLayout is called.
        this.loadFromPath(context, packagePath, force);
    }

    @Override
    public void loadFromPath(final Context context, final String packagePath, final boolean force) {
        try {
            // The application context supplies the display metrics and configuration, not the
            // caller's context.
            this.resources = createResources(AppContext.getAppContext(), packagePath);
            if (this.resources != null) {
                this.loaded = true;
                this.packagePath = packagePath;
                // packageName must be the package the APK's resources were built under; otherwise
                // getIdentifier returns 0, getString throws, and the catch sets loaded to false.
                this.setTitle(this.resources.getString(this.resources.getIdentifier("app_name", "string", this.packageName)));
                if (force) {
                    this.loadLayout();
                }
            } else {
                this.loaded = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            this.loaded = false;
        }
    }

    // Builds a Resources object for an APK path through a reflectively created AssetManager.
    public static Resources createResources(Context context, String path) {
        Resources resources = null;
        try {
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.newInstance();
            // AssetManager's no-argument constructor and addAssetPath are reached by reflection;
            // the int that addAssetPath returns is ignored.
            assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, path);
            Class<Resources> resourcesClass = Resources.class;
            Resources baseResources = context.getResources();
            // Reusing the host display metrics and configuration makes the plugin's dimension
            // values scale for the current screen; any reflective failure returns null, which
            // loadFromPath treats as not loaded.
            resources = (Resources) resourcesClass.getConstructor(assetManagerClass, baseResources.getDisplayMetrics().getClass(),
                    baseResources.getConfiguration().getClass())
                    .newInstance(assetManager, baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        } catch (Exception ignore) {
        }
        return resources;
    }

    @Override
    public void loadLayout() {
        // Because super.loadLayout sets initialized before the reads, this body runs at most once,
        // even if a lookup below throws. Such exceptions are caught only when loadLayout is
        // reached from loadFromPath.
        if (!this.isInitialized()) {
            super.loadLayout();
            if (this.isLoaded()) {
                // Every lookup except bg_color is required: a missing name gives id 0, and the
                // following getter throws Resources.NotFoundException. Names map to fields by
                // their place in this sequence; for example, horizontal_spacing fills
                // editEmojiWidth and item_height fills buttonSize.
                final int identifier = this.resources.getIdentifier("sticker_name", "array", this.packageName);
                this.setStickerNames(this.resources.getStringArray(identifier));
                final int identifier2 = this.resources.getIdentifier("emoji_col_num", "integer", this.packageName);
                this.setColumnCount(this.resources.getInteger(identifier2));
                final int identifier3 = this.resources.getIdentifier("emoji_page_num", "integer", this.packageName);
                this.setPageCount(this.resources.getInteger(identifier3));
                final int identifier4 = this.resources.getIdentifier("vertical_spacing", "dimen", this.packageName);
                this.setItemMargin(this.resources.getDimensionPixelSize(identifier4));
                final int identifier5 = this.resources.getIdentifier("horizontal_spacing", "dimen", this.packageName);
                this.setEditEmojiWidth(this.resources.getDimensionPixelSize(identifier5));
                final int identifier6 = this.resources.getIdentifier("emoji_width", "dimen", this.packageName);
                this.setItemSize(this.resources.getDimensionPixelSize(identifier6));
                final int identifier7 = this.resources.getIdentifier("emoji_Height", "dimen", this.packageName);
                this.setEmojiSize(this.resources.getDimensionPixelSize(identifier7));
                final int identifier8 = this.resources.getIdentifier("item_width", "dimen", this.packageName);
                this.setDefaultButtonSize(this.resources.getDimensionPixelSize(identifier8));
                final int identifier9 = this.resources.getIdentifier("item_height", "dimen", this.packageName);
                this.setButtonSize(this.resources.getDimensionPixelSize(identifier9));
                final int identifier10 = this.resources.getIdentifier("page_height", "dimen", this.packageName);
                this.setGridHeight(this.resources.getDimensionPixelSize(identifier10));
                final int identifier11 = this.resources.getIdentifier("edit_emoji_width", "dimen", this.packageName);
                this.setEmojiDefaultSize(this.resources.getDimensionPixelSize(identifier11));
                final int identifier12 = this.resources.getIdentifier("edit_emoji_height", "dimen", this.packageName);
                this.setEditEmojiSize(this.resources.getDimensionPixelSize(identifier12));
                final int identifier13 = this.resources.getIdentifier("bg_color", "color", this.packageName);
                // bg_color is optional, which is detected by getIdentifier returning 0.
                if (identifier13 != 0) {
                    this.setBackgroundColor(this.resources.getColor(identifier13));
                } else {
                    // Translucent black when the pack defines no background color.
                    this.setBackgroundColor(-872415232);
                }
                this.setCustomGrid(false);
                // Plugin packs turn paging on, while the built-in and installed packs leave it
                // off.
                this.setPagingEnabled(true);
                final int identifier14 = this.resources.getIdentifier("sticker_icon_name", "string", this.packageName);
                // A two-step lookup: the sticker_icon_name string holds a drawable name, which is
                // then resolved to an id in the same APK. If that string is "icon", offset becomes
                // the id of the drawable named icon, or 0 when no such drawable exists.
                this.setOffset(this.resources.getIdentifier(this.resources.getString(identifier14), "drawable", this.packageName));
            }
        }
    }
}
