/*
 * Drives the watermark settings screen through Robolectric. openWithText switches the watermark
 * on, waits for the loading cover to go away and adds a text through the input dialog. The tests
 * then add a gallery photo, go back and read what AppSettings and RecordPaths saved. The screen
 * does its work on other threads and posts results to the main looper, so await both sleeps and
 * idles that looper until its condition holds. One test draws the screen at a fixed size so that
 * touches land on real coordinates.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.image.model.TextSticker;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.model.WatermarkStorage;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.widget.WatermarkContainerView;
import com.google.gson.Gson;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatermarkSettingTest {

    /** ButterKnife drops clicks until the main looper re-enables them, which a test that ended first never did. */
    @Before
    public void enableClicks() {
        // The static flag is switched back on by reflection before each test, so performClick is
        // not dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        SettingsStore.getInstance().edit().clear().commit();
    }

    /** The screen's tasks run on their own threads and report back on the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds, idling after each sleep so work posted
        // back from other threads runs; the final assertion reports a timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** Opens the screen, switches the watermark on and adds the text "@me". */
    private static WatermarkSettingActivity openWithText() throws Exception {
        // visible() attaches and lays out the window, which the clicks and the later drawing rely
        // on.
        WatermarkSettingActivity activity = Robolectric.buildActivity(WatermarkSettingActivity.class).setup().visible().get();
        View loading = activity.findViewById(R.id.loading_cover);
        ((Switch) activity.findViewById(R.id.switch_btn)).setChecked(true);
        // Switching the watermark on shows the loading cover, and the add buttons are used only
        // after it is hidden again.
        await(() -> loading.getVisibility() == View.GONE);
        activity.findViewById(R.id.btn_add_texture).performClick();
        // The add-text button opens an AlertDialog whose custom view is the EditText.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("@me");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work place the text on the watermark container before
        // the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aTextAndAPhotoFromTheGalleryAreSavedForBothOrientationsOnBack() throws Exception {
        // Both watermark files are deleted first, so the existence checks at the end prove this
        // run wrote them.
        new File(RecordPaths.getPrimaryDirectory(), "watermark").delete();
        new File(RecordPaths.getSecondaryDirectory(), "watermark").delete();
        final WatermarkSettingActivity activity = openWithText();
        final View loading = activity.findViewById(R.id.loading_cover);
        assertTrue(AppSettings.isSelfDefineWatermarkEnabled());

        activity.findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The photo button opens GalleryActivity for a result with request code 101, and the
        // result below is sent back on that same intent.
        assertEquals(101, gallery.requestCode);
        File logo = new File(activity.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A 60x60 ARGB PNG at quality 100 gives the screen a real image file to load.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailBean picked = new ThumbnailBean();
        picked.setPath(logo.getAbsolutePath());
        // The picked image travels as a ThumbnailBean under "EXTRAL_THUMBNAIL", spelled as the
        // screen reads it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRAL_THUMBNAIL", picked));
        await(() -> loading.getVisibility() == View.GONE);

        // Back saves in the background and finishes the screen only when saving is done, so
        // isFinishing is awaited.
        activity.onBackPressed();
        await(activity::isFinishing);
        // Orientations 0 and 1 each keep their own saved layout, and both must hold the one text
        // and the one photo.
        for (int orientation = 0; orientation < 2; orientation++) {
            WatermarkStorage saved = new Gson().fromJson(AppSettings.getWatermarkStorage(orientation), WatermarkStorage.class);
            assertEquals(1, saved.getTextBeans().size());
            assertEquals(1, saved.getPhotoBeans().size());
        }
        assertTrue(new File(RecordPaths.getPrimaryDirectory(), "watermark").exists());
        assertTrue(new File(RecordPaths.getSecondaryDirectory(), "watermark").exists());
        assertNotNull(RecordPaths.getThumbnail());
    }

    /** A second visit that changes nothing keeps what the first one saved. */
    @Test
    public void reopeningAndGoingBackKeepsTheSavedText() throws Exception {
        WatermarkSettingActivity first = openWithText();
        first.onBackPressed();
        await(first::isFinishing);
        // The second visit loads the saved state and waits for loading to end before going back,
        // so it saves over the first visit's work.
        WatermarkSettingActivity again = Robolectric.buildActivity(WatermarkSettingActivity.class).setup().visible().get();
        View loading = again.findViewById(R.id.loading_cover);
        await(() -> loading.getVisibility() == View.GONE);
        again.onBackPressed();
        await(again::isFinishing);
        WatermarkStorage saved = new Gson().fromJson(AppSettings.getWatermarkStorage(0), WatermarkStorage.class);
        assertEquals(1, saved.getTextBeans().size());
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, y is half the view's height, and meta state is 0;
        // only the action and x change.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    /** On a 1080x1920 screen, drawn once as a device would: a tap on the colour strip colours the picked text, and
     * the opacity bar dragged to its left end gives 0%. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theColourStripTakesATapAndTheOpacityBarDragsToZero() throws Exception {
        final WatermarkSettingActivity activity = openWithText();
        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp with xxhdpi's factor of 3 the window is 1080x1920 px; drawing it once
        // gives the custom views their drawn state before they are touched.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        View strip = activity.findViewById(R.id.color_picker);
        // A tap a third of the way along the strip picks a colour away from the end, and the
        // current text must then no longer be white.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 3f);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 3f);
        TextSticker text = (TextSticker) ((WatermarkContainerView) activity.findViewById(R.id.watermark_container)).getCurrentBean();
        assertNotEquals(Color.WHITE, text.getOpaqueColor());

        View bar = activity.findViewById(R.id.seekbar);
        // The drag starts on the thumb's own x, read by reflection, so the seek bar takes the
        // touch as a drag of its thumb.
        float thumb = ReflectionHelpers.getField(bar, "thumbX");
        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        // Moving to minus the bar's width goes past its left end, and the shown value must come
        // out as exactly 0%.
        touch(bar, MotionEvent.ACTION_MOVE, -bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, -bar.getWidth());
        assertEquals("0%", ((TextView) activity.findViewById(R.id.tv_opacity_value)).getText().toString());
    }
}
