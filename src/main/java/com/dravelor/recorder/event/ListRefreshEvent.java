package com.dravelor.recorder.event;

/**
 * Posted after a file was deleted, so lists refresh and the edit success screen closes. Carries no data.
 */
public class ListRefreshEvent {
}
