package com.dravelor.recorder.event;

/**
 * Asks the record page to show the folder manager. Carries no data.
 */
public class FolderManageEvent {
}
