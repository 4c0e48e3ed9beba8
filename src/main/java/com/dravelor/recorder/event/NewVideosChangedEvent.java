package com.dravelor.recorder.event;

/**
 * Posted after a recording was added to the new-videos list. Carries no data.
 */
public class NewVideosChangedEvent {
}
