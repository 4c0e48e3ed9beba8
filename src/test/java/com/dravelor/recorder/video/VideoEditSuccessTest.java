/*
 * Checks the screen shown after an edit is saved. One share target answers video sends, the screen
 * is opened on a recorded clip, and the test then checks both share paths. A direct share goes to
 * that app, and "more" goes through the chooser; both carry a content Uri for the clip, and the
 * "more" click is logged. Finally the clip is renamed and the screen closes. TestMedia.reset
 * clears the shared state afterwards.
 */
package com.dravelor.recorder.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.umeng.statistics.StatisticsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditSuccessTest {

    @After
    public void reset() {
        TestMedia.reset();
    }

    @Test
    public void savedVideoIsSharedThroughTheFileProviderAndRenamed() throws Exception {
        // RecordPaths fixes its root on first load; each later test gets a new external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(new File(RecordPaths.ROOT_DIR).getParentFile().toPath());
        // A 30-second 320x240 clip with no audio, placed in the output folder under the name that
        // the rename later replaces.
        File video = TestMedia.video(new File(RecordPaths.getOutputDir(), "clip_edited.mp4"), 30000, 320, 240, null);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = "Share";
        app.activityInfo.packageName = "com.whatsapp";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), app);
        VideoEditSuccessActivity screen = Robolectric.buildActivity(VideoEditSuccessActivity.class,
                new Intent().putExtra("VIDEO_PATH", video.getAbsolutePath())).setup().get();
        // The Uri expected from the file provider: its authority followed by the clip's path under
        // external storage.
        Uri content = Uri.parse("content://com.dravelor.recorder/external/Recorder/Edit/clip_edited.mp4");

        TestMedia.click(screen.findViewById(R.id.share_app1));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(content, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        TestMedia.click(screen.findViewById(R.id.share_app_more));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(content, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // A 30000 ms clip falls in the "<=1m" length bucket, which is logged together with the
        // "more" click.
        assertTrue(StatisticsUtils.getEvents().toString().contains("click_more/<=1m"));

        ((EditText) screen.findViewById(R.id.edit_name)).setText("trip");
        TestMedia.click(screen.findViewById(R.id.btn_continue));
        assertTrue(new File(RecordPaths.getOutputDir(), "trip.mp4").isFile());
        assertTrue(screen.isFinishing());
    }
}
