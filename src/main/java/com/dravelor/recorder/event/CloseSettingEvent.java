package com.dravelor.recorder.event;

/**
 * Asks the settings page to close its open setting dialog. Carries no data.
 */
public class CloseSettingEvent {
}
