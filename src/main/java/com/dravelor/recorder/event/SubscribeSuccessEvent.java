/*
 * Holds the purchase type set at construction; it has no getter, so it cannot be read from
 * outside.
 */
package com.dravelor.recorder.event;

/**
 * Posted after a subscription was bought, so screens redraw in the subscribed state.
 */
public class SubscribeSuccessEvent {

    private int type;

    public SubscribeSuccessEvent(int type) {
        this.type = type;
    }
}
