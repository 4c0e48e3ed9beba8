/*
 * Drives each edit screen through Robolectric, with FakeMedia shadows replacing the extractor,
 * muxer, codec and EGL classes. Each test reads the written file's tracks back through FakeMedia
 * and compares sample times in microseconds. Before each test a 4 s input clip is written. open
 * builds activities with that clip as the default video and records their controllers so reset can
 * tear them down. awaitSaved polls the media scanner shadow for the output path. reset also clears
 * edit info, speed state, test purchases and the folder loader, so VIP access and edits never leak
 * between tests.
 */
package com.dravelor.recorder.encode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.video.MergeVideoActivity;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.crop.CropView;
import com.dravelor.recorder.video.crop.VideoCropActivity;
import com.dravelor.recorder.video.rotate.RotateVideoActivity;
import com.dravelor.recorder.video.speed.ChangeSpeedActivity;
import com.dravelor.recorder.video.speed.SpeedManager;
import com.dravelor.recorder.video.trim.TrimVideoActivity;
import com.dravelor.recorder.vip.VipProducts;
import com.superpro.billing.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each editing job from the screen that opens it to the file it writes, on a 4 s clip (320x240,
 * a frame every 100 ms, audio every 40 ms). Re-encoded outputs lose the first kept frame, which
 * VideoProcessor draws at stamp 0 but does not encode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMedia.Extractor.class, FakeMedia.Muxer.class, FakeMedia.Codec.class,
        FakeMedia.Egl.class, FakeMedia.EglExt.class, FakeMedia.Texture.class})
public class EditJobsTest {
    // Controllers of every activity opened through open, paused, stopped and destroyed in reset.
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String input;

    @Before
    public void clip() throws Exception {
        // The codec shadow is installed before clip writes the input, which goes through it.
        FakeMedia.Codec.install();
        input = file("in.mp4");
        FakeMedia.clip(input, 4000, true);
    }

    @After
    public void reset() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        EditInfoHolder.clearEditInfo();
        SpeedManager.getInstance().clear();
        // Dropping the test purchases and querying again removes the VIP access the trim test
        // grants.
        BillingManager.setPurchasesForTesting(null);
        BillingManager.getInstance().getBillingClient().queryPurchases();
        VideoFolderLoader.clearInstance();
        // Flushes work posted during teardown, so it does not run inside the next test.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void trimAsksUnpaidUsersToSubscribeAndKeepsOneToThreeSecondsForVip() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        info.trimInfo.startTime = 1000;
        info.trimInfo.endTime = 3000;
        EditInfoHolder.setEditInfo(info);
        // key_type 1 here and 2 in the next test pick trim and remove-middle on the same screen.
        TrimVideoActivity trim = open(TrimVideoActivity.class,
                new Intent().putExtra("key_type", 1).putExtra("extra_need_to_save_here", true));
        click(trim, R.id.iv_save);
        // Without a purchase, save opens a screen from the subscribe package and nothing reaches
        // the media scanner.
        assertTrue(shadowOf(trim).getNextStartedActivity().getComponent().getClassName().contains(".subscribe."));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        // Injects a purchase of the first product id for 2003. Querying and idling then lets
        // billing deliver it, which gives VIP access.
        BillingManager.setPurchasesForTesting(Collections.singletonList(
                new ck("{\"productId\":\"" + VipProducts.getProductIds(2003)[0] + "\",\"orderId\":\"t1\"}", "sig")));
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        click(trim, R.id.iv_save);
        String out = awaitSaved();
        // The kept span is 1000–3000 ms, rebased to 0. That is 21 frames; the first is dropped,
        // leaving 20 stamps from 100000 to 2000000. Audio every 40 ms gives 51 stamps from 0 to
        // 2000000.
        assertEquals(steps(100000, 2000000, 100000), FakeMedia.track(out, "video/").times());
        assertEquals(steps(0, 2000000, 40000), FakeMedia.track(out, "audio/").times());
    }

    @Test
    public void removeMiddleJoinsTheSecondBeforeTheCutToTheSecondAfterIt() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
        info.removeMidInfo.start = 1000;
        info.removeMidInfo.end = 3000;
        EditInfoHolder.setEditInfo(info);
        TrimVideoActivity trim = open(TrimVideoActivity.class,
                new Intent().putExtra("key_type", 2).putExtra("extra_need_to_save_here", true));
        click(trim, R.id.iv_save);
        String out = awaitSaved();
        // About 2 s of the 4 s clip remain. Video has 19 stamps from 100000 to 1900000, and audio
        // has 50 stamps from 0 to 1960000.
        assertEquals(steps(100000, 1900000, 100000), FakeMedia.track(out, "video/").times());
        assertEquals(steps(0, 1960000, 40000), FakeMedia.track(out, "audio/").times());
    }

    @Test
    public void cropDraggedOnTheCropScreenIsSavedByTheHub() throws Exception {
        VideoEditActivity hub = open(VideoEditActivity.class, new Intent());
        click(hub, R.id.ll_tool_crop);
        VideoCropActivity crop = open(VideoCropActivity.class, shadowOf(hub).getNextStartedActivity());
        CropView view = crop.getCropView();
        float y = view.getRectHeight() / 2f;
        // The drag starts at x 2 on the rect's left edge, at mid-height, and moves right by half
        // the rect's width. This narrows the crop from 320 to 160 wide while the height stays 240.
        touch(view, MotionEvent.ACTION_DOWN, 2, y);
        touch(view, MotionEvent.ACTION_MOVE, 2 + view.getRectWidth() / 2f, y);
        touch(view, MotionEvent.ACTION_UP, 2 + view.getRectWidth() / 2f, y);
        // The crop screen's save hands the crop back to the hub. The hub's save then runs the
        // pipeline.
        click(crop, R.id.iv_save);
        click(hub, R.id.iv_save);
        FakeMedia.Track video = FakeMedia.track(awaitSaved(), "video/");
        assertEquals(160, video.format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(240, video.format.getInteger(MediaFormat.KEY_HEIGHT));
        // The whole clip is re-encoded. Its 40 frames lose the first, leaving 39 stamps from
        // 100000 to 3900000.
        assertEquals(steps(100000, 3900000, 100000), video.times());
    }

    @Test
    public void rotateOnceOnTheRotateScreenTurnsTheSavedFrame() throws Exception {
        VideoEditActivity hub = open(VideoEditActivity.class, new Intent());
        click(hub, R.id.ll_tool_rotate);
        RotateVideoActivity rotate = open(RotateVideoActivity.class, shadowOf(hub).getNextStartedActivity());
        // One press of rotate swaps the frame's sides, so 320x240 is saved as 240x320.
        click(rotate, R.id.rotate_btn);
        click(rotate, R.id.iv_save);
        click(hub, R.id.iv_save);
        FakeMedia.Track video = FakeMedia.track(awaitSaved(), "video/");
        assertEquals(240, video.format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(320, video.format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(steps(100000, 3900000, 100000), video.times());
    }

    @Test
    public void speedSetToTwiceInTheDialogHalvesTheSavedLength() throws Exception {
        VideoEditActivity hub = open(VideoEditActivity.class, new Intent());
        click(hub, R.id.ll_tool_speed);
        ChangeSpeedActivity speed = open(ChangeSpeedActivity.class, shadowOf(hub).getNextStartedActivity());
        click(speed, R.id.add_music_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.seekbar);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Dragging from the middle to twice the bar's width goes past its right end. The lengths
        // below show the result is double speed.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 2f, 10);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 2f, 10);
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        click(speed, R.id.iv_save);
        click(hub, R.id.iv_save);
        String out = awaitSaved();
        List<Long> video = FakeMedia.track(out, "video/").times();
        List<Long> audio = FakeMedia.track(out, "audio/").times();
        // At double speed the 39 encoded frames fall about 50 ms apart, with the last between 1.90
        // and 1.95 s. The 100 audio samples become 50, ending just under 2 s.
        assertEquals(39, video.size());
        assertTrue(video.get(38) > 1900000 && video.get(38) < 1950000);
        assertEquals(50, audio.size());
        assertTrue(audio.get(49) > 1900000 && audio.get(49) < 2000000);
    }

    @Test
    public void mergeJoinsTwoClipsAndOpensTheSuccessScreenOnTheJoinedFile() throws Exception {
        String second = file("in2.mp4");
        FakeMedia.clip(second, 1000, true);
        String temp = file("merged.temp");
        // Joins the 4 s input and the 1 s second clip. The output goes to a ".temp" path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeVideoActivity.class)
                .putStringArrayListExtra("VIDEO_PATHS", new ArrayList<>(Arrays.asList(input, second)))
                .putExtra("OUTPUT_PATH", temp).putExtra("DURATION", 5000L);
        // Not destroyed: its onDestroy ends the process.
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, intent).setup().get();
        Intent success = null;
        // Polls up to 400 rounds, advancing the looper 50 ms each time, until the success screen's
        // intent shows up.
        for (int i = 0; i < 400 && success == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            success = shadowOf(merge).getNextStartedActivity();
        }
        // The joined file is the temp path with ".temp" replaced by ".mp4", and the success screen
        // gets the same path.
        String out = temp.replace(".temp", ".mp4");
        assertEquals(out, success.getStringExtra("VIDEO_PATH"));
        // Nothing is dropped and the second clip starts at 4000 ms. Video runs from 0 to 4900000
        // (50 stamps), and audio from 0 to 4960000 (125 stamps).
        assertEquals(steps(0, 4900000, 100000), FakeMedia.track(out, "video/").times());
        assertEquals(steps(0, 4960000, 40000), FakeMedia.track(out, "audio/").times());
    }

    /**
     * Two same-size clips picked in the gallery's merge mode are joined without re-encoding. The
     * folder loader the merge tells of the new file is made by the main screen before, on the main
     * thread.
     */
    @Test
    public void galleryMergeOfTwoPickedClipsJoinsThemAndOpensTheSuccessScreen() throws Exception {
        // Points external storage at the parent of RecordPaths.ROOT_DIR, so the root directory
        // sits directly under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(RecordPaths.ROOT_DIR).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empties the video folder, so only the two new clips are listed.
        for (File old : new File(RecordPaths.getVideoDir()).listFiles()) {
            old.delete();
        }
        FakeMedia.clip(RecordPaths.getVideoDir() + "a.mp4", 1000, true);
        FakeMedia.clip(RecordPaths.getVideoDir() + "b.mp4", 1000, true);
        VideoFolderLoader.getInstance(RuntimeEnvironment.getApplication());
        GalleryActivity gallery = open(GalleryActivity.class, new Intent().putExtra("type", GalleryActivity.TYPE_MERGE));
        ListView list = gallery.findViewById(R.id.list);
        // Waits up to 200 × 10 ms for the list to show at least two children.
        for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The two clips' cells are the first two children of the first group inside list child 1.
        // Clicking both picks them.
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        row.getChildAt(0).performClick();
        row.getChildAt(1).performClick();
        gallery.findViewById(R.id.btn_merge).performClick();
        Intent success = null;
        for (int i = 0; i < 400 && success == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            success = shadowOf(gallery).getNextStartedActivity();
        }
        String out = success.getStringExtra("VIDEO_PATH");
        assertTrue(out.endsWith("_edited.mp4"));
        List<Long> video = steps(0, 900000, 100000);
        // The second clip starts 33 ms after the first one's last (audio) sample at 960 ms.
        video.addAll(steps(993000, 1893000, 100000));
        assertEquals(video, FakeMedia.track(out, "video/").times());
        // Each 1 s clip holds 25 audio samples at 40 ms, so the joined file holds 50.
        assertEquals(50, FakeMedia.track(out, "audio/").times().size());
    }

    private String file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
    }

    // Both ends are inclusive: steps(0, 200000, 100000) gives 0, 100000 and 200000.
    private static List<Long> steps(long first, long last, long step) {
        List<Long> times = new ArrayList<>();
        for (long t = first; t <= last; t += step) {
            times.add(t);
        }
        return times;
    }

    private static void touch(View view, int action, float x, float y) {
        // Event and down time are both 0 and meta state is 0. The coordinates are relative to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Clicks, then lets ButterKnife's click debounce reset. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Targets the given activity, adds the 4 s input as the video path unless the intent already
    // has one, and runs setup. It also records the controller for teardown and idles so posted
    // start-up work runs.
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        if (!intent.hasExtra("extra_video_path")) {
            intent.putExtra("extra_video_path", input);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The path the save handed to the media scanner, once the pipeline has written it. */
    private static String awaitSaved() throws Exception {
        for (int i = 0; i < 400 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Returns the first path the scanner was given. If nothing was saved within 400 × 25 ms,
        // next() throws and the test fails.
        return ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    }
}
