/*
 * Robolectric tests of the editing rules: trimming through VideoProcessor, speed ranges remapping
 * time and thinning audio, crop rectangles mapped under rotation, and a merge that fails. The
 * FakeMedia shadows stand in for the extractor, muxer, codecs, EGL and SurfaceTexture. That makes
 * every "video" a text file that the tests write with FakeMedia.clip and read back with
 * FakeMedia.track. Several tests leave values in static singletons, and reset clears them after
 * each test so the next one starts empty.
 */
package com.dravelor.recorder.encode;

import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.SpeedBean;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.video.MergeVideoActivity;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.crop.CropView;
import com.dravelor.recorder.video.speed.SpeedManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMedia.Extractor.class, FakeMedia.Muxer.class, FakeMedia.Codec.class,
        FakeMedia.Egl.class, FakeMedia.EglExt.class, FakeMedia.Texture.class})
public class EditRulesTest {

    @After
    public void reset() {
        // The crop test sets sLastY to 0, 90, 180 or 270, the speed test fills the SpeedManager
        // singleton and the hub test stores edit info; all three outlive a test unless cleared
        // here.
        FloatBallManager.sLastY = 0;
        SpeedManager.getInstance().clear();
        EditInfoHolder.clearEditInfo();
    }

    @Test
    public void removingFromEitherEndKeepsTheOtherPart() throws Exception {
        // This must run before VideoProcessor creates its codecs. It registers the passthrough
        // "video/avc" decoder and empties the surface maps left by earlier runs.
        FakeMedia.Codec.install();
        String input = file("in.mp4");
        // This writes 40 video frames at 0, 0.1 … 3.9 s, with a sync frame each whole second, and
        // 100 audio samples 40 ms apart.
        FakeMedia.clip(input, 4000, true);
        FakeMedia.Track head = process(input, 0, 1000);
        // Only the video track is checked. After removing 0–1 s it holds 29 frames with the last
        // stamped 2.9 s; after removing 3–4 s it holds 30 frames with the last stamped 3.0 s.
        assertEquals(29, head.times().size());
        assertEquals(2900000L, (long) head.times().get(28));
        FakeMedia.Track tail = process(input, 3000, 4000);
        assertEquals(30, tail.times().size());
        assertEquals(3000000L, (long) tail.times().get(29));
    }

    // Runs one VideoProcessor job and waits for its completion callback by polling: at most 400 ×
    // 25 ms, about 10 s. onFailure does nothing, so a failed job only ends the wait at that limit.
    // It then returns the output's video track, or null if none was written.
    private FakeMedia.Track process(String input, long startMs, long endMs) throws Exception {
        String out = file("out" + startMs + ".mp4");
        // A one-element array gives the anonymous listener a flag it can set while the local
        // variable stays final.
        final boolean[] done = new boolean[1];
        new VideoProcessor(new File(input), new File(out), 0, startMs, endMs, 2, new VideoProcessor.ResultListener() {
            @Override
            public void onComplete(File file) {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        }).start();
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(25);
        }
        // The fake muxer writes this file only in its stop(), so the track is complete once the
        // job has reported completion.
        return FakeMedia.track(out, "video/");
    }

    @Test
    public void theHubSortsSpeedRangesBeforeTheyRemapTime() throws Exception {
        String input = file("in.mp4");
        FakeMedia.clip(input, 6000, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("extra_video_path", input);
        ActivityController<VideoEditActivity> hub = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
        // The ranges are given out of time order, 3–4 s before 0–1 s. The remapped times asserted
        // below only come out if the ranges are applied in start order.
        info.speedInfo.speeds = new ArrayList<>(Arrays.asList(
                new SpeedBean(2, 3000, 4000, 2f), new SpeedBean(1, 0, 1000, 0.5f)));
        EditInfoHolder.setEditInfo(info);
        // The event is posted while the activity is set up and resumed. The assertions depend on
        // the activity having put the held speed info into SpeedManager at that point.
        EventBus.getDefault().post(EditDoneEvent2.speedDone());
        // The activity is torn down first; the mapping is read afterwards from the SpeedManager
        // singleton, which keeps its ranges.
        hub.pause().stop().destroy();
        SpeedManager speeds = SpeedManager.getInstance();
        // 0..1 s at half speed lasts 2 s, 1..3 s stays, 3..4 s at double speed lasts 0.5 s
        assertEquals(1000000, speeds.convertToEditedTime(500000));
        assertEquals(3000000, speeds.convertToEditedTime(2000000));
        // 3.5 s is 2 s for 0–1 s at half speed, plus 2 s for 1–3 s, plus 0.5 s at double speed
        // taking 0.25 s, giving 4.25 s.
        assertEquals(4250000, speeds.convertToEditedTime(3500000));
        // 5 s: the first 4 s become 4.5 s, and the unchanged 4–5 s adds 1 s, giving 5.5 s.
        assertEquals(5500000, speeds.convertToEditedTime(5000000));
    }

    /** A fast range keeps about 1 / speed of the audio samples: of 100, 50 at 2x and at the dialog's 2.008x, 67 at 1.5x. */
    @Test
    public void fastRangesKeepOneInSpeedOfTheAudioSamples() {
        float[] speeds = {2f, 2.008f, 1.5f};
        int[] kept = {50, 50, 67};
        for (int k = 0; k < speeds.length; k++) {
            SpeedManager.getInstance().setSpeedList(Collections.singletonList(new SpeedBean(1, 0, 4000, speeds[k])));
            int written = 0;
            // One step for each audio sample time of a 4 s clip, 0 to 3.96 s in 40 ms steps, 100
            // in all. Summing skipCount counts how many samples the speed range lets through.
            for (long t = 0; t < 4000000; t += 40000) {
                written += SpeedManager.getInstance().getSpeedAt(t).skipCount;
            }
            assertEquals("at " + speeds[k], kept[k], written);
        }
    }

    /**
     * A top-left corner drag to (50, 25) on a 200 x 100 frame, reported in the unrotated video's
     * 0..1 units for each user rotation, and shown again where it was drawn.
     */
    @Test
    public void cropRectangleMapsToTheVideoAtEachRotationAndBack() {
        // Each row is left, top, right, bottom in the unrotated video's 0..1 units for rotations
        // 0, 90, 180 and 270. At 0 the corner moved to (50, 25) on 200 × 100 gives 50/200 = 0.25
        // and 25/100 = 0.25, with the right and bottom edges left at 1.
        float[][] expected = {{0.25f, 0.25f, 1, 1}, {0.25f, 0, 1, 0.75f}, {0, 0, 0.75f, 0.75f}, {0, 0.25f, 0.75f, 1}};
        for (int quarter = 0; quarter < 4; quarter++) {
            // The rotation is set in degrees before the view is built, so each pass sees its own
            // quarter turn.
            FloatBallManager.sLastY = quarter * 90;
            CropView view = new CropView(RuntimeEnvironment.getApplication());
            view.setSize(200, 100);
            final List<Float> reported = new ArrayList<>();
            view.setCropListener(new CropView.CropListener() {
                @Override
                public void onCropChanged(float lbx, float lby, float rbx, float rby,
                                          float ltx, float lty, float rtx, float rty) {
                    // Only left (ltx), top (lty), right (rtx) and bottom (lby) are kept, in that
                    // order, to match the expected rows.
                    reported.addAll(Arrays.asList(ltx, lty, rtx, lby));
                }
            });
            // A press at (5, 5) lands on the top-left corner. Moving by (50, 25) to (55, 30) puts
            // that corner at (50, 25).
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 55, 30, 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 55, 30, 0));
            // The first four values come from the first report; any later reports only append
            // after them.
            float[] rect = {reported.get(0), reported.get(1), reported.get(2), reported.get(3)};
            assertArrayEquals("at " + quarter * 90, expected[quarter], rect, 0.001f);

            // The size is set again before the rectangle goes back in. The 0..1 rectangle should
            // then map to the same pixels, (50, 25) to (200, 100), whichever rotation produced it.
            view.setSize(200, 100);
            view.setRectF(new RectF(rect[0], rect[1], rect[2], rect[3]));
            assertArrayEquals("back at " + quarter * 90, new float[]{50, 25, 200, 100}, view.getCutArr(), 0.01f);
        }
    }

    @Test
    public void mergeOfUnreadableVideosToastsTheErrorAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeVideoActivity.class)
                .putStringArrayListExtra("VIDEO_PATHS", new ArrayList<>(Collections.singletonList(file("missing.mp4"))))
                .putExtra("OUTPUT_PATH", file("merged.temp"));
        // Not destroyed: its onDestroy ends the process.
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, intent).setup().get();
        // Each pass runs 100 ms of main-looper time and sleeps 10 ms so background work can post
        // its result. The loop gives up after 200 passes if the activity never starts finishing.
        for (int i = 0; i < 200 && !merge.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(merge.getString(R.string.merge_error), ShadowToast.getTextOfLatestToast());
        assertTrue(merge.isFinishing());
    }

    // Paths sit under the app's files directory. The same name always gives the same absolute
    // path, so a test can write a clip and then pass its path on.
    private static String file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
    }
}
