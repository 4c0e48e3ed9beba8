package com.dravelor.recorder.video.music;

import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void listLoadsATrackDownloadsAndGoesBackToTheCaller() throws Exception {
        // The track is 50000 bytes, with nonzero marker bytes at the first and last index, so a
        // truncated or shifted copy fails assertArrayEquals below.
        byte[] track = new byte[50000];
        track[0] = 'I';
        track[49999] = 'Z';
        server.put("tracks/sunny.mp3", track);
        // The url must name the path registered just above, since the click downloads from exactly
        // that url.
        server.put("onlineservice/onlinemusic", ("{\"success\":true,\"data\":[{\"name\":\"Sunny\",\"author\":\"Ann\",\"size\":\"49 KB\","
                + "\"path\":\"p\",\"url\":\"http://127.0.0.1:8089/tracks/sunny.mp3\",\"label\":\"Happy\"}]}").getBytes("UTF-8"));

        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView_online_music);
        final AdapterListeners adapter = (AdapterListeners) list.getAdapter();
        // The list loads off the main thread, so the test polls until the single entry from the
        // JSON is in the adapter.
        StandInServerRule.await(() -> adapter.getData().size() == 1);

        // The target path is derived from the url before the click, so the test can compare the
        // written file afterwards.
        final File file = new File(FileUtils.getOnlineMusicPath("http://127.0.0.1:8089/tracks/sunny.mp3"));
        row(list).performClick();
        // The download is asynchronous, so the test waits until FileUtils finds a file under the
        // track's name "Sunny".
        StandInServerRule.await(() -> FileUtils.onlineMusicExists("Sunny"));
        assertArrayEquals(track, Files.readAllBytes(file.toPath()));

        // Clicking mtc_view inside the row picks the track; the activity returns a MusicBean with
        // the local file path and finishes.
        row(list).findViewById(R.id.mtc_view).performClick();
        MusicBean picked = (MusicBean) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_SELECT_ITEM_INFO");
        assertEquals(file.getPath(), picked.getPath());
        assertEquals("Sunny", picked.getName());
        assertTrue(activity.isFinishing());
    }

    /** Rules: a track the server fails is reported and dropped from the queue, and the next queued one downloads. */
    @Test
    public void aFailedDownloadIsReportedAndTheNextQueuedTrackStillDownloads() throws Exception {
        // Only sunny.mp3 is registered, so the request for gone.mp3 fails on the server.
        server.put("tracks/sunny.mp3", new byte[1000]);
        server.put("onlineservice/onlinemusic", ("{\"success\":true,\"data\":[{\"name\":\"Gone\",\"path\":\"g\",\"url\":"
                + "\"http://127.0.0.1:8089/tracks/gone.mp3\",\"label\":\"Sad\"},{\"name\":\"Sunny\",\"path\":\"p\","
                + "\"url\":\"http://127.0.0.1:8089/tracks/sunny.mp3\",\"label\":\"Happy\"}]}").getBytes("UTF-8"));
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView_online_music);
        StandInServerRule.await(() -> ((AdapterListeners) list.getAdapter()).getData().size() == 2);

        // Both clicks queue downloads, with Gone first, so Sunny only arrives if the failure does
        // not stall the queue.
        row(list, 0).performClick();
        row(list, 1).performClick();
        StandInServerRule.await(() -> FileUtils.onlineMusicExists("Sunny"));
        assertEquals("Music download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(FileUtils.onlineMusicExists("Gone"));
        // No partial file may be left at the failed track's path.
        assertFalse(new File(FileUtils.getOnlineMusicPath("http://127.0.0.1:8089/tracks/gone.mp3")).exists());
    }

    private static android.view.View row(RecyclerView list) {
        return row(list, 0);
    }

    /**
     * The helper scrolls to the position, then measures and lays out the list at 1080x1920, so
     * RecyclerView binds a holder. Without a layout pass, findViewHolderForAdapterPosition finds
     * nothing.
     */
    private static android.view.View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


}
