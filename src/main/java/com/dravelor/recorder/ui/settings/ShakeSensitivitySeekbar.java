/*
 * Draws a horizontal slider for shake sensitivity and lets the user drag its thumb when dragging
 * is enabled. A percentage, sensitivity, is mapped to the thumb's x position from the track start
 * and usable width computed in onSizeChanged, and dragging maps the position back the other way.
 * Paints and label text are built in onAttachedToWindow, and onMeasure sizes the view from thumb,
 * bar length and the optional labels. onDraw paints the outlined track, a thin fill up to the
 * thumb, the thumb, and the minus and add labels, while listeners hear each move and the end of
 * each drag.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

/**
 * Thumb, outline and fill share one activeColor; touches arrive through the view's own
 * OnTouchListener, not onTouchEvent.
 */
public class ShakeSensitivitySeekbar extends View implements View.OnTouchListener{

    private Paint trackPaint,thumbPaint,textPaint,progressPaint;
    /**
     * All positions are in view pixels. thumbX is what drawing uses, and onSizeChanged,
     * setProgress and updateSensitivity keep it in step with sensitivity.
     */
    private float trackLeft,trackEndX,trackStartX,cornerRadius,
        sensitivity,thumbRadius,thumbX,touchSlop,lastX,currentX,
            currentY,lastY,usableTrackWidth,thumbY;
    private RectF trackRect,progressRect;
    private OnValueChangeListener valueChangeListener;
    /**
     * canDrag starts false, so touches are swallowed but ignored until setCanDrag(true).
     */
    private boolean dragging,drawThumb=true,canDrag,showText;
    private Rect addTextBounds,minTextBounds;

    //attributions
    private int activeColor,strokeWidth,barLength,textSize,
        trackHeightPx,textColor,textGap;
    private String minusText,addText;

    public ShakeSensitivitySeekbar(Context context) {
        this(context,null);
    }


    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs, int deStyleAttr){
        super(context, attrs, deStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs,R.styleable.ShakeSensitivitySeekbar);
        // Attributes are read by styleable index. barLength is only a preferred length, replaced
        // in onMeasure when the width is exact.
        activeColor = arr.getColor(2,0xFFFF6351);
        thumbRadius = arr.getDimensionPixelSize(1,DensityUtil.dpToPx(12.0f));
        barLength = arr.getDimensionPixelSize(0,DensityUtil.dpToPx(248.0f));
        textSize = arr.getDimensionPixelSize(4, (int) DensityUtil.spToPx(12.0f));
        trackHeightPx = arr.getDimensionPixelSize(5,DensityUtil.dpToPx(6.0f));
        textColor = arr.getColor(6,0xFF1C1C1C);
        showText = arr.getBoolean(7,true);
        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Density-dependent sizes and all paints are created here rather than in the constructor,
        // so drawing relies on the view being attached first.
        touchSlop = DensityUtil.dpToPx(6.0f);
        strokeWidth = DensityUtil.dpToPx(1.0f);
        textGap = DensityUtil.dpToPx(6.0f);
        minusText = getResources().getString(R.string.sensitivity_minus);
        addText = getResources().getString(R.string.sensitivity_add);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(activeColor);
        trackRect = new RectF();
        progressRect = new RectF();
        cornerRadius = DensityUtil.dpToPx(3.0f);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(activeColor);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(activeColor);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(TypefaceHelper.defaultTypeface);
        addTextBounds = new Rect();
        minTextBounds = new Rect();
        // Label bounds are measured once; they size the height in onMeasure and place the add
        // label against the right edge.
        textPaint.getTextBounds(addText,0,addText.length(),addTextBounds);
        textPaint.getTextBounds(minusText,0,minusText.length(),minTextBounds);

        setOnTouchListener(this);
    }

    /**
     * Measure custom view
     * @param widthMeasureSpec widthSpec
     * @param heightMeasureSpec heightSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Natural width with default sizes at density 1 is 24 thumb diameter + 1 stroke + 248 bar
        // = 273px plus padding. With labels, the height adds the text height and three text gaps
        // (18px) to the thumb's 25px.
        int com_width = (int) (thumbRadius * 2 + strokeWidth + barLength
                + getPaddingLeft() + getPaddingRight());
        int com_height = showText ? (int) (thumbRadius * 2 + strokeWidth
                        + addTextBounds.height() + getPaddingTop() + getPaddingBottom() + textGap * 2 + textGap)
                        : (int) (thumbRadius * 2 + strokeWidth + getPaddingTop() + getPaddingBottom());

        // An exact width wins, and the bar is stretched or shrunk to fit between the thumb halves
        // and the padding.
        if (widthMode == MeasureSpec.EXACTLY){
            barLength = (int) (widthSize - thumbRadius * 2 - strokeWidth - getPaddingLeft()
                    - getPaddingRight());
        }

        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : com_width,
                heightMode == MeasureSpec.EXACTLY ? heightSize : com_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /* Get start coordinate of bar*/
        trackLeft = getPaddingLeft() + thumbRadius + strokeWidth/2;
        /* Get usable width of bar*/
        usableTrackWidth = getMeasuredWidth() - thumbRadius*2 - strokeWidth - getPaddingRight() - getPaddingLeft();
        // Recomputes the thumb from the stored percentage whenever the size changes. E.g. width
        // 273, no padding, radius 12, stroke 1: strokeWidth/2 is integer division giving 0, so
        // trackLeft is 12, usable width 248, and 50 puts the thumb at 12 + 124 = 136.
        thumbX = trackLeft + (usableTrackWidth * (sensitivity / 100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float trackX = getPaddingLeft() + strokeWidth / 2 + thumbRadius;
        // Uses integer halves of stroke and track height; the track is centred vertically on the
        // thumb centre, which sits one radius below the top padding.
        float trackY = getPaddingTop() + strokeWidth / 2 + thumbRadius - trackHeightPx / 2 - strokeWidth / 2;
        trackRect.set((int)trackX,(int)trackY,(int)trackX + barLength,(int)trackY + trackHeightPx);
        canvas.drawRoundRect(trackRect,cornerRadius,cornerRadius,trackPaint);

        trackStartX = trackX;
        // Drag limits are refreshed on each draw, so clamping relies on at least one draw having
        // run; the end is one radius in from the right padding.
        trackEndX = getMeasuredWidth() - getPaddingRight() - strokeWidth / 2 - thumbRadius;

        float textY;
        if (showText){
            // Labels sit two gaps below the track. drawText's y is a baseline, so the text height
            // is added to put the tops of the labels at textY.
            textY = trackY + trackHeightPx + strokeWidth / 2 + textGap * 2 ;
            canvas.drawText(minusText,0,minusText.length(),trackX,textY+minTextBounds.height(),
                    textPaint);
            float addTextX = getMeasuredWidth() - getPaddingRight() - addTextBounds.width() - thumbRadius
                    - strokeWidth / 2;
            canvas.drawText(addText,0,addText.length(),addTextX,textY+addTextBounds.height(),
                    textPaint);
        }

        // The fill starts two strokes in from the track edge, is two strokes tall, and ends at the
        // thumb's centre.
        float progressX = trackX + strokeWidth * 2;
        float progressY = trackY + trackHeightPx / 2;
        progressRect.set((int)(progressX), progressY - strokeWidth, thumbX,
                progressY + strokeWidth);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);

        /* Set thumb visibility*/
        if (drawThumb){
            // When drawThumb is false, only the track, fill and labels are drawn.
            thumbY = getPaddingTop() + strokeWidth / 2 + thumbRadius;
            canvas.drawCircle(thumbX,thumbY,thumbRadius,thumbPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true in every case, consuming all events even while dragging is off.
        if (canDrag){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // Only the x position is tested, so a press anywhere in the column around the
                    // thumb starts a drag.
                    if (isTouchOnThumb(lastX, lastY))
                        dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        currentX = event.getX();
                        currentY = event.getY();

                        // Moves by the finger's delta rather than jumping to the finger, so the
                        // thumb keeps its offset from it.
                        thumbX += currentX - lastX;

                        updateThumbBounds();
                        updateSensitivity();

                        lastX = currentX;
                        lastY = currentY;

                        invalidate();

                        if (valueChangeListener != null)
                            valueChangeListener.onValueChanged(sensitivity);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The end callback fires once per drag, on release or cancel.
                    if (dragging) {
                        if (valueChangeListener != null)
                            valueChangeListener.onValueChangeEnd(sensitivity);
                        dragging = false;
                    }
                    break;
            }
        }
        return true;
    }

    /* Check touch zone is on thumb position or not*/
    private boolean isTouchOnThumb(float touchX, float touchY){
        // The hit zone spans the thumb's width plus touchSlop on each side, e.g. a thumb at 136
        // with radius 12 and slop 6 accepts x from 118 to 154.
        float thumbLeft = thumbX - thumbRadius;
        float thumbRight = thumbX + thumbRadius;
        float rightTouchZone = thumbRight + touchSlop;

        return  touchX >= thumbLeft - touchSlop && touchX <= rightTouchZone;
    }

    /* Update the coordinate of thumb*/
    private void updateThumbBounds(){
        // Clamps to the edges recorded by the last onDraw.
        if (thumbX < trackStartX) thumbX = trackStartX;
        else if (thumbX > trackEndX) thumbX = trackEndX;
    }

    private void updateSensitivity(){
        // Inverse of the mapping in onSizeChanged: a thumb at 136 with trackLeft 12 and width 248
        // gives 50.
        float sens = (thumbX - trackLeft) / usableTrackWidth * 100;
        sensitivity = sens;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
        invalidate();
    }

    public void setShakeSensitivity(float sensitivity){
        // Stores the value only; the thumb does not move or redraw until the next size change or
        // setProgress.
        this.sensitivity = sensitivity;
    }

    /* Set progress*/
    public void setProgress(float value){
        // An equal value skips the redraw; otherwise the thumb is placed as in onSizeChanged,
        // using the size last recorded.
        if (value != sensitivity){
            this.sensitivity = value;
            thumbX = trackLeft + (usableTrackWidth * (sensitivity / 100));
            invalidate();
        }
    }

    public float getShakeSensitivity(){ return sensitivity; }

    public void setDrawThumb(boolean draw){
        // Takes effect on the next redraw, since no invalidate is issued.
        drawThumb = draw;
    }

    public void setOnSeekbarValueChangeListener(OnValueChangeListener listener){
        // A null listener is ignored, so an existing listener cannot be removed this way.
        if (listener != null) valueChangeListener = listener;
    }

    public interface OnValueChangeListener{

        /**
         * Called on every move while dragging, with the new percentage.
         */
        void onValueChanged(float value);

        /**
         * Called once when a drag ends, on release or cancel.
         */
        void onValueChangeEnd(float value);
    }

    /** OnValueChangeListener under the names the speed dialog gives it. */
    public interface OnSeekbarValueChangeListener extends OnValueChangeListener {
        /**
         * Routes the end of a drag to onStopTrackingTouch; implementers still supply
         * onValueChanged themselves.
         */
        @Override
        default void onValueChangeEnd(float value) {
            onStopTrackingTouch(value);
        }

        void onStopTrackingTouch(float value);
    }
}
