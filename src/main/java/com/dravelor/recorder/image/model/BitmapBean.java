/*
 * Carries an editor image between Android components as a Parcelable; CREATOR rebuilds it by
 * reading the fields back in the order writeToParcel wrote them.
 */
package com.dravelor.recorder.image.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image opened for editing: where it is, how far it is turned (degrees, clockwise) and its
 * kind. type 4 marks a file the editor cannot open.
 */
public class BitmapBean implements Parcelable {
    public static final int TYPE_UNSUPPORTED = 4;

    public Uri uri;
    public String path;
    public int degree;
    public int type;

    public BitmapBean() {
    }

    /**
     * Reads uri, path, degree and type in exactly the order writeToParcel writes them; changing
     * the order on one side only would misread every field after the change.
     */
    protected BitmapBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        degree = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeInt(degree);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };
}
