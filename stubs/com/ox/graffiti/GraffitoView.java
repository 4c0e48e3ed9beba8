/*
 * Stand-in for the maker's com.ox.graffiti GraffitoView (not served by any registry): a doodle
 * view over a bitmap. Strokes are kept in bitmap coordinates and painted on a transparent layer
 * the size of the bitmap, drawn over it fitted into the view.
 *
 * Brush types: BRUSH_TYPE_ERASER (268435457) erases strokes; any other type paints. What a
 * painting stroke lays down follows the colour type: COLOR_TYPE_COLOR (1) the brush colour,
 * COLOR_TYPE_IMAGE (0) the image set by setCustomResource, tiled, and 2 or more a mosaic of the
 * bitmap (bigger blocks for higher types).
 */
package com.ox.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraffitoView extends View {

    public static final int BRUSH_TYPE_NORMAL = 2;
    public static final int BRUSH_TYPE_ERASER = 268435457;
    public static final int COLOR_TYPE_IMAGE = 0;
    public static final int COLOR_TYPE_COLOR = 1;

    public interface OnDrawGraffitoListener {
        void onDrawFinished(View v, float x, float y);

        void onDrawStarted(View v, float x, float y);

        void onTouchDown();
    }

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;
        final boolean eraser;
        int mosaicType = -1;

        Stroke(Paint paint, boolean eraser) {
            this.paint = paint;
            this.eraser = eraser;
        }
    }

    private Bitmap bitmap;
    private Bitmap layer;
    private Canvas layerCanvas;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final SparseArray<Bitmap> mosaics = new SparseArray<>();
    private Bitmap customImage;
    private float contentPadding;

    private int brushType = BRUSH_TYPE_NORMAL;
    private int colorType = COLOR_TYPE_COLOR;
    private int brushColor = Color.RED;
    private float brushWidth;
    private float eraserWidth;
    private boolean hasPopView;
    private boolean ignoreGesture;
    private float lastX;
    private float lastY;
    private OnDrawGraffitoListener listener;

    public GraffitoView(Context context) {
        this(context, null);
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        brushWidth = dp(12);
        eraserWidth = dp(20);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    // ---- content ----

    /** Shows bitmap for doodling; with clear, earlier strokes are dropped. */
    public void setBitmap(Bitmap bitmap, boolean clear) {
        if (clear) {
            strokes.clear();
            current = null;
        }
        setSourceBitmap(bitmap);
    }

    /** Swaps the bitmap under the doodle, keeping the strokes. */
    public void updateBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
    }

    private void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        clearMosaics();
        if (bitmap == null) {
            layer = null;
            layerCanvas = null;
        } else if (layer == null || layer.getWidth() != bitmap.getWidth() || layer.getHeight() != bitmap.getHeight()) {
            layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
        redrawLayer();
        updateMatrix();
        invalidate();
    }

    /** Space kept around the fitted bitmap, in px. */
    public void setContentPadding(float padding) {
        this.contentPadding = padding;
        updateMatrix();
        invalidate();
    }

    /** The bitmap with the doodle drawn in, or the bitmap itself when nothing is drawn. */
    public Bitmap getContentBitmap() {
        if (bitmap == null) {
            return null;
        }
        if (isEmpty()) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(layer, 0, 0, null);
        return result;
    }

    /** True while no painting stroke is left. */
    public boolean isEmpty() {
        for (Stroke s : strokes) {
            if (!s.eraser) {
                return false;
            }
        }
        return true;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redrawLayer();
            invalidate();
        }
    }

    public void reset() {
        strokes.clear();
        current = null;
        redrawLayer();
        invalidate();
    }

    /** Clears the doodle and takes mosaicType as the colour type (0 keeps the current one). */
    public void reset(int mosaicType) {
        reset();
        setMosaicType(mosaicType);
    }

    public void setMosaicType(int mosaicType) {
        if (mosaicType != 0) {
            colorType = mosaicType;
        }
    }

    // ---- brush ----

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public int getBrushType() {
        return brushType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setBrushColor(int color) {
        this.brushColor = color;
    }

    public int getBrushColor() {
        return brushColor;
    }

    /** Brush width in view px. */
    public void setBrushWidth(float width) {
        this.brushWidth = width;
    }

    /** Eraser width in view px. */
    public void setEraserWidth(float width) {
        this.eraserWidth = width;
    }

    /** Paints with the given image, tiled (colour type 0). */
    public void setCustomResource(int drawableRes) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), drawableRes);
        if (image != null) {
            customImage = image;
            colorType = COLOR_TYPE_IMAGE;
        }
    }

    /** While a popup is open, a touch only reports onTouchDown (so it can close) and draws nothing. */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    public void setOnDrawGraffitoListener(OnDrawGraffitoListener listener) {
        this.listener = listener;
    }

    // ---- layout and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            inverse.reset();
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(getPaddingLeft() + contentPadding, getPaddingTop() + contentPadding,
                getWidth() - getPaddingRight() - contentPadding, getHeight() - getPaddingBottom() - contentPadding);
        if (dst.width() <= 0 || dst.height() <= 0) {
            dst.set(0, 0, getWidth(), getHeight());
        }
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    private float viewToBitmapScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        return scale > 0 ? 1f / scale : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (layer != null) {
            canvas.drawBitmap(layer, matrix, bitmapPaint);
        }
    }

    private void redrawLayer() {
        if (layer == null) {
            return;
        }
        layer.eraseColor(Color.TRANSPARENT);
        for (Stroke s : strokes) {
            refreshShader(s);
            layerCanvas.drawPath(s.path, s.paint);
        }
    }

    /** Mosaic strokes sample the current bitmap, so their shader follows bitmap changes. */
    private void refreshShader(Stroke s) {
        if (s.mosaicType >= 2) {
            Bitmap mosaic = getMosaic(s.mosaicType);
            if (mosaic != null) {
                s.paint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }
    }

    private Stroke newStroke(boolean eraser) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float scale = viewToBitmapScale();
        Stroke stroke = new Stroke(paint, eraser);
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserWidth * scale);
            return stroke;
        }
        paint.setStrokeWidth(brushWidth * scale);
        if (colorType == COLOR_TYPE_IMAGE && customImage != null) {
            paint.setShader(new BitmapShader(customImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else if (colorType >= 2 && getMosaic(colorType) != null) {
            stroke.mosaicType = colorType;
            refreshShader(stroke);
        } else {
            paint.setColor(brushColor);
        }
        return stroke;
    }

    private Bitmap getMosaic(int type) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap mosaic = mosaics.get(type);
        if (mosaic == null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int block = Math.max(4, Math.max(w, h) / 60) * Math.max(1, type - 1);
            int sw = Math.max(1, w / block);
            int sh = Math.max(1, h / block);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, sw, sh, false);
            mosaic = Bitmap.createScaledBitmap(small, w, h, false);
            if (small != mosaic && small != bitmap) {
                small.recycle();
            }
            mosaics.put(type, mosaic);
        }
        return mosaic;
    }

    private void clearMosaics() {
        for (int i = 0; i < mosaics.size(); i++) {
            Bitmap b = mosaics.valueAt(i);
            if (b != null && b != bitmap) {
                b.recycle();
            }
        }
        mosaics.clear();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null || layer == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown();
                }
                ignoreGesture = hasPopView;
                if (ignoreGesture) {
                    return true;
                }
                boolean eraser = brushType == BRUSH_TYPE_ERASER;
                current = newStroke(eraser);
                current.path.moveTo(pt[0], pt[1]);
                current.path.lineTo(pt[0] + 0.1f, pt[1]);
                lastX = pt[0];
                lastY = pt[1];
                layerCanvas.drawPath(current.path, current.paint);
                invalidate();
                if (listener != null) {
                    listener.onDrawStarted(this, x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ignoreGesture || current == null) {
                    return true;
                }
                Path segment = new Path();
                segment.moveTo(lastX, lastY);
                float mx = (lastX + pt[0]) / 2f;
                float my = (lastY + pt[1]) / 2f;
                segment.quadTo(lastX, lastY, mx, my);
                segment.lineTo(pt[0], pt[1]);
                current.path.quadTo(lastX, lastY, mx, my);
                current.path.lineTo(pt[0], pt[1]);
                layerCanvas.drawPath(segment, current.paint);
                lastX = pt[0];
                lastY = pt[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ignoreGesture || current == null) {
                    ignoreGesture = false;
                    return true;
                }
                strokes.add(current);
                current = null;
                invalidate();
                if (listener != null) {
                    listener.onDrawFinished(this, x, y);
                }
                return true;
            default:
                return true;
        }
    }
}
