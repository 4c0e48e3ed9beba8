package com.dravelor.recorder.event;

/**
 * Posted when an image edit is done; the photo viewer closes on it. Carries no data.
 */
public class EditDoneEvent {
}
