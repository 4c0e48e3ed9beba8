/*
 * Robolectric test, with native graphics, of WatermarkSettingActivity. It covers turning the
 * watermark on, sizing its text and the PNG images written for portrait and landscape recordings.
 * Settings are persisted when the screen pauses. The images are written on another thread, so png
 * polls each file until it decodes. bottomRight then checks each image's size and uses inked to
 * find the box of drawn pixels, which must sit in the bottom-right corner.
 */
package com.dravelor.recorder.video.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.TestMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkSettingTest {

    @After
    public void reset() {
        TestMedia.reset();
    }

    @Test
    public void switchedOnSizedWatermarkIsDrawnBottomRightForBothOrientations() throws Exception {
        ActivityController<WatermarkSettingActivity> c = Robolectric.buildActivity(WatermarkSettingActivity.class).setup();
        WatermarkSettingActivity screen = c.get();
        TestMedia.click(screen.findViewById(R.id.img_switch));
        // The switch click saves the on state at once, before any pause.
        assertTrue(AppSettings.isWatermarkOpen());
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(100);
        ShadowLooper.idleMainLooper();
        TextView example = screen.findViewById(R.id.tv_example);
        // Progress 100 gives 22.5 sp text, compared in pixels through the display's scaledDensity.
        assertEquals(22.5f * screen.getResources().getDisplayMetrics().scaledDensity, example.getTextSize(), 0.01);
        File portrait = new File(RecordPaths.getRecordDir(), "watermark");
        File landscape = new File(RecordPaths.getCacheDir(), "watermark");
        // Pausing is what saves the size progress and text size and triggers writing the two
        // images.
        c.pause();
        assertEquals(100, AppSettings.getWatermarkSizeProgress());
        assertEquals(example.getTextSize(), AppSettings.getWatermarkTextSize(), 0.01);
        // Drawn on a pool thread, the landscape one last.
        bottomRight(png(landscape), 960, 540);
        bottomRight(png(portrait), 540, 960);
        // Switched off, new recordings are no longer stamped.
        TestMedia.click(screen.findViewById(R.id.img_switch));
        // Switching off clears the image that new recordings are stamped with, so getThumbnail
        // returns null.
        assertNull(RecordPaths.getThumbnail());
    }

    /** A frame of the default 540p size with the text inside its bottom-right corner, clear of the edges. */
    private static void bottomRight(Bitmap b, int w, int h) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        int[] box = inked(b);
        // For a 960x540 image, left must exceed 480 and top 486, while right stays below 952 and
        // bottom below 532.
        assertTrue(box[0] > w / 2 && box[1] > h * 0.9 && box[2] < w - 8 && box[3] < h - 8);
    }

    private static Bitmap png(File f) throws Exception {
        // Polls up to 100 times, 50 ms apart. A missing or partly written file decodes to null, so
        // the loop tries again rather than failing early.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            byte[] b = f.exists() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bitmap != null) return bitmap;
        }
        throw new AssertionError(f + " was not written");
    }

    /** left, top, right, bottom of the drawn pixels. */
    private static int[] inked(Bitmap b) {
        // The box starts inverted, with left and top at the size and right and bottom at -1, so a
        // blank bitmap returns it unchanged and fails bottomRight.
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) != 0) {
                    r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
                }
        return r;
    }
}
