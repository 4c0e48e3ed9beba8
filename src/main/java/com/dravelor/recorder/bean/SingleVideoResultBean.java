/*
 * Envelope of one game's page answer: a flag, a message and a nested DataBean. The DataBean holds
 * the banner, name, subscriber count and videos. SingleVideoHeaderBean wraps this DataBean for the
 * header row, and the videos are GameVideoBean items.
 */
package com.dravelor.recorder.bean;

import java.util.List;

/**
 * Server answer of one game's video page: the game's header data and its videos.
 */
public class SingleVideoResultBean {

    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so it needs no outer instance; any of its getters may return null.
     */
    public static class DataBean {
        private String banner;
        private String name;
        private String subscriberCount;
        private List<GameVideoBean> videos;

        public String getBanner() {
            return banner;
        }

        public String getName() {
            return name;
        }

        public String getSubscriberCount() {
            return subscriberCount;
        }

        public List<GameVideoBean> getVideos() {
            return videos;
        }
    }
}
