/*
 * Describes one media file (path, size, modification time, content URI, pixel size, kind,
 * duration, list position and checked state) and carries it across components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: path, size,
 * checked, URI string, width, height, type, duration.
 */
package com.dravelor.recorder.image.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailBean implements Parcelable {
    public static final Creator<ThumbnailBean> CREATOR;
    private String path;
    private long fileSize;
    private long lastModified;
    private boolean checked;
    private Uri uri;
    private int position;
    private int width;
    private int height;
    /** 4 for a video, 1 for an image (set by ImageQuery). */
    private int type;
    /** Video length in milliseconds. */
    private long duration;

    public ThumbnailBean() {
        this.checked = false;
        this.width = 0;
        this.height = 0;
        this.position = 0;
    }

    /**
     * Reads the fields in write order; lastModified and position are not in the parcel, so they
     * stay 0 after a round trip.
     */
    public ThumbnailBean(Parcel source) {
        this.checked = false;
        this.width = 0;
        this.height = 0;
        this.position = 0;
        this.path = source.readString();
        this.fileSize = source.readLong();
        // checked travels as an int: 1 means true, and any other value means false.
        this.checked = source.readInt() == 1;
        // The URI travels in string form and is parsed back into a Uri.
        this.uri = Uri.parse(source.readString());
        this.width = source.readInt();
        this.height = source.readInt();
        this.type = source.readInt();
        this.duration = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes checked as 1 or 0 and the URI as a string; the order here sets the order the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.fileSize);
        dest.writeInt(this.checked ? 1 : 0);
        dest.writeString(this.uri.toString());
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.type);
        dest.writeLong(this.duration);
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    static {
        // Android looks up this public static CREATOR field to rebuild beans and arrays of them;
        // createFromParcel and newArray hand off to the typed helpers below.
        CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return this.createBean(source);
            }

            @Override
            public Object[] newArray(int size) {
                return this.createArray(size);
            }

            public ThumbnailBean[] createArray(int size) {
                return new ThumbnailBean[size];
            }

            public ThumbnailBean createBean(Parcel source) {
                return new ThumbnailBean(source);
            }
        };
    }
}
