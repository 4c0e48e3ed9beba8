/*
 * Mutable list entry for one folder, holding its name, path and video count. It also has a
 * settable view type that getItemType reports, so a multi-type adapter can pick a layout.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FolderInfoBean implements MultiItemEntity {
    private String mFolderName;
    private String mFolderPath;
    private int mVideoNum;
    /**
     * Stays at type 0 until setItemType is called, and the value is only stored and returned,
     * never checked.
     */
    private int mItemType = 0;

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    public int getVideoNum() {
        return mVideoNum;
    }

    public void setVideoNum(int videoNum) {
        mVideoNum = videoNum;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public void setFolderPath(String folderPath) {
        mFolderPath = folderPath;
    }
}
