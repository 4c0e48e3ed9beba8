package com.dravelor.recorder.event;

/**
 * Posted after a floating-window recording was deleted. Carries no data.
 */
public class RecordDeletedEvent {
}
