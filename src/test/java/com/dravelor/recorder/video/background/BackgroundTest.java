/*
 * Follows a background choice from the edit hub to the saved video. The hub opens the background
 * screen, a tile is picked and saved, and the hub's preview filter then draws that bitmap. Saving
 * from the hub writes a video whose frame has the canvas's 16:9 shape rather than the clip's 4:3.
 * The FakeMedia shadows stand in for the extractor, muxer, codecs, EGL and surface textures, so
 * the whole save pipeline can run under Robolectric.
 */
package com.dravelor.recorder.video.background;

import android.content.Intent;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.encode.FakeMedia;
import com.dravelor.recorder.video.TestMedia;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.picture.AddBGPictureActivity;
import com.ox.gpuimage.GPUImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMedia.Extractor.class, FakeMedia.Muxer.class, FakeMedia.Codec.class,
        FakeMedia.Egl.class, FakeMedia.EglExt.class, FakeMedia.Texture.class})
public class BackgroundTest {

    @After
    public void reset() {
        TestMedia.reset();
    }

    @Test
    public void aTilePickedInTheBackgroundListReachesTheHubAndItsSave() throws Exception {
        // The fake codecs have to be installed before any activity asks for an encoder or decoder.
        FakeMedia.Codec.install();
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4");
        // A 2000 ms clip described to the fake media; the third argument is false.
        FakeMedia.clip(video.getAbsolutePath(), 2000, false);
        Intent open = new Intent().putExtra("extra_video_path", video.getAbsolutePath());
        ActivityController<VideoEditActivity> hubController = Robolectric.buildActivity(VideoEditActivity.class, open).setup();
        VideoEditActivity hub = hubController.get();
        hub.findViewById(R.id.ll_tool_background).performClick();
        ActivityController<VideoBackgroundActivity> screenController = Robolectric.buildActivity(
                VideoBackgroundActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        VideoBackgroundActivity screen = screenController.get();
        RecyclerView list = screen.findViewById(R.id.iv_bg_list);
        // The list offers five tiles; the one at position 1 is clicked.
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestMedia.click(screen.findViewById(R.id.iv_save));
        assertTrue(screen.isFinishing());
        // Taking the background screen through its teardown leaves its choice in the shared edit
        // state for the checks that follow.
        screenController.pause().stop().destroy();
        assertNotNull(EditInfoHolder.getEditInfo().canvasInfo.bitmap);
        assertTrue(hub.findViewById(R.id.iv_save).isEnabled());

        // Pausing and resuming the hub makes it reload the shared edit state, which is how the
        // preview learns of the new background.
        hubController.pause().resume();
        ShadowLooper.idleMainLooper();
        // The hub's preview filter now draws the chosen background.
        GPUImage preview = ReflectionHelpers.getField(hub.getVideoPlayer(), "gpuImage");
        // The filter holds the very bitmap from the edit state, not a copy.
        assertSame(EditInfoHolder.getEditInfo().canvasInfo.bitmap, ReflectionHelpers.getField(preview.getFilter(), "bgBitmap"));
        TestMedia.click(hub.findViewById(R.id.iv_save));
        // Saving runs off the main thread, so the test idles and polls for the media scanner's
        // first saved path, for up to 400 * 25 ms = 10 seconds.
        for (int i = 0; i < 400 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        FakeMedia.Track saved = FakeMedia.track(ShadowMediaScannerConnection.getSavedPaths().iterator().next(), "video/");
        // Saved at the canvas's 16:9, not the clip's 4:3.
        assertEquals(16f / 9, saved.format.getInteger(MediaFormat.KEY_WIDTH) / (float) saved.format.getInteger(MediaFormat.KEY_HEIGHT), 0.05f);
        hubController.pause().stop().destroy();

        // The picture-background screen takes the same launch intent as the hub and must at least
        // inflate its preview button.
        AddBGPictureActivity picture = Robolectric.buildActivity(AddBGPictureActivity.class, open).setup().get();
        assertNotNull(picture.findViewById(R.id.add_picture_preview_btn));
    }
}
