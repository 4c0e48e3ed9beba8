/*
 * List row that holds a single tutorial URL string and reports view type 2, the same value
 * GameVideoHeaderHotBean reports.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TutorialBean implements MultiItemEntity {

    private String mTutorialUrl;

    public TutorialBean(String tutorialUrl) {
        mTutorialUrl = tutorialUrl;
    }

    public String getTutorialUrl() {
        return mTutorialUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        mTutorialUrl = tutorialUrl;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
