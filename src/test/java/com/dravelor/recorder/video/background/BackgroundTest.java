package com.dravelor.recorder.video.background;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.TestMedia;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.picture.AddBGPictureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @After
    public void reset() {
        TestMedia.reset();
    }

    @Test
    public void hubOpensTheBackgroundListWhoseSaveReturnsToTheHub() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 3000, 320, 240, null);
        Intent open = new Intent().putExtra("extra_video_path", video.getAbsolutePath());
        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class, open).setup().get();
        hub.findViewById(R.id.ll_tool_background).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        VideoBackgroundActivity screen = Robolectric.buildActivity(VideoBackgroundActivity.class, next).setup().get();
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.iv_bg_list)).getAdapter().getItemCount());
        TestMedia.click(screen.findViewById(R.id.iv_save));
        assertTrue(screen.isFinishing());

        AddBGPictureActivity picture = Robolectric.buildActivity(AddBGPictureActivity.class, open).setup().get();
        assertNotNull(picture.findViewById(R.id.add_picture_preview_btn));
    }
}
