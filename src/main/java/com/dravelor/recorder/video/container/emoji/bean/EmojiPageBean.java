/*
 * Describes one page of an emoji picker: its id, type, name, item count, status and layout sizes,
 * plus a selection flag. The list of emojis is attached separately through setEmojiList. Sizes are
 * read back through getters, and the id is only reachable through matchesId.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;

public class EmojiPageBean {

    private int id;

    private int type;
    private String name;
    private int count;
    private int status;
    /**
     * The field initializers read dimensions from the application context while the object is
     * built. The only constructor then overwrites margin, itemSize, editItemSize, buttonSize and
     * editButtonSize with its arguments.
     */
    private int margin = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
    /**
     * Null until setEmojiList is called, so readers must handle a page with no list.
     */
    private ArrayList<EmojiBean> emojiList;
    private boolean selected;

    private int spanCount;
    private int rowCount;
    private int itemSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
    private int editItemSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
    private int buttonSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_button_size);
    private int editButtonSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_button_size);

    private int localIndex;

    public EmojiPageBean(int id, int type, String name, int count, int status, int margin, int localIndex,
                         int itemSize, int editItemSize, int buttonSize, int editButtonSize, int spanCount, int rowCount) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.count = count;
        this.status = status;
        this.margin = margin;
        this.localIndex = localIndex;
        this.itemSize = itemSize;
        this.editItemSize = editItemSize;
        this.buttonSize = buttonSize;
        this.editButtonSize = editButtonSize;
        this.spanCount = spanCount;
        this.rowCount = rowCount;
    }

    /**
     * Plain int equality; for example, a page built with id 4 matches only 4.
     */
    public boolean matchesId(int id){
        return this.id == id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public int getMargin() {
        return margin;
    }

    /**
     * Returns the stored list itself, so changes made by the reader show up on this page.
     */
    public ArrayList<EmojiBean> getEmojiList() {
        return emojiList;
    }

    /**
     * Keeps the reference passed in without copying it; passing null clears the list.
     */
    public void setEmojiList(ArrayList<EmojiBean> emojiList) {
        this.emojiList = emojiList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getItemSize() {
        return itemSize;
    }

    public int getEditItemSize() {
        return editItemSize;
    }

    public int getEditButtonSize() {
        return editButtonSize;
    }

    public int getButtonSize() {
        return buttonSize;
    }

}
