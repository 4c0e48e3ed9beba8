package com.dravelor.recorder.event;

/**
 * Asks the screenshots page to run its bottom-menu action. Carries no data.
 */
public class ScreenShotsActionEvent {
}
