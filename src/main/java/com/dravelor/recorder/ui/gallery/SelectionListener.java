/*
 * Callbacks for changes to checked items; the folder adapter sends onCheckedCountChanged and
 * onAllCheckedChanged.
 */
package com.dravelor.recorder.ui.gallery;

public interface SelectionListener {

    public void onItemChecked(boolean hasChecked);

    public void onItemCheckedWithCount(boolean hasChecked, int count);

    public void onAllCheckedChanged(boolean isAllChecked);

    public void onCheckedCountChanged(boolean isAllChecked, int count);
}
