/*
 * Shows a bitmap fitted into the view and draws over it a white border, a grid and a tinted mask
 * outside the picture, all turned, zoomed and mirrored together. The image matrix combines three
 * parts: supportMatrix fits the bitmap, transformMatrix holds degree, zoom and flips, and
 * cacheMatrix holds a tilt of up to 45 degrees. Bounds, grid and fit are computed once per bitmap
 * in the first layout after it is set. The degree and flip setters do nothing before that, and the
 * tilt is only stored. getCurrentBitmap renders degree, flips and tilt into a new bitmap.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ViewUtils;

public class RotationImageView extends ImageView {
    private Handler handler;
    private int borderWidth;
    private int gridLineWidth;
    private Paint borderPaint;
    private Paint gridPaint;
    private float degree = 0;
    /**
     * Mirror factors applied as scales about the view centre: 1 keeps the axis, -1 mirrors it.
     */
    private float flipVertical = 1;
    private float flipHorizontal = 1;
    private float currentScale = 1;
    private float verticalFlipAngle = 0;
    private float horizontalFlipAngle = 0;
    private float rotation = 0;
    private int gridCellSize;
    private int maskColor;
    /**
     * Maps bitmap pixels into view-local coordinates, fitted and centred; set in
     * computeImageBounds.
     */
    private Matrix supportMatrix;
    /**
     * Tilt from setMicroRotation, a rotation about the picture centre plus a zoom; applied last in
     * getDrawMatrix.
     */
    private Matrix cacheMatrix;
    private float microRotation;
    /**
     * Rotation, zoom and flips about the view centre; onDraw also concatenates it onto the canvas
     * so the overlay follows the picture.
     */
    private Matrix transformMatrix;
    /**
     * Endpoint quadruples (x0, y0, x1, y1) for Canvas.drawLines, in view-local coordinates.
     */
    private float[] gridLines;
    private Matrix drawMatrix;
    private RectF viewBounds;
    /**
     * Bounds given to setupLayout; its left and top are subtracted to turn viewBounds and
     * imageBounds into view-local coordinates.
     */
    private RectF viewRect;
    private RectF imageBounds;
    private Bitmap bitmap;
    /**
     * True once setupLayout has run for the current bitmap; cleared when a different bitmap is
     * set.
     */
    private boolean layoutReady;
    private float scaleFactor = 1;
    private Matrix lastSupportMatrix = new Matrix();
    private int longDuration = 300;
    private int shortDuration = 200;

    public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 257) {
                    postInvalidate();
                }
            }
        };
        // Image matrices set below only take effect with ScaleType.MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        init();
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        maskColor = getContext().getResources().getColor(R.color.white_top_mask_color);
        borderWidth = DensityUtil.dpToPx(2.0F);
        gridLineWidth = 1;
        gridCellSize = getResources().getDimensionPixelSize(R.dimen.raotation_view_single_size);
        supportMatrix = new Matrix();
        transformMatrix = new Matrix();
        cacheMatrix = new Matrix();
        drawMatrix = new Matrix();
        viewBounds = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is built once per bitmap: later layout passes skip it until a new bitmap clears
        // layoutReady, and nothing is set up without a usable bitmap.
        if (!layoutReady && bitmap != null && !bitmap.isRecycled()) {
            setupLayout(ViewUtils.getViewBounds(this));
        }

    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void setupLayout(RectF bounds) {
        if (!layoutReady) {
            // Must be set before computeImageBounds, which does nothing while it is false.
            layoutReady = true;
            // Paints are made once and kept across bitmaps; flag 1 is Paint.ANTI_ALIAS_FLAG and
            // colour -1 is opaque white.
            if (borderPaint == null) {
                borderPaint = new Paint(1);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(-1);
                gridPaint = new Paint(1);
                gridPaint.setStrokeWidth(gridLineWidth);
                gridPaint.setColor(-1);
            }

            viewRect = bounds;
            computeImageBounds(bounds);
            // Line counts use whole cells only: width / cell vertical lines plus height / cell
            // horizontal ones. A 300x200 picture with 100 px cells gives 3 + 2 = 5 lines in 20
            // floats.
            int independentLineNum = (int) (viewBounds.width() / (float) gridCellSize);
            int lineCount = independentLineNum + (int) (viewBounds.height() / (float) gridCellSize);

            gridLines = new float[4 * lineCount];

            // Vertical lines start one cell right of the picture's left edge and span its height;
            // in the example they sit at 100, 200 and 300, the last on the right border.
            for (independentLineNum = 0; independentLineNum < (int) (viewBounds.width() / (float) gridCellSize); ++independentLineNum) {
                gridLines[independentLineNum * 4 + 0] = viewBounds.left - viewRect.left + (float) (independentLineNum + 1) * (float) gridCellSize;
                gridLines[independentLineNum * 4 + 1] = viewBounds.top - viewRect.top;
                gridLines[independentLineNum * 4 + 2] = viewBounds.left - viewRect.left + (float) (independentLineNum + 1) * (float) gridCellSize;
                gridLines[independentLineNum * 4 + 3] = viewBounds.bottom - viewRect.top;
            }

            // Horizontal lines fill the slots after the vertical ones, with the index rebased by
            // the vertical count; in the example they fall 100 and 200 below the picture's top.
            for (independentLineNum = (int) (viewBounds.width() / (float) gridCellSize); independentLineNum < lineCount; ++independentLineNum) {
                gridLines[independentLineNum * 4 + 0] = viewBounds.left - viewRect.left;
                gridLines[independentLineNum * 4 + 1] = viewBounds.top - viewRect.top + (float) (independentLineNum - (int) (viewBounds.width() / (float) gridCellSize) + 1) * (float) gridCellSize;
                gridLines[independentLineNum * 4 + 2] = viewBounds.right - viewRect.left;
                gridLines[independentLineNum * 4 + 3] = viewBounds.top - viewRect.top + (float) (independentLineNum - (int) (viewBounds.width() / (float) gridCellSize) + 1) * (float) gridCellSize;
            }

            // Shows the plain fit first, then reapplies a tilt stored before layout, which also
            // folds in transformMatrix.
            drawMatrix.reset();
            drawMatrix.set(supportMatrix);
            setImageMatrix(drawMatrix);
            setMicroRotation(microRotation);
        }
    }

    /**
     * Clamps the tilt to [-45, 45], so 60 becomes 45. Before layout only the value is kept and
     * setupLayout applies it. Afterwards cacheMatrix is rebuilt from scratch: a rotation about the
     * picture centre, then a zoom by GeometryUtils.rotatedLength of the picture's size.
     */
    public void setMicroRotation(float degree) {
        if (layoutReady) {
            microRotation = Math.min(Math.max(degree, -45), 45);
            cacheMatrix.reset();
            cacheMatrix.preRotate(microRotation, viewBounds.centerX() - viewRect.left, viewBounds.centerY() - viewRect.top);
            float scale = GeometryUtils.rotatedLength(microRotation, viewBounds.width(), viewBounds.height());
            cacheMatrix.postScale(scale, scale, viewBounds.centerX() - viewRect.left, viewBounds.centerY() - viewRect.top);
            setImageMatrix(getDrawMatrix());
        } else {
            microRotation = Math.min(Math.max(degree, -45), 45);
        }
    }

    /**
     * Each postConcat runs after what is already there, so the order is fit, then transform, then
     * tilt. The same drawMatrix object is returned and is overwritten on the next call.
     */
    private Matrix getDrawMatrix() {
        drawMatrix.reset();
        drawMatrix.set(supportMatrix);
        drawMatrix.postConcat(transformMatrix);
        drawMatrix.postConcat(cacheMatrix);
        return drawMatrix;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bitmap == null || bitmap != bm) {
            layoutReady = false;
        }

        bitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A non-bitmap drawable leaves bitmap and layoutReady unchanged. A new bitmap asks for the
        // layout pass that sets the view up again, even when its size is the same.
        if (drawable instanceof BitmapDrawable) {
            Bitmap newBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap != newBitmap) {
                layoutReady = false;
                requestLayout();
            }

            bitmap = newBitmap;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layoutReady) {
            int saveCount = canvas.save();
            canvas.concat(transformMatrix);
            // From API 20, the area outside the picture is filled with maskColor by clipping with
            // Region.Op.DIFFERENCE; below that no mask is drawn.
            if (Build.VERSION.SDK_INT >= 20) {
                int clipSaveCount = canvas.save();
                canvas.clipRect(imageBounds.left - viewRect.left, imageBounds.top - viewRect.top, imageBounds.right - viewRect.left, imageBounds.bottom - viewRect.top, Region.Op.DIFFERENCE);
                canvas.drawColor(maskColor);
                canvas.restoreToCount(clipSaveCount);
            }

            // Inset by half the stroke so the border stays inside the picture; borderWidth / 2 is
            // integer division, so a 5 px stroke is inset by 2.
            canvas.drawRect(imageBounds.left - viewRect.left + (float) (borderWidth / 2), imageBounds.top - viewRect.top + (float) (borderWidth / 2), imageBounds.right - viewRect.left - (float) (borderWidth / 2), imageBounds.bottom - viewRect.top - (float) (borderWidth / 2), borderPaint);
            canvas.drawLines(gridLines, gridPaint);

            canvas.restoreToCount(saveCount);
        }

    }

    /**
     * Fits the bitmap inside bounds keeping its aspect ratio, centred. A 400x200 bitmap in a
     * 300x300 view has ratio 2 > 1, so it becomes 300 wide and 300 / 400 * 200 = 150 high, with
     * top = bounds.top + 75. It needs layoutReady true and a non-null bitmap.
     */
    private void computeImageBounds(RectF bounds) {
        if (layoutReady) {
            if (imageBounds == null) {
                imageBounds = new RectF();
            }

            float bmpWidth = (float) bitmap.getWidth();
            float bmpHeight = (float) bitmap.getHeight();
            float viewWidth = bounds.width();
            float viewHeight = bounds.height();
            float newHeight, newWidth;
            if (bmpWidth / bmpHeight > viewWidth / viewHeight) {
                newHeight = viewWidth / bmpWidth * bmpHeight;
                newWidth = viewWidth;
            } else {
                newWidth = viewHeight / bmpHeight * bmpWidth;
                newHeight = viewHeight;
            }

            imageBounds.left = bounds.left + (viewWidth - newWidth) / 2.0F;
            imageBounds.top = bounds.top + (viewHeight - newHeight) / 2.0F;
            imageBounds.right = imageBounds.left + newWidth;
            imageBounds.bottom = imageBounds.top + newHeight;
            viewBounds.set(imageBounds);
            supportMatrix.reset();
            // The target rectangle starts at 0,0 with the view's size, so the fit lands in
            // view-local coordinates, matching the offsets subtracted elsewhere.
            supportMatrix.setRectToRect(new RectF(0.0F, 0.0F, bmpWidth, bmpHeight), new RectF(0.0F, 0.0F, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            lastSupportMatrix.set(supportMatrix);
        }
    }

    public Matrix getSupportMatrix() {
        return supportMatrix;
    }

    public Matrix getCacheMatrix() {
        return cacheMatrix;
    }

    public float getMicroRotation() {
        return microRotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getDegree() {
        return degree;
    }

    @Keep
    public void setDegree(float degree) {
        if (layoutReady) {
            this.degree = degree;
            transformMatrix.reset();
            transformMatrix.postRotate(degree, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(currentScale, currentScale, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(1.0F, flipVertical, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(flipHorizontal, 1.0F, viewRect.width() / 2, viewRect.height() / 2);
            setImageMatrix(getDrawMatrix());
        }
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Same rebuild as setDegree with the new zoom; call only after layout, since it reads
     * viewRect, which setupLayout sets.
     */
    public void setCurrentScale(float currentScale) {

        this.currentScale = currentScale;
        transformMatrix.reset();
        transformMatrix.postRotate(degree, viewRect.width() / 2, viewRect.height() / 2);
        transformMatrix.postScale(currentScale, currentScale, viewRect.width() / 2, viewRect.height() / 2);
        transformMatrix.postScale(1.0F, flipVertical, viewRect.width() / 2, viewRect.height() / 2);
        transformMatrix.postScale(flipHorizontal, 1.0F, viewRect.width() / 2, viewRect.height() / 2);
        setImageMatrix(getDrawMatrix());
    }

    public float getFlipHorizontal() {
        return flipHorizontal;
    }

    @Keep
    public void setFlipHorizontal(float flipHorizontal) {
        if (layoutReady) {
            this.flipHorizontal = flipHorizontal;
            transformMatrix.reset();
            transformMatrix.postRotate(degree, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(currentScale, currentScale, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(1.0F, flipVertical, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(flipHorizontal, 1.0F, viewRect.width() / 2, viewRect.height() / 2);
            setImageMatrix(getDrawMatrix());
        }
    }

    public float getFlipVertical() {
        return flipVertical;
    }

    @Keep
    public void setFlipVertical(float flipVertical) {
        if (layoutReady) {
            this.flipVertical = flipVertical;
            transformMatrix.reset();
            transformMatrix.postRotate(degree, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(currentScale, currentScale, viewRect.width() / 2, viewRect.height() / 2);
            // Flips come horizontal first here but vertical first elsewhere; both scale about the
            // same centre, so either order yields the same matrix.
            transformMatrix.postScale(flipHorizontal, 1.0F, viewRect.width() / 2, viewRect.height() / 2);
            transformMatrix.postScale(1.0F, flipVertical, viewRect.width() / 2, viewRect.height() / 2);
            setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * 获得实际的Bitmap
     */
    public Bitmap getCurrentBitmap() {
        // 调用 matrix 方法进行旋转
        int w = getBitmap().getWidth();
        // The output uses degree, flipVertical and flipHorizontal, as set on screen. A flip value
        // of -1 mirrors that axis.
        int h = getBitmap().getHeight();
        // Rebuilds degree and mirrors in bitmap pixels about the bitmap centre; currentScale is
        // not used, and any negative flip value counts as -1.
        Matrix m = new Matrix();
        m.postRotate(degree, w / 2, h / 2);//旋转某个角度
        float vMirror = flipVertical < 0 ? -1 : 1;
        m.postScale(1, vMirror, w / 2, h / 2);//垂直方向对称
        float hMirror = flipHorizontal < 0 ? -1 : 1;
        m.postScale(hMirror, 1, w / 2, h / 2);//平行方向对称
        // 生成旋转后的图
        int rotationW = getBitmap().getWidth();
        int rotationH = getBitmap().getHeight();

        int rotationDegree = Math.abs((int)degree);
        // A bitmap turned a quarter that fits inside the view is enlarged to fit it. A 200x100
        // bitmap in a 1000x800 view at 90 degrees gives scaleX 1000 and scaleY 2000, over 800, so
        // scaleY = 800 and scaleX = 400: a factor of 4 on both axes, making the turned 100x200
        // image 400x800.
        if(rotationH < getWidth() && rotationW <  getHeight() && (rotationDegree == 90 || rotationDegree == 270)) {
            float scaleX = getWidth();
            float scaleY = (float)rotationW / (float)rotationH * scaleX;
            if(scaleY > getHeight()) {
                scaleY = getHeight();
                scaleX = (float)rotationH / (float)rotationW * scaleY;
            }

            m.postScale(scaleX/(float)rotationH, scaleY/(float)rotationW);
        }

        // Bitmap.createBitmap with a matrix sizes its result to the transformed bounds, so the
        // pivots above don't shift the output; true turns on filtering.
        Bitmap cornerMap = Bitmap.createBitmap(getBitmap(), 0, 0, w, h, m, true);//制作不同角度的等比例朝向图

        //微旋转
        float rotation = getMicroRotation();
        // Zoom for the tilt, computed from the bitmap's original width and height.
        float scale = GeometryUtils.rotatedLength(rotation, w, h);//微旋转缩放比例

        float degree = Math.abs(this.degree) % 360;
        // abs then % 360 maps -90 to 90. For quarter turns the canvas takes cornerMap's size: width
        // and height swapped, and scaled up when a small bitmap was fitted to the view above.
        if (degree == 90 || degree == 270) {
            w = cornerMap.getWidth();
            h = cornerMap.getHeight();
        }

        // Tilts about the canvas centre and zooms about the same point, as cacheMatrix does on
        // screen; parts outside the w x h canvas are cut off.
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation, (float) (w / 2), (float) (h / 2));
        matrix.postScale(scale, scale, (float) (w / 2), (float) (h / 2));

        Bitmap targetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas draw = new Canvas(targetBitmap);
        draw.setMatrix(matrix);
        draw.drawBitmap(cornerMap, 0, 0, null);
        return targetBitmap;
    }
}
