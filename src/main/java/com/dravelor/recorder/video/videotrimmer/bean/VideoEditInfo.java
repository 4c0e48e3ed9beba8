/*
 * Subclass of MediaEditInfo that adds no fields or methods; all its state is inherited.
 */
package com.dravelor.recorder.video.videotrimmer.bean;

public class VideoEditInfo extends MediaEditInfo {

}
