/*
 * Header item wrapping a page's DataBean; each getter forwards to it and returns null until
 * setData is called, or after setData(null).
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Header row (item type 0) of one game's video page.
 */
public class SingleVideoHeaderBean implements MultiItemEntity {

    private SingleVideoResultBean.DataBean data;

    @Override
    public int getItemType() {
        return 0;
    }

    public void setData(SingleVideoResultBean.DataBean data) {
        this.data = data;
    }

    public String getBanner() {
        return data != null ? data.getBanner() : null;
    }

    public String getName() {
        return data != null ? data.getName() : null;
    }

    public String getSubscriberCount() {
        return data != null ? data.getSubscriberCount() : null;
    }
}
