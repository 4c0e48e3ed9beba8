/*
 * Declares an empty class with no fields and no behaviour beyond Object.
 */
package com.dravelor.recorder.ui.gallery;

public class GalleryPlaceholder {
}
