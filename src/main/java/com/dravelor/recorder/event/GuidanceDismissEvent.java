package com.dravelor.recorder.event;

/**
 * Posted when the guidance dialog is dismissed; the scene notification screen closes on it. Carries no data.
 */
public class GuidanceDismissEvent {
}
