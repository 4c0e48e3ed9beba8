/*
 * Mutable watermark style option that combines a resource id, a style name, a Typeface and a
 * chosen flag. All of them are set at construction and can be changed later, and it always reports
 * view type 0.
 */
package com.dravelor.recorder.bean;

import android.graphics.Typeface;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class WatermarkStyleBean implements MultiItemEntity {

    private int mResId;
    private String mStyleName;
    private Typeface mTypeface;
    /**
     * Selection flag only, since nothing here keeps just one style chosen, so callers that set it
     * must clear the others themselves.
     */
    private boolean mIsChoose;

    public WatermarkStyleBean(int resId, String styleName, Typeface typeface,
                              boolean isChoose) {
        mResId = resId;
        mStyleName = styleName;
        mTypeface = typeface;
        mIsChoose = isChoose;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    public String getStyleName() {
        return mStyleName;
    }

    public void setStyleName(String styleName) {
        mStyleName = styleName;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public boolean getIsChoose() {
        return mIsChoose;
    }

    public void setIsChoose(boolean isChoose) {
        mIsChoose = isChoose;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
