package com.dravelor.recorder.event;

/**
 * Posted when the game selection for game videos is done. Carries no data.
 */
public class GameSelectionEvent {
}
