package com.dravelor.recorder.event;

/**
 * Posted when the frequency/VIP configuration has been updated. Carries no data.
 */
public class ConfigUpdateEvent {
}
