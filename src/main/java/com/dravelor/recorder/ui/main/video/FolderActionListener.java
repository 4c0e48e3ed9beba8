/*
 * Callbacks the folder popups use to report folder picks, opens, renames, creations, removals,
 * deletions and video moves back to the screen that owns them.
 */
package com.dravelor.recorder.ui.main.video;

public interface FolderActionListener {
    void onFolderSelected(String folderName);

    void onFolderOpened(String folderName, int color);

    void onFolderRenamed(String newName, String oldName, int color);

    void onFolderCreated(String folderName, String oldName, String toastTips, String curFolderName, int color);

    void onFolderRemoved(String folderName);

    void onFolderMoved(String videoPath, String toFolderPath, int position);

    void onFolderDeleted(String folderName);

    void onFoldersChanged();

    /** The add-folder tap, under the name the video list gives it. */
    void onAddFolderClick();
}
