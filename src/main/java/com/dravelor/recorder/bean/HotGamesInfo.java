/*
 * Mutable model of one game entry holding a name, package, logo and installed time. All of them
 * are set through the constructor and can be changed later, and the entry always reports list view
 * type 0.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HotGamesInfo implements MultiItemEntity {

    private String mName;
    private String mPackage;
    private String mLogo;
    /**
     * Stored as given, with no unit or range check applied.
     */
    private long mInstalledTime;

    public HotGamesInfo(String name, String pkg, String logo, long time) {
        mName = name;
        mPackage = pkg;
        mLogo = logo;
        mInstalledTime = time;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String pkg) {
        mPackage = pkg;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public long getInstalledTime() {
        return mInstalledTime;
    }

    public void setInstalledTime(long time) {
        mInstalledTime = time;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
