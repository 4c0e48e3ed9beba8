/*
 * Holds the state that every emoji or sticker pack shares: sticker names, grid sizes in pixels,
 * paging flags, title, background color and the Resources used to resolve them. Subclasses pick a
 * load hook, call it from their constructor, and write these protected fields directly or through
 * the setters. The hooks here do nothing, and loadLayout only marks the pack initialized. A pack
 * that never loads therefore reports isLoaded and isInitialized as false.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;

public abstract class EmojiPackBase {
    /**
     * Private, so subclasses set it only through setBackgroundColor; it stays 0 until a load step
     * assigns it.
     */
    private int backgroundColor;
    protected int buttonSize;
    protected int columnCount;
    protected int defaultButtonSize;
    protected int editEmojiSize;
    protected int editEmojiWidth;
    protected boolean customGrid;
    protected int emojiDefaultSize;
    protected int emojiSize;
    protected int gridHeight;
    protected boolean initialized;
    protected int itemMargin;
    protected int itemSize;
    protected boolean loaded;
    protected boolean pagingEnabled;
    /**
     * Subclasses store a drawable resource id here: the registry icon for built-in packs, 0 for
     * installed packs, or the icon drawable for plugin packs.
     */
    protected int offset;
    protected int pageCount;
    protected String packageName;
    protected boolean selectable;
    protected String title;
    protected String[] stickerNames;
    /**
     * Stays null after the one-argument constructor until a subclass load step assigns it.
     */
    protected Resources resources;

    public EmojiPackBase(String packageName) {
        this.initialized = false;
        this.customGrid = false;
        this.pagingEnabled = false;
        this.selectable = false;
        this.packageName = packageName;
    }

    public EmojiPackBase(String packageName, Resources res) {
        this.initialized = false;
        this.customGrid = false;
        this.pagingEnabled = false;
        this.selectable = false;
        this.packageName = packageName;
        this.resources = res;
    }

    /**
     * These load hooks do nothing by default; BuiltInEmojiPack overrides loadWithSource,
     * InstalledEmojiPack loadPackage and PluginEmojiPack loadFromPath, each called from its own
     * constructor.
     */
    public void loadWithFlag(Context context, boolean force) {
    }

    public void loadFromPath(Context context, String path, boolean force) {
    }

    public void loadById(Context context, int size) {
    }

    public void loadWithSource(final Context context, final String packageName, final String title) {
    }

    public void loadPackage(final Context context) {
    }

    /**
     * PluginEmojiPack calls this first in its own loadLayout, so the initialized flag is set
     * before its resource reads and its guard lets the body run at most once.
     */
    public void loadLayout() {
        this.initialized = true;
    }

    public String[] getStickerNames() {
        return this.stickerNames;
    }

    public void setStickerNames(final String[] texts) {
        this.stickerNames = texts;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(final int columnCount) {
        this.columnCount = columnCount;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public int getItemSize() {
        return this.itemSize;
    }

    public void setItemSize(final int n) {
        this.itemSize = n;
    }

    public int getEmojiSize() {
        return this.emojiSize;
    }

    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    public int getItemMargin() {
        return this.itemMargin;
    }

    public void setItemMargin(final int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * BuiltInEmojiPack and InstalledEmojiPack never assign editEmojiWidth, so for them it stays 0.
     */
    public int getEditEmojiWidth() {
        return this.editEmojiWidth;
    }

    public void setEditEmojiWidth(final int editEmojiWidth) {
        this.editEmojiWidth = editEmojiWidth;
    }

    public int getDefaultButtonSize() {
        return this.defaultButtonSize;
    }

    public void setDefaultButtonSize(int defaultButtonSize) {
        this.defaultButtonSize = defaultButtonSize;
    }

    public int getButtonSize() {
        return this.buttonSize;
    }

    public void setButtonSize(final int buttonSize) {
        this.buttonSize = buttonSize;
    }

    public int getGridHeight() {
        return this.gridHeight;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    public int getEmojiDefaultSize() {
        return this.emojiDefaultSize;
    }

    public void setEmojiDefaultSize(final int emojiDefaultSize) {
        this.emojiDefaultSize = emojiDefaultSize;
    }

    public int getEditEmojiSize() {
        return this.editEmojiSize;
    }

    public void setEditEmojiSize(int editEmojiSize) {
        this.editEmojiSize = editEmojiSize;
    }

    public Resources getResources() {
        return this.resources;
    }

    public boolean isPagingEnabled() {
        return this.pagingEnabled;
    }

    public void setPagingEnabled(final boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public boolean isCustomGrid() {
        return this.customGrid;
    }

    public void setCustomGrid(final boolean customGrid) {
        this.customGrid = customGrid;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    /**
     * A pack is available unless it uses a custom grid without paging: customGrid false gives
     * true, and customGrid true with pagingEnabled false gives false. The three subclasses keep
     * customGrid false in both constructor and load, so they report true unless setCustomGrid is
     * called.
     */
    public boolean isAvailable() {
        boolean b;
        if (this.isCustomGrid()) {
            b = this.isPagingEnabled();
        } else {
            b = true;
        }
        return b;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setInitialized(final boolean initialized) {
        this.initialized = initialized;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * There is no setter; only the PluginEmojiPack constructor assigns selectable, and other packs
     * keep false.
     */
    public boolean isSelectable() {
        return this.selectable;
    }
}
