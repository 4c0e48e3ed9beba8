package com.dravelor.recorder.event;

/**
 * Asks the games launcher to reload the selected games. Carries no data.
 */
public class GamesRefreshEvent {
}
