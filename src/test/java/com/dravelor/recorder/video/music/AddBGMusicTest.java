/*
 * Checks background music from picking to mixing. One test picks a device track through a fake
 * media provider and the music list, confirms it in the edit dialog, and saves (first blocked by
 * the VIP gate, then paid). It then mixes the track under the video with AudioTrimmer and checks
 * that the music loops. The other test mixes an unlooped clip over a set range and reads
 * individual samples with TestMedia.audioOf. The export helper ties each item to the same video
 * and output file.
 */
package com.dravelor.recorder.video.music;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.TestMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddBGMusicTest {

    /**
     * The paths are taken again for every test instance, so each test writes to whatever folders
     * RecordPaths gives at that time.
     */
    private final File video = new File(RecordPaths.getOriginPath(), "v.mp4");
    private final File out = new File(RecordPaths.getTempDir(), "music");

    @After
    public void reset() {
        TestMedia.reset();
    }

    /** Hub path: pick a device track, confirm the dialog, save; then the saver's music stage writes the file. */
    @Test
    public void deviceTrackPickedSavedAndLoopedUnderTheVideo() throws Exception {
        // The video's own sound is silent (value 0), so any non-zero sample in the output comes
        // from the music.
        TestMedia.video(video, 3000, 320, 240, TestMedia.pcm(3000, 0));
        final File music = TestMedia.music(new File(RecordPaths.getOriginPath(), "tune.mp3"), 2000, TestMedia.pcm(2000, 100));
        // Answers every query on the "media" authority with one row describing the 2000 ms track.
        // The row's seven values assume the app's projection has seven columns in this order.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{1, "tune.mp3", music.getAbsolutePath(), "", "me", 2000, 1});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        AddBGMusicActivity editor = Robolectric.buildActivity(AddBGMusicActivity.class,
                new Intent().putExtra("extra_video_path", video.getAbsolutePath())).setup().get();
        editor.findViewById(R.id.add_music_btn).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // The music list is built from the intent the editor started, so it can send its result
        // back to the editor.
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // Lays the rows out so that row 0 has a view holder whose add button can be clicked.
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
        // Robolectric does not pass results between activities, so the list's result code and
        // intent are handed to the editor by hand.
        shadowOf(editor).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BgmEditDialog);
        dialog.findViewById(R.id.pos_btn).performClick();

        TestMedia.click(editor.findViewById(R.id.iv_save));
        assertTrue(shadowOf(editor).getNextStartedActivity().getComponent().getClassName().contains("Subscribe"));
        // An unpaid save leaves no edit info behind.
        assertEquals(null, EditInfoHolder.getEditInfo());
        TestMedia.paid();
        TestMedia.click(editor.findViewById(R.id.iv_save));
        assertTrue(editor.isFinishing());
        VideoEditPlayerInfo.MusicItem item = EditInfoHolder.getEditInfo().musicInfo.items.get(0);
        assertEquals(music.getAbsolutePath(), item.musicPath);

        assertTrue(export(item));
        short[] sound = TestMedia.audioOf(out);
        // The output lasts as long as the 3000 ms video: 3000 * 441 / 10 = 132300 samples.
        assertEquals(3000 * 441 / 10, sound.length);
        assertEquals(100, sound[44100 / 2]);
        // Sample 110250 is at 2.5 s, past the end of the 2000 ms track, and still holds the
        // music's 100, so the music looped.
        assertEquals(100, sound[44100 * 5 / 2]);
    }

    /** A clip that does not loop ends with its length; inside the range the video sound follows its volume. */
    @Test
    public void rangeVolumesAndUnloopedEnd() throws Exception {
        TestMedia.video(video, 3000, 320, 240, TestMedia.pcm(3000, 1000));
        File music = TestMedia.music(new File(RecordPaths.getOriginPath(), "tune.mp3"), 2000, TestMedia.pcm(2000, 100));
        VideoEditPlayerInfo.MusicItem item = new VideoEditPlayerInfo.MusicItem();
        item.musicPath = music.getAbsolutePath();
        item.musicEndTime = 1000;
        item.positionLeft = 1000;
        item.positionRight = 2500;
        item.musicVolume = 1f;
        item.volumeFactor = 0.25f;
        assertTrue(export(item));
        short[] sound = TestMedia.audioOf(out);
        // Index 441 * N is the sample at N/100 seconds, so this one is at 0.5 s, before the range
        // starts at 1000 ms, and holds the video's 1000 alone.
        assertEquals(1000, sound[441 * 50]);
        // At 1.5 s, inside the 1000 to 2500 ms range, the expected sample is the video at 500 plus
        // the music at 200.
        assertEquals(500 + 200, sound[441 * 150]);
        // At 2.25 s, still inside the range but after the unlooped 1000 ms clip has ended at 2000
        // ms, only the video's 500 is expected.
        assertEquals(500, sound[441 * 225]);
        // At 2.75 s, past the 2500 ms end of the range, the video is back to its full 1000.
        assertEquals(1000, sound[441 * 275]);
    }

    private boolean export(VideoEditPlayerInfo.MusicItem item) {
        String temp = RecordPaths.getTempDir();
        // Both temporary files live in the temp folder, and the mix is written to out, which
        // audioOf then reads.
        return AudioTrimmer.exportClip(item, video.getAbsolutePath(), temp + "musicTemp1", temp + "musicTemp2", out.getAbsolutePath(), null);
    }
}
