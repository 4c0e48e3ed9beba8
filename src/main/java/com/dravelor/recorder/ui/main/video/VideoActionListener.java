/*
 * Callbacks from the video menu and rename popups to the screen that owns the video list. They
 * open the menu at a screen point, start a move or a rename, and report a finished rename. Each
 * request exists under two names, and the default showActionMenu simply forwards to
 * onVideoMenuRequested.
 */
package com.dravelor.recorder.ui.main.video;

import com.dravelor.recorder.bean.VideoInfo;

public interface VideoActionListener {
    void onVideoMenuRequested(int[] anchorLocation, String videoPath, String videoName, int position, VideoInfo videoInfo);

    default void showActionMenu(int[] anchorLocation, String videoPath, String videoName, int position, VideoInfo videoInfo) {
        onVideoMenuRequested(anchorLocation, videoPath, videoName, position, videoInfo);
    }

    void onVideoRenamed(String newName, String oldName, String videoPath, int position);

    void onVideoMove(String videoPath, VideoInfo videoInfo);

    void onVideoRename(String videoPath, String videoName, int position);

    /** The menu, move and rename requests, under the names the video list gives them. */
    void onVideoMenuClick(int[] anchorLocation, String videoPath, String videoName, int position, VideoInfo videoInfo);

    void onMoveVideo(String videoPath, VideoInfo videoInfo);

    void onRenameVideoClick(String videoPath, String videoName, int position);
}
