package com.dravelor.recorder.event;

/**
 * Posted when the folder list enters manage mode. Carries no data.
 */
public class ManageModeEvent {
}
