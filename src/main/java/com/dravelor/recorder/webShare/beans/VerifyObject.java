/*
 * Serializable plain holder for five int values, each with a getter and setter named after the
 * field including its underscores; nothing checks or derives any value, and fields never set stay
 * 0.
 */
package com.dravelor.recorder.webShare.beans;

import java.io.Serializable;

public class VerifyObject implements Serializable {
    private int code;
    private int allow_upload;
    private int verify_code;
    private int storage_free;
    private int storage_all;

    public int getAllow_upload() {
        return allow_upload;
    }

    public void setAllow_upload(int allow_upload) {
        this.allow_upload = allow_upload;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStorage_all() {
        return storage_all;
    }

    public void setStorage_all(int storage_all) {
        this.storage_all = storage_all;
    }

    public int getStorage_free() {
        return storage_free;
    }

    public void setStorage_free(int storage_free) {
        this.storage_free = storage_free;
    }

    public int getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(int verify_code) {
        this.verify_code = verify_code;
    }
}
