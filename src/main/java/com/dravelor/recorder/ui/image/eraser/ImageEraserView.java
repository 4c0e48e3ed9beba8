/*
 * Edits a mutable copy of a source bitmap with finger strokes. Touches are mapped from view to
 * bitmap coordinates, and a stroke then either clears pixels of the copy or paints the source back
 * over it through a shader. setSrcBitmap makes the copy and resets the step count. Once the view
 * has a size, it fits the image into the display rectangle and sizes the EraserBgView grid to
 * match. Each completed stroke or exchange adds a step reported to the EraserListener.
 */
package com.dravelor.recorder.ui.image.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The eraser tool: strokes of the finger clear the image (style 1) or paint the source back
 * (style 2); exchange() keeps only what was erased. Every finished stroke or exchange is a step.
 * Over the transparent parts the EraserBgView behind shows its grid.
 */
public class ImageEraserView extends View {

    public static final int STYLE_ERASE = 1;
    public static final int STYLE_REPAIR = 2;

    public interface EraserListener {
        /** The number of steps taken on the current image. */
        void onStepChanged(int step);

        /** A stroke starts: the width panels get out of the way. */
        void hideSeekPanels();
    }

    private Bitmap srcBitmap;
    private Bitmap destBitmap;
    private Canvas destCanvas;
    private EraserBgView eraserBgView;
    private EraserListener listener;
    private int paintStyle = STYLE_ERASE;
    /**
     * Stroke widths are in view pixels; onTouchEvent converts them to bitmap pixels on every
     * event.
     */
    private int widthErase = 30;
    private int widthRepair = 30;
    private boolean showSrc;
    private boolean drawWidthCircle;
    private int displayWidth, displayHeight;
    private final RectF displayRect = new RectF();
    /**
     * toBitmap is always the inverse of toView, which fits the bitmap into displayRect;
     * updateDisplayRect rebuilds both together.
     */
    private final Matrix toBitmap = new Matrix();
    private final Matrix toView = new Matrix();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean drawing;
    private int steps;

    public ImageEraserView(Context context) {
        this(context, null);
    }

    public ImageEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        for (Paint p : new Paint[]{erasePaint, repairPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }
        // CLEAR sets every pixel under the stroke to fully transparent, whatever the paint colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(3);
    }

    public void setEraserBgView(EraserBgView view) {
        this.eraserBgView = view;
    }

    public void setEraserListener(EraserListener listener) {
        this.listener = listener;
    }

    /** 1 erases, 2 repairs. */
    public void setPaintStyle(int style) {
        this.paintStyle = style;
    }

    public void setPaintWidthErase(int width) {
        this.widthErase = width;
        invalidate();
    }

    public void setPaintWidthRepair(int width) {
        this.widthRepair = width;
        invalidate();
    }

    /** While true a circle of the current width is drawn in the middle, as a size preview. */
    public void setDrawPaintWidthCircle(boolean draw) {
        this.drawWidthCircle = draw;
        invalidate();
    }

    /** While true the untouched source is shown instead of the result. */
    public void setShowSrc(boolean show) {
        this.showSrc = show;
        invalidate();
    }

    /** The size the image is shown at, centred in this view. */
    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
        updateDisplayRect();
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // Recycles the previous result, so a bitmap handed out earlier by getDestBitmap is no
        // longer usable after a new source is set.
        if (destBitmap != null && !destBitmap.isRecycled()) {
            destBitmap.recycle();
        }
        destBitmap = null;
        destCanvas = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // Strokes go to this ARGB_8888 copy, never to the source. The repair shader reads the
            // source at the same bitmap coordinates the stroke path uses, so repaired pixels line
            // up exactly.
            destBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            destCanvas = new Canvas(destBitmap);
            repairPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        setSteps(0);
        updateDisplayRect();
    }

    /** The erased result, or null before an image is set. */
    public Bitmap getDestBitmap() {
        return destBitmap;
    }

    /** Keeps only what has been erased so far, and erases what was kept. */
    public void exchange() {
        if (srcBitmap == null || destBitmap == null) {
            return;
        }
        // The source is drawn first and the result over it with DST_OUT, which keeps the source in
        // proportion to how transparent the result is. An erased pixel of alpha 0 keeps the source
        // whole; an untouched one of alpha 255 becomes clear.
        Bitmap inverted = Bitmap.createBitmap(destBitmap.getWidth(), destBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(inverted);
        c.drawBitmap(srcBitmap, 0, 0, null);
        Paint out = new Paint();
        out.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(destBitmap, 0, 0, out);
        // The old result is recycled and the canvas rebuilt, since strokes must go into the new
        // bitmap.
        destBitmap.recycle();
        destBitmap = inverted;
        destCanvas = new Canvas(destBitmap);
        setSteps(steps + 1);
        invalidate();
    }

    /** Drops the image and the steps; the background grid is hidden. */
    public void reset() {
        // The bitmaps are only dropped, not recycled, and the steps are zeroed without calling
        // onStepChanged.
        destBitmap = null;
        destCanvas = null;
        srcBitmap = null;
        repairPaint.setShader(null);
        path.reset();
        drawing = false;
        showSrc = false;
        steps = 0;
        if (eraserBgView != null) {
            eraserBgView.reset();
        }
        invalidate();
    }

    private void setSteps(int step) {
        steps = step;
        if (listener != null) {
            listener.onStepChanged(step);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayRect();
    }

    private void updateDisplayRect() {
        // Nothing is fitted until there is an image and the view has been laid out; onSizeChanged
        // calls this again once it has.
        if (srcBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A display size of zero means the whole view. For a 1080 x 1920 view shown at 1080 x
        // 1350, the rectangle runs from top 285 to 1635, and a 2000 x 2500 image fits it at scale
        // 0.54.
        int dw = displayWidth > 0 ? displayWidth : getWidth();
        int dh = displayHeight > 0 ? displayHeight : getHeight();
        float left = (getWidth() - dw) / 2f;
        float top = (getHeight() - dh) / 2f;
        displayRect.set(left, top, left + dw, top + dh);
        toView.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()), displayRect,
                Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
        if (eraserBgView != null) {
            RectF shown = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            toView.mapRect(shown);
            // The fitted rectangle is moved from this view's coordinates into the grid view's by
            // the difference of their positions in their parents, so the grid lies behind the
            // visible image.
            shown.offset(getLeft() - eraserBgView.getLeft(), getTop() - eraserBgView.getTop());
            if (shown.width() >= 1 && shown.height() >= 1) {
                eraserBgView.setVisibility(VISIBLE);
                eraserBgView.createBackground(shown);
            }
        }
        invalidate();
    }

    private float bitmapScale() {
        // Bitmap pixels per view pixel: with the 0.54 fit above, 1 view pixel is about 1.85 bitmap
        // pixels, so a width of 30 becomes a stroke about 55.6 wide.
        return toBitmap.mapRadius(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = showSrc ? srcBitmap : destBitmap;
        if (shown == null || shown.isRecycled()) {
            return;
        }
        canvas.drawBitmap(shown, toView, bitmapPaint);
        if (drawWidthCircle) {
            int width = paintStyle == STYLE_REPAIR ? widthRepair : widthErase;
            // The preview circle is in view pixels at the view's centre, so it matches the
            // on-screen width of a stroke.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, width / 2f, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touches are refused; while the source is shown they are consumed but
        // change nothing.
        if (destCanvas == null || showSrc) {
            return destCanvas != null;
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        Paint paint = paintStyle == STYLE_REPAIR ? repairPaint : erasePaint;
        // Style and width are read on every event, so a change during a stroke applies from the
        // next event on.
        paint.setStrokeWidth((paintStyle == STYLE_REPAIR ? widthRepair : widthErase) * bitmapScale());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.hideSeekPanels();
                }
                path.reset();
                path.moveTo(p[0], p[1]);
                // A tiny second point gives the path length, so a tap that never moves still
                // leaves a round dot.
                path.lineTo(p[0] + 0.1f, p[1]);
                drawing = true;
                destCanvas.drawPath(path, paint);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    path.lineTo(p[0], p[1]);
                    destCanvas.drawPath(path, paint);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    path.lineTo(p[0], p[1]);
                    destCanvas.drawPath(path, paint);
                    drawing = false;
                    path.reset();
                    // A step is counted only here; a cancelled stroke leaves the pixels it already
                    // changed but adds no step.
                    setSteps(steps + 1);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.reset();
                return true;
            default:
                return true;
        }
    }
}
