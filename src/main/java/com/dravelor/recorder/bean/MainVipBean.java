/*
 * List marker with no data, whose only method reports view type 4.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MainVipBean implements MultiItemEntity {


    @Override
    public int getItemType() {
        return 4;
    }
}
