package com.dravelor.recorder.subscriber;

import org.greenrobot.eventbus.SubscriberMethod;

public interface SubscriberInfo {
    /**
     * Info for the superclass, letting callers walk inherited subscriber methods.
     */
    SubscriberInfo getSuperSubscriberInfo();

    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();
}
