package com.dravelor.recorder.event;

/**
 * Posted when a retain page closes; the subscribe pages finish on it. Carries no data.
 */
public class SubscribeClosedEvent {
}
