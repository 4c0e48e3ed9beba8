package com.dravelor.recorder.event;

/**
 * Posted when the watermark on/off state changed. Carries no data.
 */
public class WatermarkChangedEvent {
}
