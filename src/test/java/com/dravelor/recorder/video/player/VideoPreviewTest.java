/*
 * Robolectric tests of the video preview screens: VideoPreviewActivity plays a generated recording
 * and pauses and resumes with the pause button and the activity lifecycle, both previews build no
 * player when left before their delayed setup runs, VideoEditPreviewActivity maps its seek bar
 * onto a trimmed or cut source, and an audio-only file closes the edit preview with a toast.
 * ShadowMediaPlayer's create listener gathers every MediaPlayer made, so the test can check the
 * one actually playing. The player view is the first child of fl_parent, and its renderer is
 * started by hand before playback is checked.
 */
package com.dravelor.recorder.video.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.TestMedia;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    @After
    public void reset() {
        // Clears TestMedia state after each test so generated media and flags do not carry over.
        TestMedia.reset();
    }

    @Test
    public void recordingPlaysThroughTheExoPlayerStandInAndPauseResumes() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the screen creates is added here, including any it later releases.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        ActivityController<VideoPreviewActivity> c = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("extra_video_path", video.getAbsolutePath())).setup();
        VideoPreviewActivity screen = c.get();
        // 600 ms of looper time lets the delayed player setup run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        VideoPreviewPlayer player = (VideoPreviewPlayer) ((ViewGroup) screen.findViewById(R.id.fl_parent)).getChildAt(0);
        MediaPlayer media = null;
        for (MediaPlayer p : players) {
            // Keeps the last player not in the END state, skipping any that were already released.
            if (shadowOf(p).getState() != ShadowMediaPlayer.State.END) media = p;
        }
        // The GL thread brings up the preview surface; Robolectric has none, so the test does it.
        player.gpuImage.getRenderer().onSurfaceCreated(null, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, screen.findViewById(R.id.edit_video_loading).getVisibility());
        assertTrue(player.isPlaying());
        // Both the player view and the MediaPlayer behind it report playing.
        assertTrue(media.isPlaying());

        View pause = player.findViewById(R.id.media_controller_pause);
        pause.performClick();
        // Each click toggles playback: the first pauses, the second resumes.
        ShadowLooper.idleMainLooper();
        assertFalse(media.isPlaying());
        pause.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(media.isPlaying());

        // Delete, cancelled: playback goes on, and leaving the screen later pauses it again.
        player.findViewById(R.id.btn_delete).performClick();
        // onPause then onResume brings playback back after the cancelled delete.
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(media.isPlaying());
        c.pause();
        // A pause alone now stops playback, so the resume above did not leave it in a state the
        // lifecycle ignores.
        assertFalse(media.isPlaying());
    }

    /** A preview left before its delayed player setup runs builds no player. */
    @Test
    public void aPreviewLeftBeforeItsPlayerIsBuiltBuildsNone() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        // EXTRA_TYPE 1 is what VideoEditPreviewActivity is started with in the other tests as
        // well.
        Intent intent = new Intent().putExtra("extra_video_path", video.getAbsolutePath()).putExtra("EXTRA_TYPE", 1);
        // The whole lifecycle runs to destroy before the looper is idled, so the delayed setup
        // comes due only after the screen is gone.
        Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().pause().stop().destroy().get();
        Activity editPreview = Robolectric.buildActivity(VideoEditPreviewActivity.class, intent).setup().pause().stop().destroy().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // No child in fl_parent means no player view was added.
        assertEquals(0, ((ViewGroup) preview.findViewById(R.id.fl_parent)).getChildCount());
        assertEquals(0, ((ViewGroup) editPreview.findViewById(R.id.fl_parent)).getChildCount());
    }

    /** The edit preview's bar covers the trimmed or cut clip; a bar position seeks the source past the cut. */
    @Test
    public void editPreviewBarMapsOntoTheTrimmedAndTheCutSource() throws Exception {
        // The same length as the other videos, but 240 wide and 320 tall.
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 240, 320, null);
        VideoEditPlayerInfo trim = new VideoEditPlayerInfo();
        trim.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        trim.trimInfo.startTime = 1000;
        trim.trimInfo.endTime = 2500;
        // Trimmed to 1000–2500, the bar runs 2500 - 1000 = 1500 long, and bar 500 seeks the source
        // to 1000 + 500 = 1500.
        assertSeek(video, trim, 1500, 500, 1500);
        VideoEditPlayerInfo cut = new VideoEditPlayerInfo();
        cut.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
        cut.removeMidInfo.start = 1000;
        cut.removeMidInfo.end = 2000;
        // Cutting 1000–2000 from a 3000-long source leaves a 2000-long bar; bar 800 lies before
        // the cut, so it seeks straight to 800.
        assertSeek(video, cut, 2000, 800, 800);
        // Bar 1500 lies past the cut start at 1000, so the 1000 cut out is added: 1500 + 1000 =
        // 2500.
        assertSeek(video, cut, 2000, 1500, 2500);
    }

    /** A file with no picture, such as a song, closes the edit preview with a message. */
    @Test
    public void anAudioOnlyFileClosesTheEditPreview() throws Exception {
        File song = TestMedia.music(new File(RecordPaths.getOriginPath(), "song.mp4"), 3000, TestMedia.pcm(100, 1));
        VideoEditPreviewActivity screen = Robolectric.buildActivity(VideoEditPreviewActivity.class, new Intent()
                .putExtra("extra_video_path", song.getAbsolutePath()).putExtra("EXTRA_TYPE", 1)).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.failed_to_load_video), ShadowToast.getTextOfLatestToast());
    }

    /**
     * barMax is the expected seek-bar maximum, bar the position sought, and source the expected
     * position of the first MediaPlayer after the seek.
     */
    private static void assertSeek(File video, VideoEditPlayerInfo info, int barMax, int bar, int source) {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        // The edit info is set statically before the build, so the new activity picks it up when
        // it sets up.
        VideoEditPreviewActivity.setPendingEditInfo(info);
        VideoEditPreviewActivity screen = Robolectric.buildActivity(VideoEditPreviewActivity.class, new Intent()
                .putExtra("extra_video_path", video.getAbsolutePath()).putExtra("EXTRA_TYPE", 1)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        VideoEditPreviewPlayer player = (VideoEditPreviewPlayer) ((ViewGroup) screen.findViewById(R.id.fl_parent)).getChildAt(0);
        player.gpuImage.getRenderer().onSurfaceCreated(null, null);
        // The player exists after 100 ms; the renderer then starts and 300 ms more let playback
        // prepare before the bar is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(barMax, ((SeekBar) player.findViewById(R.id.media_controller_progress)).getMax());
        player.seekTo(bar);
        ShadowLooper.idleMainLooper();
        // The first player created is the one whose position the seek sets.
        assertEquals(source, players.get(0).getCurrentPosition());
    }
}
