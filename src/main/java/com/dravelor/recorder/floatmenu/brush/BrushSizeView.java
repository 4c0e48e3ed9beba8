/*
 * Works as a horizontal slider that sets the brush size. A touch's x position along the view is
 * turned into a ratio from 0 to 1. The ratio sets both the side length and the position of a
 * square preview dot. When the finger lifts, the ratio, dot width and x are saved to AppSettings
 * and the listener receives the dot width. Track bounds are measured on the first touch after
 * layout, not at inflation.
 */
package com.dravelor.recorder.floatmenu.brush;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;

public class BrushSizeView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Smallest side of the preview dot, reached at ratio 0.
     */
    private final int baseSize = (int) DensityUtil.dpToPx(8);
    /**
     * Half of the side growth across the track: the side is ratio * 2 * sizeScale + baseSize, so
     * it runs from 8dp up to just under 28dp.
     */
    private final int sizeScale = (int) DensityUtil.dpToPx(10);
    private float touchX = 0;
    private int leftEdge = -1;
    private int rightEdge = -1;
    private int trackLength = 0;
    private View sliderView;
    private ViewGroup.LayoutParams sliderParams;
    private float sizeRatio;
    private OnBrushSizeChangeListener sizeListener;

    public BrushSizeView(Context context) {
        this(context, null);
    }

    public BrushSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sliderView = findViewById(R.id.view_slider);
        // Loaded from settings but overwritten by the first touch, which recomputes the ratio from
        // the touch position.
        sizeRatio = AppSettings.getBrushSizeProgress();
        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are taken lazily because the width is 0 before layout; touches that arrive
        // earlier are consumed and do nothing.
        if (leftEdge == -1 || rightEdge == -1) {
            if (getWidth() == 0 || getHeight() == 0) {
                return true;
            }
            leftEdge = 0;
            rightEdge = getWidth();
            trackLength = rightEdge - leftEdge;
            sliderParams = sliderView.getLayoutParams();
        }
        touchX = event.getX();
        // Clamps the dot's left edge to the range from leftEdge to rightEdge minus the dot width.
        // For example, with a 300px track and a 20px dot, a touch at 310 becomes 280, giving a
        // ratio of 280/300 ≈ 0.93.
        if (event.getX() > rightEdge - sliderView.getWidth()) {
            touchX = rightEdge - sliderView.getWidth();
        } else if (touchX < leftEdge) {
            touchX = leftEdge;
        }
        sizeRatio = (float) (touchX - leftEdge) / (float) (trackLength);
        // Example with baseSize 16px and sizeScale 20px: ratio 0.5 gives 0.5 * 40 + 16 = 36px for
        // both width and height.
        sliderParams.width = (int) (sizeRatio * 2 * sizeScale + baseSize);
        sliderParams.height = (int) (sizeRatio * 2 * sizeScale + baseSize);
        sliderView.setLayoutParams(sliderParams);
        sliderView.setX(touchX);
        switch (event.getAction()) {
            // Only a release saves the values and notifies the listener; down and move events
            // resize and move the dot only.
            case MotionEvent.ACTION_UP:
                AppSettings.setBrushSizeProgress(sizeRatio);
                AppSettings.setBrushSize(sliderView.getWidth());
                AppSettings.setBrushPositionX(touchX);
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(sliderView.getWidth());
                }
                break;
        }
        return true;
    }

    public void setOnBrushSizeChangeListener(OnBrushSizeChangeListener listener) {
        this.sizeListener = listener;
    }

    public interface OnBrushSizeChangeListener {
        void onSizeChanged(float size);
    }
}
