/*
 * List row that holds an already formatted modification-time string as a label and reports view
 * type 3.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TimeLabelBean implements MultiItemEntity {

    private String formatFileModifiedTime;

    public TimeLabelBean(String formatFileModifiedTime) {
        this.formatFileModifiedTime = formatFileModifiedTime;
    }

    public String getFormatFileModifiedTime() {
        return formatFileModifiedTime;
    }

    public void setFormatFileModifiedTime(String formatFileModifiedTime) {
        this.formatFileModifiedTime = formatFileModifiedTime;
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
