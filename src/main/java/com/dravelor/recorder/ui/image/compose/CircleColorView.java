/*
 * Draws one anti-aliased filled circle. Its color comes from the layout's CircleColorView
 * styleable, defaults to white, and can be changed later through setColor. onSizeChanged keeps a
 * rectangle matching the view's size, and onDraw centers the circle in it with a radius of half
 * the width.
 */
package com.dravelor.recorder.ui.image.compose;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.R;

public class CircleColorView extends View {

    private Paint paint;
    private RectF bounds;

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttributes(attrs);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        applyAttributes(attrs);
    }

    private void init() {
        // Clears the flag that would skip onDraw, so the circle is painted even though the view
        // has no background.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        bounds = new RectF();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Reads the first entry of the styleable and falls back to white. The array is
            // recycled right after use.
            TypedArray a = getResources().obtainAttributes(attrs, R.styleable.CircleColorView);
            int color = a.getColor(0, Color.WHITE);
            paint.setColor(color);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // The radius follows the width alone, so a 100x60 view gets a circle of radius 50 centered
        // at (50, 30).
        float radius = bounds.width() / 2;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bounds != null) {
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
        }
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return this.paint.getColor();
    }
}
