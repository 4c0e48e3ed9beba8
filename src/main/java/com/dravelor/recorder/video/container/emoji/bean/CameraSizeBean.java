/*
 * Holds one capture size option as a mutable record: a nullable Long id, pixel width and height,
 * bitrate, frame rate and a display name, filled by the full constructor or by setters.
 */
package com.dravelor.recorder.video.container.emoji.bean;

public class CameraSizeBean {

    private Long id;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate;
    private String name;

    /**
     * Values are stored exactly as given; zero or negative sizes and rates are not rejected here.
     */
    public CameraSizeBean(Long id, int width, int height, int bitrate, int frameRate, String name) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.name = name;
    }

    /**
     * Leaves id and name null and every int at 0 until the setters run.
     */
    public CameraSizeBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
