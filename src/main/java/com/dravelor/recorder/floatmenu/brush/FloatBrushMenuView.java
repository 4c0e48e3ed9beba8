/*
 * Hosts the drawing toolbar in a full-screen overlay window containing a BrushView, the size
 * slider and a color picker. It listens to all three and passes size, color, eraser and undo
 * actions to the BrushView while keeping the button icons in sync. The click handler switches
 * between the main menu row and the brush-setting panel. Closing through the close button or Back
 * calls OnMenuHideListener, which must be set first. After attach, the saved slider position is
 * replayed to restore the size preview.
 */
package com.dravelor.recorder.floatmenu.brush;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.ui.screenShots.ScreenShotRecorder;
import com.dravelor.recorder.utils.ViewWindowHelper;
import com.dravelor.recorder.widget.CircleView;
import com.dravelor.recorder.widget.ColorPickerView;

public class FloatBrushMenuView extends RelativeLayout implements View.OnClickListener, BrushSizeView.OnBrushSizeChangeListener, BrushView.OnContentChangeListener, ColorPickerView.OnColorPickerChangeListener {

    private OnMenuHideListener menuHideListener;
    private LinearLayout menuLayout;
    private LinearLayout brushSettingLayout;
    private BrushSizeView brushSizeView;
    private BrushView brushView;
    private ImageView eraserButton;
    /**
     * Mirrors the BrushView mode so the eraser icon and the color swatch stay consistent with it.
     */
    private boolean eraserMode = false;
    private ImageView cancelButton;
    /**
     * True while the undo icon shows its pressed state, meaning at least one stroke exists. The
     * icon is swapped only when this changes.
     */
    private boolean cancelPressed = false;
    private ImageView colorPickerButton;
    private RelativeLayout colorPickerLayout;
    private ColorPickerView colorPicker;
    private CircleView currentColorView;
    private CircleView settingColorView;
    private WindowManager.LayoutParams windowParams;


    public FloatBrushMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowParams();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuLayout = findViewById(R.id.lly_menu);
        brushSizeView = findViewById(R.id.view_brush_size);
        brushSettingLayout = findViewById(R.id.lly_brush_setting);
        brushView = findViewById(R.id.brush_view);
        eraserButton = findViewById(R.id.img_eraser);
        colorPickerButton = findViewById(R.id.img_color_picker);
        cancelButton = findViewById(R.id.img_cancel);
        colorPicker = findViewById(R.id.color_picker);
        currentColorView = findViewById(R.id.color_view_current);
        settingColorView = findViewById(R.id.color_view_setting);
        colorPickerLayout = findViewById(R.id.rly_color_picker);

        findViewById(R.id.lly_menu).setOnClickListener(this);
        findViewById(R.id.img_screen_shot).setOnClickListener(this);
        findViewById(R.id.img_eraser).setOnClickListener(this);
        findViewById(R.id.img_cancel).setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.img_brush_setting_close).setOnClickListener(this);
        colorPickerLayout.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        colorPicker.setOnColorPickerChangeListener(this);
        brushSizeView.setOnBrushSizeChangeListener(this);
        brushView.setContentChangeListener(this);

        // Once a color has been chosen, a persisted flag swaps the picker button for the color
        // swatch layout.
        if (AppSettings.hasSetBrushColor()) {
            colorPickerButton.setVisibility(GONE);
            colorPickerLayout.setVisibility(VISIBLE);
        }
        settingColorView.setEraserStatus(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A saved x of -1 skips the replay.
        if (AppSettings.getBrushPositionX() != -1) {
            // Replays the saved slider position to restore the brush size and color preview.
            ThreadPool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only a synthetic ACTION_DOWN is sent at the saved x and y 0. It resizes and
                    // moves the preview dot, but it saves nothing and never calls onSizeChanged,
                    // because those happen only on ACTION_UP.
                    MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 100, MotionEvent.ACTION_DOWN, AppSettings.getBrushPositionX(), 0, 0);
                    brushSizeView.onTouch(brushSizeView, motionEvent);
                    settingColorView.setColor(AppSettings.getBrushColor());
                }
            }, 500);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.img_close:
                // There is no null check, so setMenuHideListener must be called before the close
                // button can be used.
                menuHideListener.onMenuHide();
                break;
            case R.id.img_screen_shot:
                ScreenShotRecorder.getInstance().startCapture();
                break;
            case R.id.rly_color_picker:
            case R.id.img_color_picker:
                // Opening the color settings first leaves eraser mode, resetting the icon, the
                // swatch and BrushView (0 means draw). It then swaps the menu row for the settings
                // panel.
                if (eraserMode) {
                    eraserMode = false;
                    currentColorView.setEraserStatus(eraserMode);
                    brushView.setMode(0);
                    eraserButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_brush_eraser_normal));
                }
                brushSettingLayout.setVisibility(VISIBLE);
                menuLayout.setVisibility(GONE);
                break;
            case R.id.img_eraser:
                eraserMode = !eraserMode;
                eraserButton.setImageDrawable(eraserMode ? getContext().getDrawable(R.drawable.ic_brush_eraser_pressed) : getContext().getDrawable(R.drawable.ic_brush_eraser_normal));
                // For BrushView.setMode, 1 selects erasing and 0 selects drawing.
                brushView.setMode(eraserMode ? 1 : 0);
                currentColorView.setEraserStatus(eraserMode);
                break;
            case R.id.img_cancel:
                brushView.undo();
                break;
            case R.id.img_brush_setting_close:
                brushSettingLayout.setVisibility(GONE);
                menuLayout.setVisibility(VISIBLE);
                break;
            default:
        }
    }


    /**
     * Uses the same type choice by API level as the ball overlay. The flags leave out
     * NOT_FOCUSABLE and NOT_TOUCH_MODAL, so this window can take key focus, which dispatchKeyEvent
     * relies on to see Back.
     */
    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= 26) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void addToWindow() {
        ViewWindowHelper.addView(this, windowParams);
    }

    public void removeFromWindow() {
        ViewWindowHelper.removeView(this);
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    public void setMenuHideListener(OnMenuHideListener menuHideListener) {
        this.menuHideListener = menuHideListener;
    }

    /** With setMenuHideListener, lets Kotlin callers use menuHideListener as a property. */
    public OnMenuHideListener getMenuHideListener() {
        return menuHideListener;
    }

    @Override
    public void onSizeChanged(float size) {
        // The slider's dot width in pixels, truncated to an int, becomes the width of the next
        // strokes.
        brushView.setStrokeWidth((int) size);
    }

    @Override
    public void onContentChanged(boolean isEmptyContent) {
        // Every finished stroke sends false, but the icon switches only on the first one. The
        // value true arrives when undo empties the stroke list.
        if (!isEmptyContent && !cancelPressed) {
            cancelPressed = true;
            cancelButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_brush_cancel_pressed));
        } else if (isEmptyContent) {
            cancelPressed = false;
            cancelButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_brush_cancel_normal));
        }
    }

    @Override
    public void onColorChanged(ColorPickerView picker, int color, boolean changedByUser) {
        // Updates both swatches and the brush, which also leaves eraser mode, and always saves the
        // color to settings.
        settingColorView.setColor(color);
        brushView.setPaintColor(color);
        currentColorView.setColor(color);
        if (!AppSettings.hasSetBrushColor()) {
            AppSettings.markBrushColorSet();
            colorPickerButton.setVisibility(GONE);
            colorPickerLayout.setVisibility(VISIBLE);
        }
        AppSettings.setBrushColor(color);
    }

    @Override
    public void onColorPickStart(ColorPickerView picker) {

    }

    @Override
    public void onColorPickEnd(ColorPickerView picker, int color) {

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        // The listener runs for every Back key event, both press and release, and the event is
        // still reported as not consumed. A null listener throws here too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            menuHideListener.onMenuHide();
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    public interface OnMenuHideListener {
        void onMenuHide();
    }
}
