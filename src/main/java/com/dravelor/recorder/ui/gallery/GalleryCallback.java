/*
 * Declares one callback, onItemChanged, which receives two int values.
 */
package com.dravelor.recorder.ui.gallery;

public interface GalleryCallback {
    public void onItemChanged(int p, int v);
}
