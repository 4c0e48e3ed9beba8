package com.dravelor.recorder.event;

/**
 * Posted when the remove-ads item is clicked; the main screen opens the subscribe page on it. Carries no data.
 */
public class ItemClickListener {
}
