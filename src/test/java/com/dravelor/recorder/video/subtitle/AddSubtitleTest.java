/*
 * Robolectric tests, with native graphics so text really renders into bitmaps, of the subtitle
 * editor AddSubtitleActivity, its edit preview, the VideoEditActivity hub and ContainerView. The
 * type helper adds a subtitle through the editor's buttons. The tests then check the sticker's
 * text, time range and placement. They also check that renderFrame draws it only inside its range,
 * using drawn to look for any painted pixel. One test follows an edit from the editor through the
 * preview to EditInfoHolder, and another from the hub through the editor and back. The last test
 * drives ContainerView touches directly, with a proxy listener.
 */
package com.dravelor.recorder.video.subtitle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.TestMedia;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddSubtitleTest {

    @After
    public void reset() {
        // Clears TestMedia state, including the paid mark, so tests do not affect each other.
        TestMedia.reset();
    }

    /** Adds a subtitle with the given text on the subtitle screen, as a person types it. */
    private static void type(AddSubtitleActivity editor, String text) {
        // Waits for the editor's setup work to settle before the add button is clicked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.btn_subtitle_add).performClick();
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.riv_text_finish).performClick();
        // Robolectric has no soft keyboard, so the editor's keyboard-hidden callback is called
        // directly.
        editor.onKeyboardHidden(600);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void typedSubtitleIsPlacedShownInItsRangeAndSavedFromThePreview() throws Exception {
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "v.mp4"), 8000, 320, 240, null);
        AddSubtitleActivity editor = Robolectric.buildActivity(AddSubtitleActivity.class,
                new Intent().putExtra("extra_video_path", video.getAbsolutePath())).setup().get();
        // Surrounding spaces are typed on purpose; the stored text is expected trimmed to "Hello".
        type(editor, " Hello ");
        ContainerView container = (ContainerView) editor.findViewById(R.id.container_subtitle);
        TimedTextSticker sticker = container.getSubtitleBeans().get(0);
        assertEquals("Hello", sticker.getText());
        assertEquals(0, sticker.getStartTime());
        // With no range chosen, the subtitle covers 0–5000 ms of the 8000 ms clip.
        assertEquals(5000, sticker.getEndTime());
        RectF r = sticker.getExtraBounds2();
        assertTrue(r.width() > 0 && r.height() > 0);
        // The sticker is centred in the container, within 1 px on each axis.
        assertEquals(container.getWidth() / 2f, r.centerX(), 1);
        assertEquals(container.getHeight() / 2f, r.centerY(), 1);
        Bitmap frame = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        // 1000 ms lies inside 0–5000, so pixels are drawn; 6000 ms lies past the end, so the frame
        // stays blank.
        assertTrue(drawn(container.renderFrame(frame, 1f, 1000)));
        assertFalse(drawn(container.renderFrame(frame, 1f, 6000)));

        TestMedia.click(editor.findViewById(R.id.iv_save));
        // A save while unpaid stores no edit info; TestMedia.paid then marks the user as paying
        // for the rest of the test.
        assertNull(EditInfoHolder.getEditInfo());
        TestMedia.paid();
        // The preview of the pending edit shows the subtitle; its save saves the editor.
        editor.findViewById(R.id.btn_subtitle_preview).performClick();
        // The preview is built from the intent the editor's preview button started, so it carries
        // the pending edit.
        VideoEditPreviewActivity preview = Robolectric.buildActivity(VideoEditPreviewActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        View player = ((ViewGroup) preview.findViewById(R.id.fl_parent)).getChildAt(0);
        ContainerView shown = player.findViewById(R.id.container_subtitle);
        assertEquals("Hello", shown.getSubtitleBeans().get(0).getText());
        player.findViewById(R.id.media_controller_save).performClick();
        assertTrue(preview.isFinishing());
        // Saving in the preview finishes both screens and stores the subtitle in EditInfoHolder's
        // container modules.
        assertTrue(editor.isFinishing());
        assertEquals("Hello", EditInfoHolder.getEditInfo().containerInfo.modules.get(0).getText());
    }

    /** The hub's save draws its player's subtitle layer over each frame; a subtitle saved on the subtitle screen is drawn there in its range. */
    @Test
    public void aSubtitleSavedOnTheSubtitleScreenReachesTheLayerTheHubSaves() throws Exception {
        // The user is marked paid before the hub opens, so the editor's save goes through.
        TestMedia.paid();
        File video = TestMedia.video(new File(RecordPaths.getOriginPath(), "hub.mp4"), 8000, 320, 240, null);
        ActivityController<VideoEditActivity> hubController = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("extra_video_path", video.getAbsolutePath())).setup();
        VideoEditActivity hub = hubController.get();
        TestMedia.click(hub.findViewById(R.id.ll_tool_subtitle));
        // The hub is paused and stopped, as it is while the editor covers it; it is restarted only
        // after the editor is destroyed.
        hubController.pause().stop();
        ActivityController<AddSubtitleActivity> editorController = Robolectric.buildActivity(AddSubtitleActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        AddSubtitleActivity editor = editorController.get();
        type(editor, "Road Trip 2026");
        TestMedia.click(editor.findViewById(R.id.iv_save));
        assertTrue(editor.isFinishing());
        editorController.pause().stop().destroy();
        // Restarting and resuming the hub is where it picks up the saved subtitle for its player's
        // layer.
        hubController.restart().resume();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        ContainerView layer = hub.getVideoPlayer().getSubtitleView();
        // As the save draws it over a 320x240 frame.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The scale maps the layer's width onto the 320 px frame; the 1000 ms and 6000 ms checks
        // then test inside and past the 0–5000 range.
        float scale = 320f / layer.getRect().width();
        assertTrue(drawn(layer.renderFrame(frame, scale, 1000)));
        assertFalse(drawn(layer.renderFrame(frame, scale, 6000)));
        hubController.pause().stop().destroy();
    }

    /** A sticker is touchable only inside its time range; a drag moves it and its top-left handle deletes it. */
    @Test
    public void containerDragsAndDeletesAStickerOnlyInItsTime() {
        // The container is used without an activity, laid out at 300x200 so stickers have space.
        ContainerView view = new ContainerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 200);
        final List<Sticker> deleted = new ArrayList<>();
        // A dynamic proxy implements ContainerListener; it records only the second argument of
        // onStickerDeleted, and every other callback does nothing.
        view.setContainerListener((ContainerView.ContainerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ContainerView.ContainerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStickerDeleted")) deleted.add((Sticker) args[1]);
                    return null;
                }));
        // The sticker covers 1000–2000 ms of video time.
        TimedTextSticker sticker = new TimedTextSticker("Hi", new RectF(), 0, Color.WHITE, 1000, 2000, 7, null, "", 0, null);
        view.addSticker(sticker, false);
        // The bounds are copied because the sticker's own rect moves with the drag.
        RectF r = new RectF(sticker.getExtraBounds2());
        // At 3000 ms the sticker is out of range, so a touch on its centre must not select it.
        view.setCurrentVideoPosition(3000);
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        assertFalse(sticker.isSelected());
        view.setCurrentVideoPosition(1500);
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // The drag moves by 30,20, so the new left and top are expected 30 and 20 px further,
        // within 1 px.
        touch(view, MotionEvent.ACTION_MOVE, r.centerX() + 30, r.centerY() + 20);
        touch(view, MotionEvent.ACTION_UP, r.centerX() + 30, r.centerY() + 20);
        assertEquals(r.left + 30, sticker.getExtraBounds2().left, 1);
        assertEquals(r.top + 20, sticker.getExtraBounds2().top, 1);
        // A touch at the moved top-left corner hits the delete handle, which removes the sticker
        // and reports it to the listener.
        touch(view, MotionEvent.ACTION_DOWN, sticker.getExtraBounds2().left, sticker.getExtraBounds2().top);
        assertEquals(sticker, deleted.get(0));
        assertTrue(view.getSubtitleBeans().isEmpty());
    }

    /**
     * The event uses downTime and eventTime 0 and metaState 0, and is passed straight to
     * onTouchEvent.
     */
    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Samples every second pixel in each direction; any pixel that is not fully transparent black
     * counts as drawn.
     */
    private static boolean drawn(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2)
                if (b.getPixel(x, y) != 0) return true;
        return false;
    }
}
