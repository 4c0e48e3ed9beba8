package com.dravelor.recorder.event;

/**
 * Posted when a retain or dialog subscribe page closes. Carries no data.
 */
public class SubscribePageClosedEvent {
}
