/*
 * Toolbar that drives a GraffitoView supplied from outside: it binds brush, eraser, undo and reset
 * buttons plus a brushes popup and an eraser popup, and passes each choice on to the GraffitoView.
 * After each stroke, undo or reset it checks whether the drawing is empty, enables or greys out
 * undo and reset to match, and tells an OnGraffitoStateListener. setGraffitoView, and setHasMosaic
 * if wanted, must be called before init, because init looks up the child views and registers on
 * the GraffitoView. Once the view is detached from its window its view references are nulled, so
 * it must not be driven afterwards.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.graffiti.BrushWidthRadioButton;
import com.ox.graffiti.BrushWidthRadioButtonOld;
import com.ox.graffiti.BrushesPopupView;
import com.ox.graffiti.ColorRadioButton;
import com.ox.graffiti.GraffitoView;
import com.ox.graffiti.SelectorPopupView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.ui.CheckableImageView;

public class DoodleBarView extends LinearLayout {

    private CustomTabButton brushButton;

    private CustomTabButton eraserButton;

    private CustomTabButton undoButton;

    private CustomTabButton resetButton;

    private CheckableImageView brushBackground;

    private CheckableImageView eraserBackground;

    private GraffitoView graffitoView;

    private BrushesPopupView brushesPopupView;

    private SelectorPopupView eraserPopupView;

    private Animation animationIn;

    private Animation animationOut;

    /**
     * Drawing brush type given to the GraffitoView at setup, and restored when the user leaves the
     * eraser tab for the brush tab.
     */
    private int brushType = 2;

    /**
     * Read only in bindViews, so it has to be set before init; it picks the default colour slot, 3
     * with mosaic and 2 without.
     */
    private boolean hasMosaic = true;

    /**
     * Last non-zero colour type chosen in the brushes popup, handed to GraffitoView.reset when the
     * reset button is pressed.
     */
    private int mosaicType;

    /**
     * When true, hiding this bar leaves undo and reset as they are; when false, hiding greys them
     * out.
     */
    private boolean saveStatus = false;

    private OnGraffitoStateListener doodleBarListener;

    public DoodleBarView(Context context) {
        super(context);
    }

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSaveStatus(boolean saveStatus) {
        this.saveStatus = saveStatus;
    }

    public void setHasMosaic(boolean hasMosaic) {
        this.hasMosaic = hasMosaic;
    }

    /**
     * Order matters: setupGraffito binds the children and reads graffitoView, and setupListener
     * then registers the draw callbacks on it.
     */
    public void init() {
        setupGraffito();
        setupListener();
    }

    /**
     * Receives true when a finished stroke leaves the drawing non-empty, and false when a stroke,
     * undo or reset leaves it empty; an undo or reset that leaves content sends nothing.
     */
    public interface OnGraffitoStateListener {
        void onStateChanged(boolean hasGraffito);
    }

    public void setGraffitoView(GraffitoView graffitoView) {
        this.graffitoView = graffitoView;
    }

    /**
     * bindViews must run first because every later step uses the bound buttons.
     * initGraffitoPadding turns undo on, but setGraffitoAllFunctionEnable(true) then runs with
     * undoWasEnabled still false, so undo and reset end up disabled at alpha 128 and the brush tab
     * is checked.
     */
    private void setupGraffito() {
        bindViews();
        initGraffitoPadding();
        setButtonColors(getResources().getColor(R.color.image_edit_sencond_text_color),
                getResources().getColor(R.color.accent_color));
        setGraffitoAllFunctionEnable(true);
    }

    private void setupListener() {
        graffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {
            @Override
            public void onDrawFinished(View v, float x, float y) {
                // Rechecked after every stroke, since an eraser stroke can leave the drawing empty
                // again.
                if (!graffitoView.isEmpty()) {
                    setGraffitoOperateButtonsEnable(true);
                    if (doodleBarListener != null) {
                        doodleBarListener.onStateChanged(true);
                    }
                } else {
                    setGraffitoOperateButtonsEnable(false);
                    if (doodleBarListener != null) {
                        doodleBarListener.onStateChanged(false);
                    }
                }
            }

            @Override
            public void onDrawStarted(View v, float x, float y) {

            }

            @Override
            public void onTouchDown() {
                // Touching the canvas closes both popups, and each close also clears the
                // GraffitoView's pop-view flag.
                setEraserPopupView(GONE);
                setBrushesPopupView(GONE);
            }
        });
        graffitoView.setBrushType(brushType);
    }

    public int getMosaicType() {
        return mosaicType;
    }

    private void bindViews() {
        brushButton = (CustomTabButton) findViewById(R.id.graffito_btn_brush);
        brushButton.setOnClickListener(buttonClickListener);
        eraserButton = (CustomTabButton) findViewById(R.id.graffito_btn_eraser);
        eraserButton.setOnClickListener(buttonClickListener);
        undoButton = (CustomTabButton) findViewById(R.id.graffito_btn_undo);
        undoButton.setOnClickListener(buttonClickListener);
        undoButton.setEnabled(false);
        undoButton.setAlpha(128);
        resetButton = (CustomTabButton) findViewById(R.id.graffito_btn_reset);
        resetButton.setOnClickListener(buttonClickListener);
        undoButton.setEnabled(false);
        undoButton.setAlpha(128);
        brushBackground = (CheckableImageView) findViewById(R.id.graffito_btn_brush_bg);
        eraserBackground = (CheckableImageView) findViewById(R.id.graffito_btn_eraser_bg);
        brushesPopupView = (BrushesPopupView) findViewById(R.id.graffito_popup_brushes);
        brushesPopupView.setHasMosaic(hasMosaic);
        brushesPopupView.init();
        // A colour slot of type 0 loads an image resource into the GraffitoView. Any other type
        // switches to brush type 2, applies that colour type and colour, and records the type in
        // mosaicType, so picking a type-0 slot leaves mosaicType unchanged.
        brushesPopupView.setColorCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                ColorRadioButton colorBtn = (ColorRadioButton) group.findViewById(checkedId);
                int brushColor = colorBtn.getColor();
                int type = colorBtn.getType();
                int imageRes = colorBtn.getImage();
                if (type == 0) {
                    graffitoView.setCustomResource(imageRes);
                } else {
                    graffitoView.setBrushType(2);
                    graffitoView.setColorType(type);
                    graffitoView.setBrushColor(brushColor);
                    mosaicType = type;
                }
            }
        });
        brushesPopupView.setWidthCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                BrushWidthRadioButtonOld widthBtn = (BrushWidthRadioButtonOld) group.findViewById(checkedId);
                float brushWidth = widthBtn.getBrushWidth();
                graffitoView.setBrushWidth(brushWidth);
            }
        });
        // Default selections: width slot 2, and colour slot 3 or 2 depending on hasMosaic.
        brushesPopupView.checkWidth(2, true);
        if (hasMosaic) {
            brushesPopupView.checkColor(3, true);
        } else {
            brushesPopupView.checkColor(2, true);
        }
        eraserPopupView = (SelectorPopupView) findViewById(R.id.graffito_popup_eraser);
        eraserPopupView.setContentLayout(R.layout.graffito_popup_brush_width);
        eraserPopupView.setOnRadioCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                BrushWidthRadioButton widthBtn = (BrushWidthRadioButton) group.findViewById(checkedId);
                float brushWidth = widthBtn.getBrushWidth();
                graffitoView.setEraserWidth(brushWidth);
            }
        });
        eraserPopupView.checkItem(2, true);
    }

    /**
     * Snapshot of undo's enabled state taken when all functions are disabled, so re-enabling can
     * restore undo and reset only if there was something to undo.
     */
    private boolean undoWasEnabled = false;

    /**
     * Example: undo is enabled and the method is called with false, so undoWasEnabled becomes true
     * and all four buttons drop to alpha 128. A later call with true brings undo and reset back at
     * 255. The reset button follows undo's saved state, not its own, and every call ends by
     * checking the brush tab.
     */
    protected void setGraffitoAllFunctionEnable(boolean enable) {
        graffitoView.setEnabled(enable);
        brushButton.setEnabled(enable);
        eraserButton.setEnabled(enable);
        if (!enable) {
            undoWasEnabled = undoButton.isEnabled();
        }
        undoButton.setEnabled(enable && undoWasEnabled);
        resetButton.setEnabled(enable && undoWasEnabled);
        brushButton.setAlpha(enable ? 255 : 128);
        eraserButton.setAlpha(enable ? 255 : 128);
        undoButton.setAlpha(enable && undoWasEnabled ? 255 : 128);
        resetButton.setAlpha(enable && undoWasEnabled ? 255 : 128);
        selectBrushTab();
    }

    /**
     * Enabled shows the active undo and reset icons at full alpha with active text colour;
     * disabled shows the plain doodle icons at alpha 128.
     */
    private void setGraffitoOperateButtonsEnable(boolean enable) {
        int alpha = enable ? 255 : 128;
        undoButton.setImageResources(enable ? R.drawable.magic_gif_undo_icon : R.drawable.tool_icon_doodle_undo, -1);
        undoButton.setEnabled(enable);
        undoButton.setAlpha(alpha);
        undoButton.setTextColorStatus(enable);
        resetButton.setImageResources(enable ? R.drawable.edit_photo_icon_reset : R.drawable.tool_icon_doodle_refresh, -1);
        resetButton.setEnabled(enable);
        resetButton.setAlpha(alpha);
        resetButton.setTextColorStatus(enable);
    }

    private void initGraffitoPadding() {
        graffitoView.setContentPadding(0.0f);
        undoButton.setEnabled(true);
        undoButton.setAlpha(255);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int id = v.getId();
            if (id == R.id.graffito_btn_brush) {
                eraserPopupView.setVisibility(GONE);
                selectBrushTab();
                boolean brushRestored = false;
                // 268435457 is the brush type the eraser tab sets. Only when coming back from it
                // is the saved drawing brushType restored, and then, for colour type 1, the
                // current brush colour is applied again.
                if (graffitoView.getBrushType() == 268435457) {
                    graffitoView.setBrushType(brushType);
                    brushRestored = true;
                }
                if (brushRestored && graffitoView.getColorType() == 1) {
                    graffitoView.setBrushColor(graffitoView.getBrushColor());
                }
                // Pressing the brush tab again toggles its popup open or closed.
                if (brushesPopupView.isShown()) {
                    setBrushesPopupView(GONE);
                } else {
                    setBrushesPopupView(VISIBLE);
                }
            } else if (id == R.id.graffito_btn_eraser) {
                brushesPopupView.setVisibility(GONE);
                selectEraserTab();
                // The eraser tab forces the eraser brush type and toggles the eraser popup,
                // closing the brushes popup without animation first.
                if (graffitoView.getBrushType() != 268435457) {
                    graffitoView.setBrushType(268435457);
                }
                if (eraserPopupView.isShown()) {
                    setEraserPopupView(GONE);
                } else {
                    setEraserPopupView(VISIBLE);
                }
            } else if (id == R.id.graffito_btn_undo) {
                graffitoView.undo();
                if (graffitoView.isEmpty()) {
                    setGraffitoOperateButtonsEnable(false);
                    if (doodleBarListener != null) {
                        doodleBarListener.onStateChanged(false);
                    }
                } else {
                    setGraffitoOperateButtonsEnable(true);
                }
            } else if (id == R.id.graffito_btn_reset) {
                // Reset clears the drawing according to the last recorded mosaicType, and the
                // buttons are then refreshed from isEmpty just as after an undo.
                graffitoView.reset(mosaicType);
                if (graffitoView.isEmpty()) {
                    setGraffitoOperateButtonsEnable(false);
                    if (doodleBarListener != null) {
                        doodleBarListener.onStateChanged(false);
                    }
                } else {
                    setGraffitoOperateButtonsEnable(true);
                }
            }
        }
    };

    /**
     * Does nothing when the popup already has the requested visibility. Showing makes it visible
     * before the slide-in starts; hiding starts the slide-out and then sets the visibility. Either
     * way the GraffitoView's pop-view flag is kept in step.
     */
    public void setBrushesPopupView(int visibility) {
        if (brushesPopupView.getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                graffitoView.setHasPopView(true);
                brushesPopupView.setVisibility(visibility);
                brushesPopupView.startAnimation(getAnimationIn());
            } else {
                graffitoView.setHasPopView(false);
                brushesPopupView.startAnimation(getAnimationOut());
                brushesPopupView.setVisibility(visibility);
            }
        }
    }

    private void selectBrushTab() {
        brushButton.setChecked(true);
        brushBackground.setChecked(true);
        eraserButton.setChecked(false);
        eraserBackground.setChecked(false);
    }

    private void selectEraserTab() {
        brushButton.setChecked(false);
        brushBackground.setChecked(false);
        eraserButton.setChecked(true);
        eraserBackground.setChecked(true);
    }

    public View getBrushesPopupView() {
        return brushesPopupView;
    }

    public View getEraserPopupView() {
        return eraserPopupView;
    }

    public void setEraserPopupView(int visibility) {
        if (eraserPopupView.getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                graffitoView.setHasPopView(true);
                eraserPopupView.setVisibility(visibility);
                eraserPopupView.startAnimation(getAnimationIn());
            } else {
                graffitoView.setHasPopView(false);
                eraserPopupView.startAnimation(getAnimationOut());
                eraserPopupView.setVisibility(visibility);
            }
        }
    }

    /**
     * Loaded once and then reset on each later call, so the same Animation object is reused for
     * every show.
     */
    private Animation getAnimationIn() {
        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(getContext(),R.anim.bottom_in);
        } else {
            animationIn.reset();
        }
        return animationIn;
    }

    private Animation getAnimationOut() {
        if (animationOut == null) {
            animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        } else {
            animationOut.reset();
        }
        return animationOut;
    }

    /**
     * Runs on detach. Every public method that touches these views will throw a
     * NullPointerException afterwards, apart from setGraffitiBitmap, which checks graffitoView.
     */
    private void releaseViews() {
        graffitoView = null;
        brushButton = null;
        eraserButton = null;
        undoButton = null;
        resetButton = null;
        brushesPopupView = null;
        eraserPopupView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseViews();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!saveStatus && (visibility == GONE || visibility == INVISIBLE)) {
            setGraffitoOperateButtonsEnable(false);
        }
    }

    /**
     * Decides whether the next bitmap goes through setBitmap(bitmap, true) for the first one or
     * through updateBitmap for later ones.
     */
    private boolean firstBitmap = true;

    /**
     * A null view or null bitmap is ignored and the first-bitmap flag is left unchanged. Otherwise
     * the GraffitoView is enabled after the bitmap is applied.
     */
    public void setGraffitiBitmap(Bitmap bitmap) {
        if (graffitoView == null || bitmap == null) return;
        if (firstBitmap) {
            graffitoView.setBitmap(bitmap, true);
            firstBitmap = false;
        } else {
            graffitoView.updateBitmap(bitmap);
        }
        graffitoView.setEnabled(true);
    }

    /**
     * Needs bindViews to have run. Brush and eraser get a normal and a checked icon, while undo
     * and reset get -1 as their second resource.
     */
    public void setButtonColors(int gray, int accent) {
        brushButton.setImageResources(R.drawable.tool_icon_doodle_paint, R.drawable.tool_icon_doodle_paint_light);
        brushButton.setTextColors(gray, accent);

        eraserButton.setImageResources(R.drawable.tool_icon_doodle_rerser, R.drawable.tool_icon_doodle_rerser_light);
        eraserButton.setTextColors(gray, accent);

        undoButton.setImageResources(R.drawable.tool_icon_doodle_undo, -1);
        undoButton.setTextColors(gray, accent);

        resetButton.setImageResources(R.drawable.tool_icon_doodle_refresh, -1);
        resetButton.setTextColors(gray, accent);
    }

    public void setDoodleBarViewListener(OnGraffitoStateListener doodleBarListener) {
        this.doodleBarListener = doodleBarListener;
    }
}
