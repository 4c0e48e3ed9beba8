/*
 * A horizontal bar of two compare buttons, both hidden until setOneStepBtnShow or
 * setTwoStepBtnShow reveals them. Both share one touch listener. It tells the
 * StickerTopTabListener to show the source while a finger is down, and the edit again on release
 * or cancel. Until a listener is set nothing happens and touches are not consumed.
 */
package com.dravelor.recorder.ui.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;

/**
 * The bar over the image while a tool with steps is open. Its first button appears after the
 * first step, the second once there are two or more; either, held down, shows the source image
 * in place of the edited one.
 */
public class StickerSettingTopView extends LinearLayout {

    public interface StickerTopTabListener {
        /** true while the source image should be shown instead of the edited one */
        void setShowSource(boolean showSource);
    }

    private StickerTopTabListener listener;
    private ImageView oneStepButton;
    private ImageView twoStepButton;

    public StickerSettingTopView(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public StickerSettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int size = DensityUtil.dpToPx(40);
        // One listener for both buttons, so either gives the same compare behaviour.
        OnTouchListener compare = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener == null) {
                    return false;
                }
                int action = event.getActionMasked();
                // Only down, up and cancel matter; moves keep the source shown until the finger
                // lifts, even if it slides off the button.
                if (action == MotionEvent.ACTION_DOWN) {
                    listener.setShowSource(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    listener.setShowSource(false);
                }
                // Consuming the down is what makes the button receive the matching up or cancel;
                // returning false would leave the source shown.
                return true;
            }
        };
        oneStepButton = new ImageView(context);
        oneStepButton.setImageResource(R.drawable.ph_btn_compare);
        oneStepButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        oneStepButton.setOnTouchListener(compare);
        twoStepButton = new ImageView(context);
        twoStepButton.setImageResource(R.drawable.ph_btn_compare);
        twoStepButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        twoStepButton.setOnTouchListener(compare);
        // Added before oneStepButton, so with end gravity in a left-to-right layout twoStepButton
        // sits to its left and oneStepButton sits at the far end.
        addView(twoStepButton, new LayoutParams(size, size));
        addView(oneStepButton, new LayoutParams(size, size));
        oneStepButton.setVisibility(GONE);
        twoStepButton.setVisibility(GONE);
    }

    public void setStickerTopTabListener(StickerTopTabListener listener) {
        this.listener = listener;
    }

    public void setOneStepBtnShow(boolean show) {
        oneStepButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTwoStepBtnShow(boolean show) {
        twoStepButton.setVisibility(show ? VISIBLE : GONE);
    }
}
