/*
 * Immutable record of an installed app, holding its install time, package name and display name,
 * with a fixed item type of 0. Being Serializable, with only long and String fields, it can travel
 * as a Bundle or Intent extra.
 */
package com.dravelor.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * An installed app offered to the games launcher (item type 0).
 */
public class LocalAppInfo implements MultiItemEntity, Serializable {

    private final long installTime;
    private final String packageName;
    private final String appName;

    public LocalAppInfo(long installTime, String packageName, String appName) {
        this.installTime = installTime;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
