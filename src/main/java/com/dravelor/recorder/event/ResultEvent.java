package com.dravelor.recorder.event;

/**
 * Posted when the delete dialog is confirmed in result mode. Carries no data.
 */
public class ResultEvent {
}
