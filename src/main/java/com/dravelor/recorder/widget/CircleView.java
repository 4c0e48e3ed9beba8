/*
 * Draws a brush-colour preview: a filled disc in the current colour inside a ring drawn in the
 * same colour, or in a fixed dark colour while eraser mode is on. The starting colour comes from
 * AppSettings.getBrushColor(), and both setters request a redraw.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;

public class CircleView extends View {

    private int color;
    private Paint paint;
    private boolean eraserStatus = false;
    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = AppSettings.getBrushColor();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A new Paint is built on each draw; the disc radius is reduced by dpToPx(3.75f) and the
        // ring radius by dpToPx(1), leaving space between them.
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DensityUtil.dpToPx(1));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - DensityUtil.dpToPx(3.75f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(2));
        // Eraser mode recolours only the ring; the disc keeps the brush colour.
        if(eraserStatus)
           paint.setColor(0xFF1C1C1C);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - DensityUtil.dpToPx(1), paint);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setEraserStatus(boolean eraserStatus) {
        this.eraserStatus = eraserStatus;
        invalidate();
    }
}
