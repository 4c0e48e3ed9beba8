package com.dravelor.recorder.event;

/**
 * Asks the main screen to show the high-rating guide. Carries no data.
 */
public class HighRateGuideShowEvent {
}
