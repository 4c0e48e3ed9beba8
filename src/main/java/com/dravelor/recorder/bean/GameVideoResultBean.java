/*
 * Envelope of a video-list answer. If nothing writes its fields, success stays false and message
 * and data stay null.
 */
package com.dravelor.recorder.bean;

import java.util.List;

/**
 * Server answer of the game video stream.
 */
public class GameVideoResultBean {

    private boolean success;
    private String message;
    private List<GameVideoBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<GameVideoBean> getData() {
        return data;
    }
}
