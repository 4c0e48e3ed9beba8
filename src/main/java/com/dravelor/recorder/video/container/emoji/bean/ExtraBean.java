/*
 * Holds one row of EXTRA_BEAN. create() builds a new, unsaved object from all non-key fields, and
 * ExtraBeanDao reads and writes every field through the getters and setters. The id stays null
 * until the DAO inserts the row and writes back the row id SQLite assigned.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

/**
 * A downloaded emoji (sticker) package: its store name and package, the local package file, and
 * the purchase and version data from the store.
 */
public class ExtraBean implements Serializable {

    /**
     * Null for objects built by create(). ExtraBeanDao.updateKeyAfterInsert sets it after an
     * insert, and the DAO treats the object as having a key only from then on.
     */
    private Long id;
    private String name;
    private String packageName;
    /**
     * The primitive int and boolean fields are stored in NOT NULL columns and default to 0 or
     * false when unset.
     */
    private int status;
    private int localIndex;
    private boolean buy;
    private int versionCode;
    private int type;
    private String localPath;
    private boolean downloadOnGP;

    /**
     * Sets every field except id, so an insert through ExtraBeanDao gives the result a new row.
     * Several parameters share the int type, so swapping two of them still compiles but stores the
     * wrong values.
     */
    public static ExtraBean create(String name, String packageName, int status, int localIndex,
                                   boolean buy, int versionCode, int type, String localPath,
                                   boolean downloadOnGP) {
        ExtraBean bean = new ExtraBean();
        bean.name = name;
        bean.packageName = packageName;
        bean.status = status;
        bean.localIndex = localIndex;
        bean.buy = buy;
        bean.versionCode = versionCode;
        bean.type = type;
        bean.localPath = localPath;
        bean.downloadOnGP = downloadOnGP;
        return bean;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public boolean isBuy() {
        return buy;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isDownloadOnGP() {
        return downloadOnGP;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }
}
