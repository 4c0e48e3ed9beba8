package com.dravelor.recorder.event;

/**
 * Asks the gallery to open the merge screen. Carries no data.
 */
public class MergeStartEvent {
}
