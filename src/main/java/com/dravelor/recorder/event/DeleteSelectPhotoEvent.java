package com.dravelor.recorder.event;

/**
 * Asks the screenshots page to delete the selected photos. Carries no data.
 */
public class DeleteSelectPhotoEvent {
}
