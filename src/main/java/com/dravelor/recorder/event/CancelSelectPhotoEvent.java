package com.dravelor.recorder.event;

/**
 * Asks the screenshots page to leave selection mode. Carries no data.
 */
public class CancelSelectPhotoEvent {
}
