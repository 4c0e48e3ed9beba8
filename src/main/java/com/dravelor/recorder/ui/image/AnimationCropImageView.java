/*
 * Keeps two rectangles in view coordinates: imageRect, where the fitted image is drawn, and
 * cropRect, the frame inside it. Any change of drawable, size or aspect ratio recomputes imageRect
 * from the image matrix and resets the frame to the largest centred one. Touches then move or
 * resize the frame, always clamped to imageRect. onDraw dims everything outside the frame and
 * draws a grid and corner marks. getCroppedImage maps the frame back through the inverse image
 * matrix into bitmap pixels.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravelor.recorder.utils.DensityUtil;

/**
 * Shows the image fitted to the view and, while the crop overlay is visible, a crop frame the user
 * moves by its inside and resizes by its corners. getCroppedImage cuts the framed part out of the
 * bitmap.
 */
public class AnimationCropImageView extends ImageView {

    /**
     * Touch modes: what the current drag does, chosen on ACTION_DOWN by hit.
     */
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    /**
     * Both rects are in view pixels, padding included; every move, resize and reset keeps cropRect
     * inside imageRect.
     */
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The overlay is drawn and touches are taken over only while this is true.
     */
    private boolean overlayVisible;
    /** width / height of the frame, or 0 for a free frame */
    private float aspectRatio;
    private int touchMode = NONE;
    private float lastX, lastY;
    private final float touchRadius = DensityUtil.dpToPx(24);
    /**
     * Lower bound a corner drag applies to the dragged width and height, before the ratio and the
     * image edges are applied.
     */
    private final float minSize = DensityUtil.dpToPx(40);

    public AnimationCropImageView(Context context) {
        this(context, null);
    }

    public AnimationCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DensityUtil.dpToPx(1));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(DensityUtil.dpToPx(3));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Posted so resetCropRect runs after the current layout pass, with the image matrix and
        // size that belong to the new drawable.
        post(new Runnable() {
            @Override
            public void run() {
                resetCropRect();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // ImageView updates its image matrix only after onSizeChanged returns, so an immediate
        // reset would use the old matrix.
        post(new Runnable() {
            @Override
            public void run() {
                resetCropRect();
            }
        });
    }

    public void setCropOverlayViewVisibility(int visibility) {
        // INVISIBLE and GONE both hide the overlay; showing it always discards the earlier frame
        // and starts from the full fit.
        overlayVisible = visibility == View.VISIBLE;
        if (overlayVisible) {
            resetCropRect();
        }
        invalidate();
    }

    /** Sets the frame's width / height (0 frees it) and fits the largest such frame in the image. */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // Any call, even with the same ratio, throws away the user's current frame.
        resetCropRect();
    }

    private boolean updateImageRect() {
        Drawable d = getDrawable();
        // With no drawable of known size there is nothing to frame; the empty rects then turn off
        // both drawing and touch handling of the overlay.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            imageRect.setEmpty();
            return false;
        }
        imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable bounds through the ImageView matrix (FIT_CENTER, set in the
        // constructor), then adds padding, since the matrix is relative to the content area.
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        return true;
    }

    private void resetCropRect() {
        if (!updateImageRect()) {
            cropRect.setEmpty();
            invalidate();
            return;
        }
        cropRect.set(imageRect);
        // Example: for an image shown at 800x600 with ratio 16/9, w is 800 and h is 450, which
        // fits. With ratio 1, h would be 800 > 600, so h becomes 600 and w 600, centred.
        if (aspectRatio > 0) {
            float w = imageRect.width();
            float h = w / aspectRatio;
            if (h > imageRect.height()) {
                h = imageRect.height();
                w = h * aspectRatio;
            }
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                    imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn over the image unless the overlay is shown and a frame exists.
        if (!overlayVisible || cropRect.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Four bands surround the frame: top and bottom span the full width, left and right only
        // span between the frame's top and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, framePaint);
        // thirds grid
        float dx = cropRect.width() / 3, dy = cropRect.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left + dx * i, cropRect.top, cropRect.left + dx * i, cropRect.bottom, framePaint);
            canvas.drawLine(cropRect.left, cropRect.top + dy * i, cropRect.right, cropRect.top + dy * i, framePaint);
        }
        // Corner marks are half of touchRadius long; each row holds a corner point and the x and y
        // signs that point into the frame.
        float c = touchRadius / 2;
        float[][] corners = {{cropRect.left, cropRect.top, 1, 1}, {cropRect.right, cropRect.top, -1, 1},
                {cropRect.left, cropRect.bottom, 1, -1}, {cropRect.right, cropRect.bottom, -1, -1}};
        for (float[] p : corners) {
            canvas.drawLine(p[0], p[1], p[0] + c * p[2], p[1], cornerPaint);
            canvas.drawLine(p[0], p[1], p[0], p[1] + c * p[3], cornerPaint);
        }
    }

    private int hit(float x, float y) {
        // Corners are tested before the inside and in this order, so a press near a corner resizes
        // even when it is inside the frame. On a frame smaller than two radii, the earlier corner
        // wins.
        if (near(x, y, cropRect.left, cropRect.top)) return LEFT_TOP;
        if (near(x, y, cropRect.right, cropRect.top)) return RIGHT_TOP;
        if (near(x, y, cropRect.left, cropRect.bottom)) return LEFT_BOTTOM;
        if (near(x, y, cropRect.right, cropRect.bottom)) return RIGHT_BOTTOM;
        return cropRect.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        // The grab area is a square of side 2*touchRadius around the point, not a circle.
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!overlayVisible || cropRect.isEmpty()) {
            // Otherwise the plain ImageView handles the event.
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hit(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a press outside the frame means this view receives none of
                // the rest of that gesture.
                return touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (touchMode == MOVE) {
                    // The step is clamped so the frame cannot leave imageRect. For example, with
                    // the frame's left edge 10 px inside the image and dx -25, dx becomes -10.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else if (touchMode != NONE) {
                    resizeCorner(x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
            default:
                return true;
        }
    }

    private void resizeCorner(float x, float y) {
        // The finger is clamped into the image first; the corner opposite the dragged one stays
        // fixed.
        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
        boolean left = touchMode == LEFT_TOP || touchMode == LEFT_BOTTOM;
        boolean top = touchMode == LEFT_TOP || touchMode == RIGHT_TOP;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        // Example of a free drag: fixed corner at (100,100) and finger at (120,300) with minSize
        // 40 px give w 40 and h 200.
        float w = Math.max(minSize, Math.abs(x - fixedX));
        float h = Math.max(minSize, Math.abs(y - fixedY));
        if (aspectRatio > 0) {
            h = w / aspectRatio;
            // Room toward the dragged side: up to the image top for a top corner, else down to the
            // bottom. Horizontal room is not checked here; the final set clips the sides to the
            // image.
            float maxH = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
            if (h > maxH) {
                h = maxH;
                w = h * aspectRatio;
            }
        }
        float l = left ? fixedX - w : fixedX;
        float t = top ? fixedY - h : fixedY;
        cropRect.set(Math.max(l, imageRect.left), Math.max(t, imageRect.top),
                Math.min(l + w, imageRect.right), Math.min(t + h, imageRect.bottom));
    }

    /** Turns the shown image clockwise by degrees; the frame starts again on the turned image. */
    public void rotate(float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        transformImage(m);
    }

    /** Mirrors the shown image left to right (horizontal) or top to bottom. */
    public void flip(boolean horizontal) {
        Matrix m = new Matrix();
        m.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        transformImage(m);
    }

    private void transformImage(Matrix m) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // A missing or recycled bitmap leaves the image as it is.
        if (src == null || src.isRecycled()) {
            return;
        }
        // createBitmap with filtering applies the matrix to the whole bitmap. setImageDrawable
        // then posts a frame reset, so the current frame is discarded.
        setImageDrawable(new BitmapDrawable(getResources(),
                Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true)));
    }

    /**
     * The framed part of the shown bitmap; the bitmap itself when the frame covers all of it, null
     * when there is none.
     */
    public Bitmap getCroppedImage() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // With no frame or no drawn image, the whole bitmap is returned, or null when there is no
        // bitmap.
        if (src == null || src.isRecycled() || cropRect.isEmpty() || !updateImageRect()) {
            return src;
        }
        Matrix inverse = new Matrix();
        Matrix m = new Matrix(getImageMatrix());
        // Same transform as updateImageRect (matrix plus padding), so its inverse takes view
        // pixels to drawable units.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        if (!m.invert(inverse)) {
            return src;
        }
        RectF r = new RectF(cropRect);
        inverse.mapRect(r);
        // Drawable units can differ from bitmap pixels when densities differ, so each axis is
        // rescaled. For example, a 2000 px wide bitmap with intrinsic width 1000 gives sx 2.
        float sx = src.getWidth() / (float) d.getIntrinsicWidth();
        float sy = src.getHeight() / (float) d.getIntrinsicHeight();
        int left = Math.max(0, Math.round(r.left * sx));
        int top = Math.max(0, Math.round(r.top * sy));
        int right = Math.min(src.getWidth(), Math.round(r.right * sx));
        int bottom = Math.min(src.getHeight(), Math.round(r.bottom * sy));
        if (right - left <= 0 || bottom - top <= 0) {
            return src;
        }
        // A frame within one pixel of every edge counts as the whole image, so rounding alone
        // never causes a copy.
        if (left <= 1 && top <= 1 && right >= src.getWidth() - 1 && bottom >= src.getHeight() - 1) {
            return src;
        }
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }
}
