package com.dravelor.recorder.event;

/**
 * Asks the record page to reload its folders and video list. Carries no data.
 */
public class RefreshVideoInfosEvent {
}
