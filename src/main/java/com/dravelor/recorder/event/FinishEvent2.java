package com.dravelor.recorder.event;

/**
 * Asks the subscribe popup to close. Carries no data.
 */
public class FinishEvent2 {
}
