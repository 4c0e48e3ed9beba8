/*
 * List marker with no data, whose only method reports view type 0.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class OnDeviceBean implements MultiItemEntity {


    @Override
    public int getItemType() {
        return 0;
    }
}
