package com.dravelor.recorder.event;

/**
 * Asks the floating tools screen to close. Carries no data.
 */
public class FinishToolsEvent {
}
