/*
 * Callback the gallery fragment uses to report a mode change and a changed item count.
 */
package com.dravelor.recorder.ui.gallery;

public interface GalleryStateListener {
    void onStateChanged(int currentMode);

    void onCountChanged(int size);
}
