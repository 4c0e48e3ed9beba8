/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.dravelor.recorder.video.magicGif;

public class MagicGifMarker {
}
