package com.dravelor.recorder.event;

/**
 * Posted after the in-app language changes; the main screen restarts on it. Carries no data.
 */
public class LanguageChangedEvent {
}
