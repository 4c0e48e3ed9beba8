/*
 * Holds a path, a display title and a selected flag that starts false. The one-argument
 * constructor uses the path as the title, and the no-argument constructor leaves both null.
 */
package com.dravelor.recorder.ui.gallery;

public class SelectableItem {
    private String path;
    private boolean selected = false;
    private String title;

    public SelectableItem() {
    }

    public SelectableItem(String path) {
        this.path = path;
        this.title = path;
    }

    public SelectableItem(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
