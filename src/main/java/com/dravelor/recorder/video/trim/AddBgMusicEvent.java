/*
 * Empty marker event; posting it on the EventBus makes TrimVideoActivity run its save flow.
 */
package com.dravelor.recorder.video.trim;

public class AddBgMusicEvent {
}
