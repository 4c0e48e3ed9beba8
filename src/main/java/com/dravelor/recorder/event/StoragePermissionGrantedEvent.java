package com.dravelor.recorder.event;

/**
 * Posted after the storage permission was granted, so pages load their media. Carries no data.
 */
public class StoragePermissionGrantedEvent {
}
