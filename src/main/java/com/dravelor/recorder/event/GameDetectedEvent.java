package com.dravelor.recorder.event;

/**
 * Posted when a game is detected in the foreground; the main screen closes on it. Carries no data.
 */
public class GameDetectedEvent {
}
