/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.dravelor.recorder.video.subtitle;

public class SubtitleSaveEvent {
}
