/*
 * Checks that the text view, the sticker view and the magazine cover each draw onto a picture, by
 * counting pixels of an exact colour in the result. All three run in one plain activity whose
 * content view is swapped between them, and each layout pass is run by idling the main looper.
 */
package com.dravelor.recorder.ui.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.dravelor.recorder.image.model.ImageWatermarkBean;
import com.dravelor.recorder.ui.image.compose.CanvasEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndStickerTest {

    /**
     * Counts pixels whose ARGB value equals the colour exactly, scanning all width × height
     * pixels.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void textStickersAndTheMagazineCoverDrawOnThePicture() {
        // The host is made visible so views added to it get laid out.
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);

        // the text view places its default text once laid out
        CanvasEditTextView text = new CanvasEditTextView(host, null);
        text.setImageBitmap(picture);
        // The view is larger than the picture, which shows that the output below keeps the
        // picture's own size.
        root.addView(text, new FrameLayout.LayoutParams(300, 150));
        ShadowLooper.idleMainLooper();
        Bitmap withText = text.getDstBitmap();
        assertEquals(200, withText.getWidth());
        // Passes only if the default text changes more than 100 of the 20,000 black pixels.
        assertTrue(count(withText, Color.BLACK) < 200 * 100 - 100);

        CanvasEditEmojiView stickers = new CanvasEditEmojiView(host, null);
        stickers.setImageBitmap(picture);
        root.removeAllViews();
        root.addView(stickers, new FrameLayout.LayoutParams(300, 150));
        ShadowLooper.idleMainLooper();
        Bitmap smile = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        smile.eraseColor(Color.YELLOW);
        // A 20x20 yellow sticker placed in the view's drawable rect; more than 100 of its 400
        // pixels must reach the render.
        stickers.getBeans().add(new ImageWatermarkBean(smile, null, stickers.getDrawableRect()));
        assertTrue(count(stickers.renderToBitmap(0), Color.YELLOW) > 100);

        MagazineCoverView cover = new MagazineCoverView(host);
        cover.setCover(smile, new RectF(0, 0, 50, 50));
        // Canvas needs a mutable bitmap, so the cover is drawn onto a mutable copy of the black
        // picture.
        Bitmap page = picture.copy(Bitmap.Config.ARGB_8888, true);
        cover.draw(new Canvas(page));
        // Exactly 2,500 yellow pixels: the 20x20 image must fill the 50x50 rect, and no yellow may
        // appear elsewhere.
        assertEquals(50 * 50, count(page, Color.YELLOW));
    }
}
