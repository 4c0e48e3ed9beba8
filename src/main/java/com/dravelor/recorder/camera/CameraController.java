/*
 * Process-wide owner of the face-cam overlay. openCamera and closeCamera set the static mode and
 * add or remove the window through ViewWindowHelper, while restart and refresh rebuild the window
 * only while it is shown. Each time it is shown, the window is built in code: a CameraPreview
 * inside a square content layout, plus three hidden corner buttons, with a drag listener whose
 * Runnable toggles them. Mode and state are static, while the window position lives in
 * layoutParams and is reused by every rebuild.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ViewWindowHelper;

/**
 * The face-cam overlay: a small draggable window with the camera preview (CameraView), shown over
 * the screen while recording. Camera mode 1 = the user turned the face cam on, 2 = off; state 1 =
 * the window is on screen.
 */
public class CameraController {
    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 2;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_HIDDEN = 0;

    public interface CameraCallback {
        void onComplete();
    }

    /**
     * Created by the first getInstance call and never cleared.
     */
    private static CameraController instance;
    private static int cameraMode = MODE_OFF;
    /**
     * Set only from showWindow and removeWindow, so it follows whether the view is really
     * attached.
     */
    private static int state = STATE_HIDDEN;

    /**
     * The window view; null whenever no window is shown, because removeWindow drops it.
     */
    private CameraView cameraView;
    /**
     * Created on the first build and passed to every later window and drag listener, so whatever
     * position it holds carries over to the next window.
     */
    private WindowManager.LayoutParams layoutParams;
    private CameraCallback callback;

    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public static int getCameraMode() {
        return cameraMode;
    }

    public static int getState() {
        return state;
    }

    /** Whether the round face-cam window is open on screen. */
    public static boolean isCropOpen() {
        // State becomes STATE_SHOWN only after ViewWindowHelper reports the view attached.
        return state == STATE_SHOWN;
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    /** Turns the face cam on and shows its window. The camera permission must be granted. */
    public void openCamera() {
        // The mode is set before showing, so it reads MODE_ON even if the window could not be
        // added.
        cameraMode = MODE_ON;
        showWindow();
        // The callback runs whether or not the window actually appeared.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Turns the face cam off and removes its window. */
    public void closeCamera() {
        cameraMode = MODE_OFF;
        removeWindow();
    }

    /** Takes the window off the screen and switches the face cam off, as when everything closes. */
    public void stop() {
        closeCamera();
    }

    /** Builds the window again (e.g. after the screen turned), keeping the face cam on. */
    public void restart() {
        // Does nothing while the window is hidden, so a face cam the user closed stays closed.
        if (state != STATE_SHOWN) {
            return;
        }
        // Removing nulls cameraView, so showWindow builds a brand-new view.
        removeWindow();
        showWindow();
    }

    /** Puts the window on top of the other overlays again. */
    public void refresh() {
        restart();
    }

    private void showWindow() {
        if (cameraView == null) {
            cameraView = buildView(RecordApplication.getInstance());
        }
        // Guards against adding the same view twice, which WindowManager rejects.
        if (!ViewWindowHelper.hasView(cameraView)) {
            ViewWindowHelper.addView(cameraView, layoutParams);
        }
        // State is taken from the real outcome, so a failed add leaves it STATE_HIDDEN.
        state = ViewWindowHelper.hasView(cameraView) ? STATE_SHOWN : STATE_HIDDEN;
    }

    private void removeWindow() {
        if (cameraView != null) {
            ViewWindowHelper.removeView(cameraView);
            // A detached CameraView drops its handler, so a window is never reused.
            cameraView = null;
        }
        // State is reset even when no view existed, so repeated calls end the same way.
        state = STATE_HIDDEN;
    }

    private CameraView buildView(Context context) {
        int size = DensityUtil.dpToPx(120f);
        int buttonSize = DensityUtil.dpToPx(24f);

        final CameraView view = new CameraView(context, null);
        RelativeLayout content = new RelativeLayout(context);
        // Gets the ids a layout file would give, so the children can be found by id like inflated
        // ones.
        content.setId(R.id.rly_content);
        CameraPreview preview = new CameraPreview(context, null);
        preview.setId(R.id.camera_preview);
        content.addView(preview, new RelativeLayout.LayoutParams(size, size));
        // Content and preview are both size by size, so the preview fills the square; buttons
        // added after it are drawn on top of it.
        view.addView(content, new RelativeLayout.LayoutParams(size, size));

        // Close sits top-right, rotate bottom-left and scale bottom-right; all three start GONE.
        view.addView(button(context, R.id.camera_view_close, android.R.drawable.ic_menu_close_clear_cancel),
                corner(buttonSize, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));
        view.addView(button(context, R.id.camera_view_rotate, android.R.drawable.ic_menu_rotate),
                corner(buttonSize, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT));
        view.addView(button(context, R.id.camera_view_scale, android.R.drawable.ic_menu_crop),
                corner(buttonSize, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT));
        // Built in code rather than inflated, so finish the "inflation" the view expects here.
        view.onFinishInflate();

        // Set only on the first build: the window starts at the right edge with a 16 dp margin, a
        // quarter of the way down. For example, on a 1080 px-wide screen with a 240 px size and a
        // 32 px margin, x = 808.
        if (layoutParams == null) {
            // With these flags the window takes no key focus, lets touches outside it reach the
            // windows below, and may extend past the screen edges; START|TOP makes x and y offsets
            // from the top-left.
            layoutParams = ViewWindowHelper.overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, Gravity.START | Gravity.TOP);
            layoutParams.x = DensityUtil.getScreenWidth() - size - DensityUtil.dpToPx(16f);
            layoutParams.y = DensityUtil.getScreenHeight() / 4;
        }

        // ViewWindowHelper decides when the Runnable runs; the Runnable only shows or hides the
        // corner buttons.
        view.setOnTouchListener(ViewWindowHelper.dragListener(view, layoutParams, new Runnable() {
            @Override
            public void run() {
                view.toggleControls();
            }
        }));
        return view;
    }

    private static ImageView button(Context context, int id, int icon) {
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setImageResource(icon);
        // Half-transparent black keeps the icons readable over the preview.
        button.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        button.setVisibility(View.GONE);
        return button;
    }

    private static RelativeLayout.LayoutParams corner(int size, int vertical, int horizontal) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Two parent-align rules pin a corner; for example, TOP plus RIGHT places the button
        // top-right.
        params.addRule(vertical);
        params.addRule(horizontal);
        return params;
    }
}
