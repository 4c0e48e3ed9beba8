/*
 * List marker with no data, whose only method reports view type 2.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GameVideoHeaderHotBean implements MultiItemEntity {


    @Override
    public int getItemType() {
        return 2;
    }
}
