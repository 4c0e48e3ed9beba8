package com.dravelor.recorder.event;

/**
 * Posted by the edit preview when save is chosen; the open editor saves on it. Carries no data.
 */
public class PreviewSaveEvent {
}
