/*
 * Holds the editing data for one media item as plain mutable fields: its source (a Uri, a path and
 * an id), its total duration, a start/end pair and a clip start/end pair, its width, height and
 * rotation, and two rate values. Every accessor reads or writes one field directly, with no checks
 * or derived values, so any mix of values may be stored.
 */
package com.dravelor.recorder.video.videotrimmer.bean;

import android.net.Uri;

import java.io.Serializable;

public class MediaEditInfo implements Serializable{

    private Uri uri;

    private String path;

    private String id;

    // 文件总时长
    private long duration;

    // 开始时间
    private long start;
    /**
     * Paired with start; nothing here keeps start no later than end, or either one within
     * duration.
     */
    private long end;

    // 裁切开始时间
    private long clipStart;
    // 裁切结束时间
    private long clipEnd;

    // 视频的宽度
    private int width;
    // 视频的高度
    private int height;

    /**
     * A float stored as given, with no range or unit applied.
     */
    private float rotation;


    /**
     * bitRate is an int and oriRate a float; each is stored without conversion, and neither is
     * derived from the other.
     */
    private int bitRate;

    private float oriRate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getClipStart() {
        return clipStart;
    }

    public void setClipStart(long clipStart) {
        this.clipStart = clipStart;
    }

    public long getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(long clipEnd) {
        this.clipEnd = clipEnd;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getOriRate() {
        return oriRate;
    }

    public void setOriRate(float oriRate) {
        this.oriRate = oriRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }
}
