/*
 * Grid row whose type comes from filePath alone; check is the only mutable field and holds the
 * row's selection state.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the screenshot grid: a screenshot (type 0, with a file path) or a date header
 * (type 1, with only the date text).
 */
public class ScreenShotsInfo implements MultiItemEntity {

    private final String filePath;
    private final String fileTime;
    private boolean check;

    public ScreenShotsInfo(String filePath, String fileTime) {
        this.filePath = filePath;
        this.fileTime = fileTime;
    }

    @Override
    public int getItemType() {
        // For example, new ScreenShotsInfo(null, dateText) is type 1, while an empty-string path
        // still counts as type 0.
        return filePath == null ? 1 : 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileTime() {
        return fileTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
