package com.dravelor.recorder.event;

/**
 * Posted by the magic GIF guide when its step selects the first item. Carries no data.
 */
public class GuidanceStepEvent {
}
