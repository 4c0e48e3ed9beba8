/*
 * Plain mutable holder that pairs a file path with a time value kept as a string, with no list
 * view type and no logic.
 */
package com.dravelor.recorder.bean;

/**
 *  自定义对象类型
 */

public class VideoBean {

    private String filePath;
    private String fileTimeLong;


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileTimeLong() {
        return fileTimeLong;
    }

    public void setFileTimeLong(String fileTimeLong) {
        this.fileTimeLong = fileTimeLong;
    }

}
