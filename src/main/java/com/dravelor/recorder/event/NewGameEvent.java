package com.dravelor.recorder.event;

/**
 * Posted when a new game was found; the game videos page shows its banner. Carries no data.
 */
public class NewGameEvent {
}
