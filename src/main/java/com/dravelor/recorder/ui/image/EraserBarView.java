/*
 * Bar for an image eraser with an erase mode, a repair mode and an exchange action. Tapping the
 * erase or repair tab sets the ImageEraserView's paint style and toggles that mode's size slider
 * panel. Slider moves set the width for whichever tab is checked. As the eraser's listener, the
 * bar shows step buttons on the StickerSettingTopView and turns the activity's confirm on or off.
 * setEraserView, setSettingTopView and setActivity must be called before events arrive, and init
 * must be called before any clicks.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.image.eraser.ImageEraserView;

public class EraserBarView extends LinearLayout implements
        StickerSettingTopView.StickerTopTabListener,
        ImageEraserView.EraserListener,
        CustomSizeSeekBarListener {

    private CustomTabButton eraseButton;

    private CustomTabButton repairButton;

    private CustomTabButton exchangeButton;

    private View eraseSeekLayout;

    private View repairSeekLayout;

    private CustomSizeSeekBar eraseSeekBar;

    private CustomSizeSeekBar repairSeekBar;

    private ImageEraserView eraserView;

    private StickerSettingTopView settingTopView;

    /**
     * Slider values from 0 to 100, both starting at 30 to match the seek bar defaults.
     */
    private int eraseWidth;

    private int repairWidth;

    private Animation animationIn;

    private Animation animationOut;

    /**
     * Whether the erase slider panel is treated as open; it decides whether the next erase tap
     * shows or hides it.
     */
    private boolean eraseSeekShown;

    /**
     * Same as eraseSeekShown, but for the repair slider panel.
     */
    private boolean repairToggled;

    private ImageEditActivity editActivity;
    
    public EraserBarView(Context context) {
        super(context);
    }

    public EraserBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EraserBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void init() {
        setupDefaults();
    }

    private void setupDefaults() {
        bindViews();
        setButtonColors(getResources().getColor(R.color.image_edit_sencond_text_color),
                getResources().getColor(R.color.accent_color));
        eraseWidth = 30;
        repairWidth = 30;
        eraseSeekShown = true;
        repairToggled = false;
        selectEraseTab();
    }

    /**
     * Acts only on a real change. When hiding with animation, GONE is set in the end callback so
     * the panel stays visible while it slides out. The shared out-animation gets its listener
     * replaced each time, so it always hides the panel it was last started on.
     */
    private void setPanelVisible(final View panelView, boolean show, boolean animation) {
        if (show && panelView.getVisibility() != VISIBLE) {
            panelView.setVisibility(VISIBLE);
            if (animation) panelView.startAnimation(getAnimationIn());
        } else if (!show && panelView.getVisibility() == VISIBLE) {
            if (animation) {
                Animation animationOut = getAnimationOut();
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        panelView.setVisibility(GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                panelView.startAnimation(animationOut);
            } else {
                panelView.setVisibility(GONE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int id = v.getId();
            if (id == R.id.btn_eraser_erase) {
                selectEraseTab();
                setPanelVisible(repairSeekLayout, false, false);
                // Trace: at the start eraseSeekShown is true, so the first erase tap hides the
                // panel with animation and a second tap shows it again. Coming from repair
                // (repairToggled true, eraseSeekShown false), the panel is shown without animation
                // because the repair panel was just hidden instantly.
                setPanelVisible(eraseSeekLayout, !eraseSeekShown, !repairToggled || eraseSeekShown);
                eraseSeekShown = !eraseSeekShown;
                repairToggled = false;
                // Paint style 1 is set by the erase tab and 2 by the repair tab.
                eraserView.setPaintStyle(1);
            } else if (id == R.id.btn_eraser_repair) {
                selectRepairTab();
                eraseSeekLayout.setVisibility(GONE);
                setPanelVisible(eraseSeekLayout, false, false);
                // Mirrors the erase branch: it toggles the repair panel and animates unless
                // switching over from an open erase panel. Leaving erase always marks its panel
                // closed.
                setPanelVisible(repairSeekLayout, !repairToggled, !eraseSeekShown || repairToggled);
                repairToggled = !repairToggled;
                eraseSeekShown = false;
                eraserView.setPaintStyle(2);
            } else if (id == R.id.btn_eraser_exchange) {
                eraserView.exchange();
            }
        }
    };

    private void bindViews() {
        eraseButton = (CustomTabButton) findViewById(R.id.btn_eraser_erase);
        eraseButton.setOnClickListener(clickListener);
        repairButton = (CustomTabButton) findViewById(R.id.btn_eraser_repair);
        repairButton.setOnClickListener(clickListener);
        exchangeButton = (CustomTabButton) findViewById(R.id.btn_eraser_exchange);
        exchangeButton.setOnClickListener(clickListener);
        eraseSeekLayout = findViewById(R.id.ll_size_seek_erase);
        // Both sliders run from 0 to 100 and start at 30, the same value setupDefaults gives the
        // widths.
        eraseSeekBar = (CustomSizeSeekBar) findViewById(R.id.size_seekbar_erase);
        eraseSeekBar.setOnSeekBarChangeListener(this);
        eraseSeekBar.setMax(100);
        eraseSeekBar.setProgress(30);
        repairSeekLayout = findViewById(R.id.ll_size_seek_repair);
        repairSeekBar = (CustomSizeSeekBar) findViewById(R.id.size_seekbar_repair);
        repairSeekBar.setOnSeekBarChangeListener(this);
        repairSeekBar.setMax(100);
        repairSeekBar.setProgress(30);
    }

    private void selectEraseTab() {
        eraseButton.setChecked(true);
        repairButton.setChecked(false);
        // Brings the slider back to the stored erase width, since both modes share the same
        // progress callback.
        eraseSeekBar.setProgress(eraseWidth);
    }

    private void selectRepairTab() {
        eraseButton.setChecked(false);
        repairButton.setChecked(true);
        repairSeekBar.setProgress(repairWidth);
    }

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

    public void setButtonColors(int gray, int accent) {
        eraseButton.setImageResources(R.drawable.tool_icon_eraser, R.drawable.tool_icon_eraser_light);
        eraseButton.setTextColors(gray, accent);

        repairButton.setImageResources(R.drawable.tool_icon_eraser_reset, R.drawable.tool_icon_eraser_reset_light);
        repairButton.setTextColors(gray, accent);

        exchangeButton.setImageResources(R.drawable.tool_icon_eraser_change, -1);
        exchangeButton.setTextColors(gray, gray);
    }

    public void setEraserView(ImageEraserView eraserView) {
        this.eraserView = eraserView;
        this.eraserView.setEraserListener(this);
    }

    public void setSettingTopView(StickerSettingTopView settingTopView) {
        this.settingTopView = settingTopView;
        this.settingTopView.setStickerTopTabListener(this);
    }

    public void setActivity(ImageEditActivity activity) {
        editActivity = activity;
    }

    /**
     * State flags and widths reset at once, but the tab and panel update is posted 300 ms later,
     * so an erase tap within that window sees the reset flags before the panel matches them. Both
     * step buttons are hidden immediately.
     */
    public void reset() {
        eraseWidth = 30;
        repairWidth = 30;
        eraseSeekShown = true;
        repairToggled = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                selectEraseTab();
                setPanelVisible(eraseSeekLayout, true, false);
                setPanelVisible(repairSeekLayout, false, false);

            }
        }, 300);
        settingTopView.setOneStepBtnShow(false);
        settingTopView.setTwoStepBtnShow(false);
    }

    public void resetState() {
        reset();
    }

    @Override
    public void setShowSource(boolean showSource){
        eraserView.setShowSrc(showSource);
    }

    @Override
    public void onStepChanged(int step) {
        if (step == 0) {
            settingTopView.setOneStepBtnShow(false);
            settingTopView.setTwoStepBtnShow(false);
            editActivity.setConfirmEnabled(false);
        } else if (step == 1) {
            settingTopView.setOneStepBtnShow(true);
            settingTopView.setTwoStepBtnShow(false);
            editActivity.setConfirmEnabled(true);
        } else if (step == 2) {
            settingTopView.setOneStepBtnShow(true);
            settingTopView.setTwoStepBtnShow(true);
            editActivity.setConfirmEnabled(true);
        } else  {
            settingTopView.setOneStepBtnShow(true);
            settingTopView.setTwoStepBtnShow(true);
            editActivity.setConfirmEnabled(true);
        }
    }

    /**
     * 隐藏粗细调节面板
     */
    @Override
    public void hideSeekPanels() {
        setPanelVisible(eraseSeekLayout, false, true);
        setPanelVisible(repairSeekLayout, false, true);
        // Clearing both flags makes the next tap on either tab open its panel again.
        eraseSeekShown = false;
        repairToggled = false;
    }

    @Override
    public void progressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
        // The width goes to whichever tab is checked, not to the seek bar that fired.
        if (eraseButton.isChecked()) {
            eraseWidth = progress;
            if (eraserView != null) {
                eraserView.setPaintWidthErase(eraseWidth);
            }
        } else if (repairButton.isChecked()) {
            repairWidth = progress;
            if (eraserView != null) {
                eraserView.setPaintWidthRepair(repairWidth);
            }
        }
    }

    @Override
    public void startTracking(CustomSizeSeekBar seekBar) {
        // Shows the width preview circle on the eraser view only while a slider is being dragged;
        // stopTracking turns it off.
        if (eraserView != null) {
            eraserView.setDrawPaintWidthCircle(true);
        }
    }

    @Override
    public void stopTracking(CustomSizeSeekBar seekBar) {
        if (eraserView != null) {
            eraserView.setDrawPaintWidthCircle(false);
        }
    }
}
