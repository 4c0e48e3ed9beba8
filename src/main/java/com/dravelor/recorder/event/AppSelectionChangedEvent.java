package com.dravelor.recorder.event;

/**
 * Posted by AppSelectAdapter after the stored game selection changes; AddGamesActivity then
 * refreshes the launcher when it closes. Carries no data.
 */
public class AppSelectionChangedEvent {
}
