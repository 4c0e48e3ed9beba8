package com.dravelor.recorder.event;

/**
 * Posted after videos were moved between folders and the folders were rebuilt. Carries no data.
 */
public class VideoFolderChangedEvent {
}
