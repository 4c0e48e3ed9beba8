/*
 * Drives the floating brush under Robolectric. The tools screen turns the brush on, the brush menu
 * window sets size and colour, and the drawing view is checked for the paint it strokes with.
 * Closing the menu leaves a ball window: tapped, it reopens the menu; dragged to the delete zone,
 * it turns the brush off. Windows are found through Robolectric's shadow window manager, so each
 * check reads what the app really added or removed there. Both controllers are singletons and the
 * settings live in one preferences object, so the after-hook tears them down between tests.
 */
package com.dravelor.recorder.floatmenu.brush;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.view.FloatToolsActivity;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Destroying both singleton controllers removes any window they still hold, and clearing
        // the preferences drops flags such as the brush being open, so nothing carries into the
        // next test.
        BrushMenuController.getInstance().destroy();
        BallController.getInstance().destroy(false);
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void brushTurnedOnFromToolsDrawsInTheChosenSizeAndColourAndUndoes() {
        // The frequency test shows that the key flag lets paid features through, so with it set
        // the brush entry is expected to turn the brush on.
        AppSettings.setKeyFlag(true);
        // The colour is read before any change, so the assertNotEquals below proves that the
        // picker really changed it.
        int defaultColour = AppSettings.getBrushColor();
        FloatToolsActivity tools = Robolectric.buildActivity(FloatToolsActivity.class).setup().get();
        tools.findViewById(R.id.lly_brush).performClick();
        // Once the brush is on, the tools activity finishes itself, and from then on the menu
        // lives in its own window.
        assertTrue(tools.isFinishing());
        assertTrue(AppSettings.isOpenBrush());
        FloatBrushMenuView menu = window(FloatBrushMenuView.class);

        menu.findViewById(R.id.img_color_picker).performClick();
        // Idling 50 ms lets the work the click posted run before the size bar's width is read.
        idle();
        View size = menu.findViewById(R.id.view_brush_size);
        // Three quarters of the bar's width (300 on a 400-pixel bar) picks a size well off the
        // default, which the later check that the stroke width is not 12 relies on.
        touch(size, MotionEvent.ACTION_DOWN, size.getWidth() * 3 / 4, 10);
        idle();
        touch(size, MotionEvent.ACTION_UP, size.getWidth() * 3 / 4, 10);
        View picker = menu.findViewById(R.id.color_picker);
        // A quarter of the picker's width picks a colour other than the default one.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 4, 12);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 4, 12);
        menu.findViewById(R.id.img_brush_setting_close).performClick();
        assertNotEquals(defaultColour, AppSettings.getBrushColor());

        BrushView brush = menu.findViewById(R.id.brush_view);
        // A DOWN and then a MOVE leave a stroke in progress, which draw renders onto a 320x470
        // bitmap canvas.
        touch(brush, MotionEvent.ACTION_DOWN, 50, 50);
        touch(brush, MotionEvent.ACTION_MOVE, 120, 160);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        brush.draw(canvas);
        // The legacy canvas shadow records each path drawn, and path 0's paint carries the colour
        // and width the view used.
        Paint stroke = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPathPaint(0);
        assertEquals(AppSettings.getBrushColor(), stroke.getColor());
        assertEquals(AppSettings.getBrushSize(), stroke.getStrokeWidth(), 0f);
        assertNotEquals(12f, stroke.getStrokeWidth(), 0f);
        // After UP ends the stroke, the undo icon shows its pressed drawable; undoing it switches
        // the icon back to the normal drawable.
        touch(brush, MotionEvent.ACTION_UP, 120, 160);
        ImageView undo = menu.findViewById(R.id.img_cancel);
        assertEquals(R.drawable.ic_brush_cancel_pressed, shadowOf(undo.getDrawable()).getCreatedFromResId());
        undo.performClick();
        assertEquals(R.drawable.ic_brush_cancel_normal, shadowOf(undo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closedMenuLeavesABallThatReopensItOnTapAndTurnsTheBrushOffInTheDeleteZone() {
        // Setting the open flag and showing the controller directly skips the tools screen.
        AppSettings.setOpenBrush(true);
        BrushMenuController.getInstance().show();
        window(FloatBrushMenuView.class).findViewById(R.id.img_close).performClick();
        assertNull(window(FloatBrushMenuView.class));
        View ball = brushBall();
        // A DOWN and an UP at the same point make a tap, which reopens the menu and removes the
        // ball window.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 230);
        touch(ball, MotionEvent.ACTION_UP, 10, 230);
        assertNull(brushBall());

        // The menu is closed again so that a fresh ball exists for the drag.
        window(FloatBrushMenuView.class).findViewById(R.id.img_close).performClick();
        ball = brushBall();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 230);
        // Dragging from (10,230) to (160,460) and releasing there lands in the delete zone: the
        // ball and the menu both go, and the brush flag is cleared.
        touch(ball, MotionEvent.ACTION_MOVE, 160, 460);
        touch(ball, MotionEvent.ACTION_UP, 160, 460);
        assertNull(brushBall());
        assertNull(window(FloatBrushMenuView.class));
        assertFalse(AppSettings.isOpenBrush());
    }

    private static void idle() {
        // Advances the paused main-looper clock by 50 ms, running whatever falls due in that time.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns the root view of the window that contains float_ball, or null once that window is
     * removed, which the asserts use to prove it is gone.
     */
    private View brushBall() {
        for (View v : windows()) {
            if (v.findViewById(R.id.float_ball) != null) return v;
        }
        return null;
    }

    private Iterable<View> windows() {
        // getViews lists only the root views currently added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the first window root of the given class, or null when no such window is showing.
     */
    private <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }
}
