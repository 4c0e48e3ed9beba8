/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.dravelor.recorder.video.music;

public class EmptyMusicHolder {
}
