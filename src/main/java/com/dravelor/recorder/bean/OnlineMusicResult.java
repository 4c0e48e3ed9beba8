/*
 * Envelope of a music-list answer. If its fields are never written, success is false and message
 * and data are null.
 */
package com.dravelor.recorder.bean;

import java.util.List;

/**
 * Server answer of the online music list.
 */
public class OnlineMusicResult {

    private boolean success;
    private String message;
    private List<OnlineMusicDataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<OnlineMusicDataBean> getData() {
        return data;
    }
}
