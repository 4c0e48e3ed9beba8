/*
 * Robolectric tests of ImageEditActivity open a known picture, apply crop, rotate, flip, reset,
 * eraser, doodle and mosaic, and check the shown or saved bitmap pixel by pixel. The picture
 * helper writes a red image with a green top-left corner, so every check knows which colour
 * belongs where after a turn or flip. A save is detected through the paths
 * ShadowMediaScannerConnection records, then the saved JPEG is decoded. until and picture are
 * public and static because the gallery tests use them as well.
 */
package com.dravelor.recorder.ui.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.image.eraser.ImageEraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {

    /** Runs the main looper while background tasks finish, for at most 5 s. */
    public static void until(BooleanSupplier done) throws Exception {
        // 500 rounds of 10 ms give about 5 s; the sleep lets background threads progress while
        // each idle runs callbacks they posted. Nothing is thrown on timeout, so the caller's
        // assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs callbacks posted together with the change
        // being waited for.
        ShadowLooper.idleMainLooper();
    }

    /** A 200x100 red PNG whose top-left 50x50 corner is green. */
    public static File picture(String dir, String name) throws Exception {
        // Landscape, 200 wide and 100 high, so a quarter turn shows up as swapped width and
        // height.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = 0; x < 50; x++) for (int y = 0; y < 50; y++) b.setPixel(x, y, Color.GREEN);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the decoded colours stay exactly red and green; the quality
            // value has no effect on PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Depth-first, in child order: returns the first TextView whose text equals the label exactly,
     * or null when none matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ImageEditActivity open(Intent intent) throws Exception {
        ImageEditActivity a = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().visible().get();
        // A click listener on the save button is taken as the sign that the activity has finished
        // loading the picture in the background.
        until(() -> a.findViewById(R.id.save).hasOnClickListeners());
        return a;
    }

    @Test
    public void sharedPictureIsRotatedFlippedAndSavedAsEditedJpeg() throws Exception {
        File png = picture(RecordPaths.getScreenshotDir(), "shot.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        // Aims the intent at the component the manifest registers for image sends, the way a real
        // share would reach it.
        send.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ImageEditActivity a = open(send);

        a.findViewById(R.id.crop).performClick();
        tap(a, a.getString(R.string.common_rotate));
        tap(a, "Flip");
        a.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.save).performClick();
        // Saving runs in the background and ends with a media scan, so the scanned path shows that
        // the file is written.
        until(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The save goes into the save folder with an "_edited.jpg" suffix.
        assertTrue(saved, saved.startsWith(RecordPaths.getSaveDir()) && saved.endsWith("_edited.jpg"));
        Bitmap out = decode(saved);
        // turned a quarter clockwise the green corner goes top-right; the flip brings it back left
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        // JPEG is lossy, so colours are checked with thresholds rather than exact values.
        assertTrue(Color.green(out.getPixel(10, 10)) > 200 && Color.red(out.getPixel(10, 10)) < 60);
        // (90, 10) is the top-right corner, which the flip leaves red.
        assertTrue(Color.red(out.getPixel(90, 10)) > 200);
    }

    /** Leaving an edited picture asks first: Discard leaves without saving, Save keeps the edit. */
    @Test
    public void leavingAnEditedPictureLeavesOnDiscardAndSavesOnSave() throws Exception {
        // Discard runs first: the scanner's recorded paths are shared within the test, so an empty
        // list after discard still means nothing was saved. Each round opens a fresh activity.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            ImageEditActivity a = openPicture();
            a.findViewById(R.id.crop).performClick();
            tap(a, a.getString(R.string.common_rotate));
            a.findViewById(R.id.confirm).performClick();
            ShadowLooper.idleMainLooper();
            a.findViewById(R.id.exit).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Save waits for the media scan; discard waits for the activity to finish.
            boolean save = button == DialogInterface.BUTTON_POSITIVE;
            until(() -> save ? !ShadowMediaScannerConnection.getSavedPaths().isEmpty() : a.isFinishing());
            // a saved picture closes the editor once the media scan reports back, which this host does not
            assertEquals(save, !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            assertTrue(save || a.isFinishing());
        }
    }

    static ImageEditActivity openPicture() throws Exception {
        File png = picture(RecordPaths.getScreenshotDir(), "shot.png");
        // The app's own edit action with the file URI as data; the explicit class picks the
        // activity.
        Intent edit = new Intent("com.photolab.camera.action.PICK_TO_EDIT").setData(Uri.fromFile(png));
        return open(edit.setClassName(RuntimeEnvironment.getApplication(), ImageEditActivity.class.getName()));
    }

    static void tap(ImageEditActivity a, String label) {
        ((View) withText(a.getWindow().getDecorView(), label).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts assume the editor shows its current picture as a BitmapDrawable in R.id.imageview.
     */
    static Bitmap shown(ImageEditActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap();
    }

    @Test
    public void theCropFrameKeepsItsRatioAfterATurnAndEachResetBringsBackTheOriginal() throws Exception {
        ImageEditActivity a = openPicture();
        // Two rounds show that an edit after a reset behaves the same as the first.
        for (int round = 0; round < 2; round++) {
            a.findViewById(R.id.crop).performClick();
            // A 1:1 frame on 200x100 is at most 100x100, and a quarter turn leaves it 100x100.
            tap(a, "1:1");
            tap(a, a.getString(R.string.common_rotate));
            a.findViewById(R.id.confirm).performClick();
            // The ratio bar hides once confirm closes the crop tool.
            until(() -> !withText(a.getWindow().getDecorView(), "1:1").isShown());
            // the closed tool's bar went with the operation bar
            assertFalse(withText(a.getWindow().getDecorView(), "1:1").isShown());
            assertEquals(100, shown(a).getWidth());
            assertEquals(100, shown(a).getHeight());
            // An applied edit enables save; reset brings back the 200-wide original and disables
            // save again.
            assertTrue(a.findViewById(R.id.save).isEnabled());
            a.findViewById(R.id.reset).performClick();
            assertEquals(200, shown(a).getWidth());
            assertFalse(a.findViewById(R.id.save).isEnabled());
        }
        // a turn that is cancelled leaves the picture as it was
        a.findViewById(R.id.crop).performClick();
        tap(a, a.getString(R.string.common_rotate));
        a.findViewById(R.id.cancel).performClick();
        assertEquals(200, shown(a).getWidth());
    }

    @Test
    public void eraserStrokesClearTheMaskExchangeInvertsItAndRepairPaintsBack() throws Exception {
        ImageEditActivity a = openPicture();
        a.findViewById(R.id.op_eraser).performClick();
        ImageEraserView eraser = a.findViewById(R.id.eraser_view);
        // The view's centre, where the test expects picture pixel (100, 50), the middle of the
        // 200x100 mask.
        float cx = eraser.getWidth() / 2f, cy = eraser.getHeight() / 2f;
        stroke(eraser, cx, cy);
        Bitmap mask = eraser.getDestBitmap();
        // Mask pixels are in picture coordinates: the erased centre is fully transparent while the
        // untouched corner stays opaque.
        assertEquals(0, Color.alpha(mask.getPixel(100, 50)));
        assertEquals(255, Color.alpha(mask.getPixel(2, 2)));

        // Exchange inverts the mask: the erased centre turns opaque and the corner transparent.
        a.findViewById(R.id.btn_eraser_exchange).performClick();
        mask = eraser.getDestBitmap();
        assertEquals(255, Color.alpha(mask.getPixel(100, 50)));
        assertEquals(0, Color.alpha(mask.getPixel(2, 2)));

        a.findViewById(R.id.btn_eraser_repair).performClick();
        // A quarter of the view's width left of centre, where the test expects picture pixel (50,
        // 50); repair paints alpha back to 255.
        stroke(eraser, cx - eraser.getWidth() / 4f, cy);
        assertEquals(255, Color.alpha(eraser.getDestBitmap().getPixel(50, 50)));
        assertTrue(a.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void aDoodleStrokeAndAMosaicStrokeAreSavedIntoThePicture() throws Exception {
        ImageEditActivity a = openPicture();
        a.findViewById(R.id.doodle).performClick();
        View g = a.findViewById(R.id.graffitoview);
        // s is the fit scale of the 200x100 picture in the view and top its vertical offset; for a
        // 400x400 view s = min(2, 4) = 2, top = (400 - 200) / 2 = 100, so picture row 50 is at y =
        // 100 + 50 * 2 = 200.
        float s = Math.min(g.getWidth() / 200f, g.getHeight() / 100f), top = (g.getHeight() - 100 * s) / 2;
        // The first stroke uses the default brush across picture row 50.
        drag(g, top + 50 * s);
        // the mosaic swatch comes first in the brush popup; a second tap on the brush closes it
        a.findViewById(R.id.graffito_btn_brush).performClick();
        // The swatch row is the first child of the first child of the brush popup.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.graffito_popup_brushes)).getChildAt(0)).getChildAt(0);
        swatches.getChildAt(0).performClick();
        a.findViewById(R.id.graffito_btn_brush).performClick();
        // The mosaic stroke crosses row 25, inside and beyond the green corner.
        drag(g, top + 25 * s);
        a.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.save).performClick();
        until(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        Bitmap out = decode(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // the brush's orange-red across the red middle row
        assertTrue(Color.green(out.getPixel(150, 50)) > 30);
        // 4-pixel mosaic blocks: the one over x 48..51 takes one colour across the green corner's edge at x 50
        int left = out.getPixel(48, 25), right = out.getPixel(51, 25);
        // Both pixels fall in one mosaic block, so they lean the same way, green or red.
        assertEquals(Color.green(left) > Color.red(left), Color.green(right) > Color.red(right));
        // A block fully inside the green corner stays green.
        assertTrue(Color.green(out.getPixel(20, 25)) > 200);
    }

    /** A stroke across the whole width of v at height y. */
    static void drag(View v, float y) {
        // DOWN at x 0, ten MOVEs at each tenth of the width, then UP at the full width, with
        // rising event times so the view sees one continuous stroke.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, v.getWidth() * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, v.getWidth(), y, 0));
    }

    static void stroke(View v, float x, float y) {
        // A 2-pixel stroke: enough movement to register as a touch path around (x, y).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 2, y, 0));
    }
}
