/*
 * Provides a free-hand drawing surface. Each touch gesture builds a smoothed Path, which onDraw
 * shows as a live preview. On release, the path is painted into an off-screen bitmap the size of
 * the screen and recorded with its Paint. Undo moves the last recorded stroke to a redo list and
 * rebuilds the bitmap by replaying the remaining strokes. The mode picks either a colored stroke
 * paint or an erasing paint. Every setter replaces strokePaint with a new object, so strokes
 * already recorded keep the paint they were drawn with.
 */
package com.dravelor.recorder.floatmenu.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class BrushView extends View {
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Path currentPath;
    private Paint bitmapPaint;
    private Paint strokePaint;
    private float lastX;
    private float lastY;

    // 1: drawing, 2: erasing
    private int mode = 1;

    /**
     * The starting width and color are read from settings when the instance is created; later
     * changes arrive through the setters.
     */
    private int strokeWidth = (int) AppSettings.getBrushSize();
    private int paintColor = AppSettings.getBrushColor();

    private int bitmapWidth;
    private int bitmapHeight;
    private OnContentChangeListener contentChangeListener;

    private class Stroke {
        public Path path;
        public Paint paint;
    }

    private Stroke currentStroke;
    /**
     * These lists are static, so all instances share them. Each constructor replaces them with
     * empty lists, which discards the history of any earlier BrushView.
     */
    private static List<Stroke> strokes;
    private static List<Stroke> redoStrokes;
    private Context context;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bitmapWidth = DensityUtil.getScreenWidth();
        bitmapHeight = DensityUtil.getScreenHeight();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        resetCanvas();
        strokes = new ArrayList<Stroke>();
        redoStrokes = new ArrayList<Stroke>();
    }


    /**
     * Rebuilds strokePaint from the current mode, width and color, and allocates a new fully
     * transparent bitmap, dropping every drawn pixel. Callers from outside clear the picture but
     * not the stroke list.
     */
    public void resetCanvas() {
        configurePaint();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
    }

    private void configurePaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        if (mode == 1) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(paintColor);
        } else {
            // Erasing uses DST_IN with a paint of alpha 0. Under the stroke, the destination keeps
            // only dst * srcAlpha = 0, so those pixels become transparent. The width is fixed at
            // 20dp, whatever strokeWidth is.
            strokePaint.setAlpha(0x00);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStrokeWidth(DensityUtil.dpToPx(20));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap holds committed strokes; the unfinished path is drawn over it with the
        // current paint.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (currentPath != null) {
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    private void startStroke(float x, float y) {
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        // Moves under 4px on both axes are skipped. Otherwise the curve uses the last point as its
        // control point and ends at the midpoint. For example, moving from (10,10) to (20,14)
        // gives quadTo(10,10,15,12).
        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke() {
        // Because each curve ends at a midpoint, this line closes the path at the last accepted
        // point.
        currentPath.lineTo(lastX, lastY);
        bitmapCanvas.drawPath(currentPath, strokePaint);
        // Every finished stroke reports non-empty content to the listener.
        strokes.add(currentStroke);
        if (contentChangeListener != null) {
            contentChangeListener.onContentChanged(false);
        }
        currentPath = null;
    }

    /**
     * Does nothing when there is nothing to undo. The listener hears "empty" only when the last
     * stroke is removed.
     */
    public void undo() {
        if (strokes != null && strokes.size() > 0) {
            final Stroke oldStroke = strokes.get(strokes.size() - 1);
            redoStrokes.add(oldStroke);
            strokes.remove(strokes.size() - 1);
            if (strokes.size() == 0 && contentChangeListener != null) {
                contentChangeListener.onContentChanged(true);
            }
            redrawAll();
        }
    }

    private void redrawAll() {
        // Replays strokes onto a fresh bitmap because erased pixels cannot be restored any other
        // way.
        resetCanvas();
        for (Stroke stroke : strokes) {
            bitmapCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float eventX = ev.getX();
        float eventY = ev.getY();
        // Only down, move and up are handled; move and up expect the Path created by a preceding
        // down.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentStroke = new Stroke();
                currentStroke.path = currentPath;
                // Stores a reference to the current Paint. Because the setters build a new Paint
                // instead of changing this one, the stroke replays with its original look.
                currentStroke.paint = strokePaint;
                startStroke(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * An argument of 0 selects drawing (mode 1) and 1 selects erasing (mode 2); any other value
     * changes nothing.
     */
    public void setMode(int mode) {
        if (mode == 0) {
            this.mode = 1;
            configurePaint();
        }

        if (mode == 1) {
            this.mode = 2;
            configurePaint();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        configurePaint();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        // Picking a color always returns to drawing mode.
        if (mode == 2) {
            mode = 1;
        }
        configurePaint();
    }

    public void setContentChangeListener(OnContentChangeListener contentChangeListener) {
        this.contentChangeListener = contentChangeListener;
    }

    public interface OnContentChangeListener {
        void onContentChanged(boolean isEmptyContent);
    }
}
