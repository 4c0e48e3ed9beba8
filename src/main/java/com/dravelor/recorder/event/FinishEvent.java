package com.dravelor.recorder.event;

/**
 * Asks the video preview screen to close. Carries no data.
 */
public class FinishEvent {
}
