/*
 * Holds one sticker entry: a drawable resource located by name in a package, a start and end time,
 * a kind code, a label, and enabled and selected flags. It travels between Android components as a
 * Parcelable. The duration fields all derive from baseDuration: setBaseDuration resets
 * percentDuration to it, and setScale and setPercent recompute from it, so the base must be set
 * before either. The protected Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Durations, scale, percent and info are not written, so a parceled
 * copy carries their defaults.
 */
package com.dravelor.recorder.video.container.module;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class EmojiBean implements Parcelable {
    public static final Creator<EmojiBean> CREATOR = new Creator<EmojiBean>() {
        public EmojiBean createFromParcel(Parcel source) {
            return new EmojiBean(source);
        }

        public EmojiBean[] newArray(int size) {
            return new EmojiBean[size];
        }
    };
    public long baseDuration;
    public long scaledDuration;
    public long percentDuration;
    public float scale = 0f;
    public float percent = 100;
    private int kind;
    private int startTime;
    private int endTime;
    private boolean enabled;
    private String label;
    private int resourceId;
    private String resourceName;
    private String resourcePackage;
    private Sticker info;
    private int selectedIndex = -1;

    public EmojiBean(Resources resources, String name, String pkg, int kind0, int st, int et, boolean defaultSelected, String label0) {
        this.resourceName = name;
        this.kind = kind0;
        // getIdentifier returns 0 when no drawable of that name exists in the package, so
        // resourceId can be 0.
        this.resourceId = resources.getIdentifier(name, "drawable", pkg);
        this.resourcePackage = pkg;
        this.startTime = st;
        this.endTime = et;
        this.enabled = defaultSelected;
        this.label = label0;
    }

    protected EmojiBean(Parcel in) {
        this.resourceId = in.readInt();
        this.resourceName = in.readString();
        this.resourcePackage = in.readString();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.enabled = in.readByte() != 0;
        this.label = in.readString();
        this.kind = in.readInt();
        this.selectedIndex = in.readInt();
    }

    /**
     * Takes an already known resource id; kind is fixed to 1, enabled starts false, and
     * resourceName holds the given path.
     */
    public EmojiBean(String pkg, int resourceId0, String path, int st, int et, String l) {
        this.resourceId = resourceId0;
        this.resourceName = path;
        this.kind = 1;
        this.resourcePackage = pkg;
        this.startTime = st;
        this.endTime = et;
        this.enabled = false;
        this.label = l;
    }

    /**
     * percentDuration is reset to the full base, as for percent 100, whatever the percent field
     * currently holds.
     */
    public void setBaseDuration(long base) {
        this.baseDuration = base;
        percentDuration = baseDuration;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourcePackage() {
        return resourcePackage;
    }

    public boolean matchesKind(int kind) {
        return this.kind == kind;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * selectedIndex starts at -1, which is the "not selected" value.
     */
    public boolean isSelected() {
        return selectedIndex != -1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resourceId);
        dest.writeString(this.resourceName);
        dest.writeString(this.resourcePackage);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.label);
        dest.writeInt(this.kind);
        dest.writeInt(this.selectedIndex);
    }

    public Sticker getInfo() {
        return info;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // The product is truncated by the cast: base 2000 with scale 1.5 gives 3000, and with
        // scale 0.3333 gives 666.
        this.scaledDuration = (long) (baseDuration * scale);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // percent runs from 0 to 100, as its default of 100 says: base 2000 with 50 gives 1000.
        this.percentDuration = (long) (baseDuration * percent / 100);
    }
}
