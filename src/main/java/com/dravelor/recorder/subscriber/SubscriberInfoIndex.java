package com.dravelor.recorder.subscriber;

public interface SubscriberInfoIndex {
    /**
     * Maps a subscriber class to its SubscriberInfo.
     */
    SubscriberInfo getSubscriberInfo(Class<?> cls);
}
