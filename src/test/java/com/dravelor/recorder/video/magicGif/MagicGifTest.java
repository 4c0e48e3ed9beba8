/*
 * Runs MagicGifActivity on a video made by TestMedia and checks its effect editor: the bundled
 * effect pack unpacked to storage, an effect item placed and then held on the preview, the
 * subscription gate on saving, the paid export, and the first-run guide passing a touch to the
 * editor. Each test builds the screen with the video path in its intent. The preview's renderer is
 * started by hand, and touches held between ACTION_DOWN and ACTION_UP by idling the main looper
 * give an effect its start and end times.
 */
package com.dravelor.recorder.video.magicGif;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.storage.StorageDirs;
import com.dravelor.recorder.video.TestMedia;
import com.ox.gpuimage.GPUImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagicGifTest {

    /**
     * Runs both before and after each test, so state left by a failed run is cleared as well.
     */
    @Before
    @After
    public void reset() {
        TestMedia.reset();
    }

    @Test
    public void bundledPackIsUnpackedItsFirstItemPaintsWhileHeldAndSavingIsForVip() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        MagicGifActivity screen = Robolectric.buildActivity(MagicGifActivity.class,
                new Intent().putExtra("VIDEO_PATH", video.getAbsolutePath())).setup().get();
        // 100200 names the pack's folder under the "magic" subdirectory and is also the id
        // AnimStyleStore holds for it.
        File pack = new File(StorageDirs.getSubDirectory(AppContext.getAppContext(), "magic", true), "100200");
        assertTrue(new File(pack, "config.json").isFile());
        assertTrue(new File(pack, "dynamite_0.png").isFile());
        assertTrue(AnimStyleStore.containsAnimStyle("100200"));

        RecyclerView list = screen.findViewById(R.id.magic_gif_list);
        // A RecyclerView makes child views only once laid out; giving it 1000 by 200 px creates a
        // holder for position 0.
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // An alpha of 1 marks the zoom button as usable once an item has been picked.
        assertEquals(1f, screen.findViewById(R.id.magic_gif_zoom_btn).getAlpha(), 0);
        MagicGifContainer container = screen.findViewById(R.id.magic_gif_container);
        // The count before the click is the index the new view takes, since it is added after the
        // existing children.
        int views = container.getChildCount();
        TestMedia.click(screen.findViewById(R.id.magic_gif_zoom_btn));
        assertTrue(container.getChildAt(views) instanceof MagicGifImageView);
        TestMedia.click(screen.findViewById(R.id.magic_gif_zoom_ok));

        // The GL thread brings up the preview surface; Robolectric has none, so the test does it.
        ((GPUImage) ReflectionHelpers.getField(container, "gpuImage")).getRenderer().onSurfaceCreated(null, null);
        touch(container, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        touch(container, MotionEvent.ACTION_UP);
        GifAnimationItem effect = container.getGifContainerView().getBeans().getFirst();
        // The hold spanned 500 ms of looper time from a start of 0, so the effect runs from 0 to
        // 500.
        assertEquals(0, effect.getStartTime());
        assertEquals(500, effect.getEndTime());
        TestMedia.click(screen.findViewById(R.id.magic_gif_save_btn));
        // Without a paid state, save opens a screen whose class name holds "Subscribe".
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().contains("Subscribe"));
    }

    /** A paid save starts the export: the saving overlay starts hidden, so isNotSaving lets exportGif run. */
    @Test
    public void paidSaveStartsTheExport() throws Exception {
        // Sets the paid state before the screen is built, so the save button goes to the export.
        TestMedia.paid();
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        MagicGifActivity screen = Robolectric.buildActivity(MagicGifActivity.class,
                new Intent().putExtra("VIDEO_PATH", video.getAbsolutePath())).setup().get();
        TestMedia.click(screen.findViewById(R.id.magic_gif_save_btn));
        assertTrue(AppSettings.isUseFunction());
        // The saving overlay is shown once the export has started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_anim_view).getVisibility());
    }

    /** On the guide's last step, a finger held on the video reaches the editor, which marks an effect there. */
    @Test
    public void theGuidesLastStepHandsATouchOnTheVideoToTheEditor() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        MagicGifActivity screen = Robolectric.buildActivity(MagicGifActivity.class,
                new Intent().putExtra("VIDEO_PATH", video.getAbsolutePath())).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        // Three clicks on rly_main move the guide from its first step to its last, one step per
        // click.
        for (int step = 1; step < 4; step++) guide.findViewById(R.id.rly_main).performClick();
        ShadowLooper.idleMainLooper();
        MagicGifContainer container = screen.findViewById(R.id.magic_gif_container);
        ((GPUImage) ReflectionHelpers.getField(container, "gpuImage")).getRenderer().onSurfaceCreated(null, null);
        int[] at = new int[2];
        // The guide dialog gets window coordinates, so the container's centre is found from its
        // window position.
        container.getLocationInWindow(at);
        float x = at[0] + container.getWidth() / 2f, y = at[1] + container.getHeight() / 2f;
        // Both events go to the guide, not the container; the editor sees the touch only if the
        // guide passes it on.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // One effect was added from the touch, and the guide closed after handing it on.
        assertEquals(1, container.getGifContainerView().getBeans().size());
        assertFalse(guide.isShowing());
    }

    private static void touch(View view, int action) {
        // Touches the view's centre in its own coordinates, with down time, event time and meta
        // state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }
}
