/*
 * Holds one picture-in-picture entry as a Serializable mutable record with id, name, int codes for
 * type, unlock state, color and status, list position, and store and download fields. Named int
 * constants are declared next to the fields, but the class itself never checks values against
 * them. Two constructors differ only in whether id is set, and a third leaves every field at its
 * default.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import java.io.Serializable;

public class PipBean implements Serializable {
    /**
     * Only names for int values; setUnLock, setType and setStatus accept any int.
     */
    public static final int LOCK = 0;
    public static final int UNLOCK = 1;
    public static final int TYPE_BUILDIN = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int STATUS_USE = 1;
    public static final int STATUS_UNUSE = 2;

    /**
     * Null until assigned, as the constructor without id leaves it.
     */
    private Long id;
    private String name;
    private int type;
    /**
     * An int with no default set, so the no-argument constructor leaves it at 0, the value of
     * LOCK.
     */
    private int unLock;
    private int color;
    /**
     * Under the no-argument constructor this stays 0, which equals neither STATUS_USE nor
     * STATUS_UNUSE.
     */
    private int status;
    private int localIndex;
    private String imageUrl;
    private String packageName;
    private String idInStore;
    private String downloadUrl;
    private String size;
    private String category;
    private String typeInStore;
    private String apkUri;


    /**
     * Same as the full constructor except that id is left null.
     */
    public PipBean(String name, int type, int unLock, int color, int status, int localIndex, String imageUrl,
                   String packageName, String idInStore, String downloadUrl, String size, String category, String typeInStore, String apkUri) {
        this.name = name;
        this.type = type;
        this.unLock = unLock;
        this.color = color;
        this.status = status;
        this.localIndex = localIndex;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.idInStore = idInStore;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.category = category;
        this.typeInStore = typeInStore;
        this.apkUri = apkUri;
    }

    /**
     * Sets all 15 fields, in declaration order.
     */
    public PipBean(Long id, String name, int type, int unLock, int color, int status, int localIndex, String imageUrl,
                   String packageName, String idInStore, String downloadUrl, String size, String category, String typeInStore, String apkUri) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.unLock = unLock;
        this.color = color;
        this.status = status;
        this.localIndex = localIndex;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.idInStore = idInStore;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.category = category;
        this.typeInStore = typeInStore;
        this.apkUri = apkUri;
    }

    /**
     * Leaves strings and id null and every int at 0, so type matches none of the TYPE constants.
     */
    public PipBean() {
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

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the raw int, not a boolean.
     */
    public int getUnLock() {
        return unLock;
    }

    public void setUnLock(int unLock) {
        this.unLock = unLock;
    }

    public int getColor() {
        return color;
    }

    /**
     * Stored as a plain int with no conversion.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIdInStore() {
        return idInStore;
    }

    public void setIdInStore(String idInStore) {
        this.idInStore = idInStore;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTypeInStore() {
        return typeInStore;
    }

    public void setTypeInStore(String typeInStore) {
        this.typeInStore = typeInStore;
    }

    public String getApkUri() {
        return apkUri;
    }

    public void setApkUri(String apkUri) {
        this.apkUri = apkUri;
    }
}
