package com.dravelor.recorder.event;

/**
 * Asks the watermark screen to refresh. Carries no data.
 */
public class RefreshEvent {
}
