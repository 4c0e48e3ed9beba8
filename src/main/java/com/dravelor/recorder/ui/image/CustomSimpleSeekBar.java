/*
 * A horizontal seek bar view that draws a gradient-filled rounded track and a bitmap thumb, and
 * maps the thumb's left edge to an integer progress from 0 to maxProgress. onSizeChanged builds
 * the track, thumb and gradient geometry from the view size and the colors array, so
 * setBackGroundColor needs to be called before the view is sized. Touches go through onTouchEvent:
 * a finger lift moves the thumb directly, and other events go to a GestureDetector whose scroll
 * callback moves the thumb. Touch updates and setProgress both report the new progress to the
 * listener.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;

/**
 * 自定义seekbar
 */
public class CustomSimpleSeekBar extends View {

    private Bitmap thumbBitmap;
    private RectF thumbRect;
    private RectF barRect;
    private Paint barPaint;
    private Paint bitmapPaint;
    private int viewWidth;
    private int viewHeight;
    private int barHeight;
    private int[] colors;

    private int progress;
    private int thumbWidth;
    /**
     * Left edge of the thumb in pixels, kept between 0 and maxThumbX.
     */
    private float thumbX;
    /**
     * Equals viewWidth minus thumbWidth, so the whole thumb stays inside the view.
     */
    private float maxThumbX;

    /**
     * A float, so progress / maxProgress divides in floating point rather than truncating to 0.
     */
    private float maxProgress;
    private GestureDetector gestureDetector;
    private OnProgressChangeListener listener;

    public CustomSimpleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSimpleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_bar_thumb);
        // The thumb is drawn as a square, thumbWidth on each side.
        thumbWidth = DensityUtil.dpToPx(15.0F);
        thumbRect = new RectF();
        barHeight = DensityUtil.dpToPx(5.0F);
        barRect = new RectF();

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        SeekGestureListener gestureListener = new SeekGestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        maxProgress = 100;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // For example, a width of 300 px and a thumb of 45 px give maxThumbX 255.
        maxThumbX = viewWidth - thumbWidth;

        // Restores the thumb from the stored progress; progress 50 of 100 gives 0.5 * 255 = 127.5.
        thumbX = progress / maxProgress * maxThumbX;
        thumbRect.set(thumbX, viewHeight / 2 - thumbWidth / 2,
                thumbX + thumbWidth, viewHeight / 2 + thumbWidth / 2);

        // The track is inset by half a thumb at each end, so its ends line up with the thumb
        // centre at 0 and at max.
        barRect.set(thumbWidth / 2, viewHeight / 2 - barHeight / 2,
                viewWidth - thumbWidth / 2, viewHeight / 2 + barHeight / 2);

        // With null positions the colors are spread evenly along the track.
        LinearGradient linearGradient = new LinearGradient(thumbWidth / 2,
                viewHeight / 2, viewWidth - thumbWidth / 2,
                viewHeight / 2, colors, null, Shader.TileMode.CLAMP);
        barPaint.setShader(linearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);

        // Only the horizontal edges move; top and bottom stay as set in onSizeChanged.
        thumbRect.left = thumbX;
        thumbRect.right = thumbX + thumbWidth;
        canvas.drawBitmap(thumbBitmap, null, thumbRect, bitmapPaint);
    }

    /**
     * The touch x is used as the thumb's left edge, not its centre. For example, thumbX 127 of 255
     * gives 127 / 255 * 100 = 49.8, truncated to 49.
     */
    private void updateThumbPosition(float touchX) {
        thumbX = (int) touchX;
        if (thumbX < 0) {
            thumbX = 0;
        }

        if (thumbX > maxThumbX) {
            thumbX = maxThumbX;
        }

        // 更新进度
        progress = (int) (thumbX / maxThumbX * maxProgress);
        invalidate();
        // 回调进度
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The progress is stored and reported as given; only the thumb position is clamped. Before
        // layout maxThumbX is 0, so the thumb sits at 0 until onSizeChanged recomputes it.
        thumbX = progress / maxProgress * maxThumbX;
        if (thumbX < 0) {
            thumbX = 0;
        }

        if (thumbX > maxThumbX) {
            thumbX = maxThumbX;
        }
        invalidate();
        // 回调进度
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    public void setMaxProgress(int maxProgress) {
        // The thumb is not moved here; the new max applies on the next size change, setProgress or
        // touch.
        this.maxProgress = (float) maxProgress;
    }

    public void setBackGroundColor(int[] gradientColor) {
        colors = gradientColor;
    }

    public void setSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger lift is not passed to the detector; it moves the thumb to the lift point, then
        // reports the end of tracking.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            updateThumbPosition(event.getX());
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        } else {
            // onDown returns true, so the detector keeps receiving the later move events.
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e2 is the current move event, so the thumb follows the finger.
            updateThumbPosition(e2.getX());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                listener.onStartTrackingTouch(CustomSimpleSeekBar.this);
            }
            return true;
        }
    }

    /**
     * Order during a drag: start on down, changes on each scroll and on lift, then stop on lift.
     */
    public interface OnProgressChangeListener {
        void onStartTrackingTouch(CustomSimpleSeekBar seekBar);
        void onProgressChanged(CustomSimpleSeekBar seekBar, int progress);
        void onStopTrackingTouch(CustomSimpleSeekBar seekBar);
    }
}
