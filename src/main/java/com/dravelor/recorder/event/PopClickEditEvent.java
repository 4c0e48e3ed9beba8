package com.dravelor.recorder.event;

/**
 * Asks the record page to refresh its list items after an edit from the popup. Carries no data.
 */
public class PopClickEditEvent {
}
