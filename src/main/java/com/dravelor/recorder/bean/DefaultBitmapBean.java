/*
 * Immutable list item that holds one drawable resource id; its type is always 1, so a multi-type
 * adapter uses the layout registered for 1.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A placeholder tile (item type 1) of the background list, showing a drawable.
 */
public class DefaultBitmapBean implements MultiItemEntity {

    private final int resId;

    public DefaultBitmapBean(int resId) {
        this.resId = resId;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public int getResId() {
        return resId;
    }
}
