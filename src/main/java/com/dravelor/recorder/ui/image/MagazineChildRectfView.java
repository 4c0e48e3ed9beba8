/*
 * Shows one bitmap in a collage cell and lets gestures pan, pinch and rotate it. computeMatrix
 * chains a center-crop fit into viewRect, a rotation about the cell center, the user's pans and
 * zooms, and an extra matrix; the result is copied into drawMatrix, which onDraw uses. Redraws go
 * through a main-looper handler that keeps at most one pending message. While inChange is true
 * onDraw draws nothing; otherwise it steps any running animation and draws the bitmap, masked by
 * overlayBitmap when one is set.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.dravelor.recorder.R;
import com.dravelor.recorder.animation.MatrixAnimation;
import com.dravelor.recorder.app.AppContext;

public class MagazineChildRectfView extends View implements TouchGestureHandler.GestureCallback {
    private MatrixAnimation animation;
    private boolean animating;
    public Bitmap overlayBitmap;
    private static final int borderWidth;
    private Matrix combinedMatrix;
    private RectF contentRect;
    private Matrix drawMatrix;
    private Matrix extraMatrix;
    private Matrix fitMatrix;
    private boolean inChange;
    /**
     * True only while a usable bitmap is set; it gates single taps and fling events.
     */
    private boolean initialized;
    private RectF mappedRect;
    private Paint overlayPaint;
    private Bitmap regionBitmap;
    private Matrix rotateMatrix;
    private Bitmap sourceBitmap;
    private Paint sourcePaint;
    private static final Xfermode srcInMode;
    private boolean touchMode;
    /**
     * Set when a pinch begins and cleared when it or a swipe ends; while set, onFling does not
     * pan.
     */
    private boolean touching;
    private Matrix userMatrix;
    public RectF viewRect;
    private Transformation transformation;
    private RectF tempRect;
    Handler handler;

    /**
     * Fit comes first so later steps work in view pixels: the rotation turns the fitted image
     * about the cell center and user pans and zooms apply on top. The shared combinedMatrix is
     * returned, not a copy, and the next call overwrites it.
     */
    public Matrix computeMatrix() {
        combinedMatrix.reset();
        combinedMatrix.set(fitMatrix);
        combinedMatrix.postConcat(rotateMatrix);
        combinedMatrix.postConcat(userMatrix);
        combinedMatrix.postConcat(extraMatrix);
        return this.combinedMatrix;
    }

    public void resetAll() {
        fitMatrix.reset();
        rotateMatrix.reset();
        combinedMatrix.reset();
        userMatrix.reset();
        drawMatrix.reset();
        extraMatrix.reset();
    }

    /**
     * Copies the values, so later changes to the argument, such as the shared combinedMatrix, do
     * not move the picture until this is called again.
     */
    public void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        scheduleRedraw();
    }

    public MagazineChildRectfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        combinedMatrix = new Matrix();
        drawMatrix = new Matrix();
        fitMatrix = new Matrix();
        mappedRect = new RectF();
        rotateMatrix = new Matrix();
        userMatrix = new Matrix();
        extraMatrix = new Matrix();
        sourcePaint = new Paint();
        overlayPaint = new Paint();
        regionBitmap = null;
        initialized = false;
        inChange = true;
        tempRect = new RectF();
        viewRect = new RectF();
        contentRect = new RectF();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    invalidate();
                }
            }
        };
    }

    /**
     * viewRect is this cell's place in the collage, in the parent's coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewRect.set(left, top, right, bottom);
    }

    public Bitmap getRegionBitmap() {
        return regionBitmap;
    }

    public float getTranslateX() {
        return contentRect.left - viewRect.left;
    }

    public float getTranslateY() {
        return contentRect.top - viewRect.top;
    }

    public Matrix getDrawMatrix() {
        return new Matrix(drawMatrix);
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public boolean isTouchMode() {
        return touchMode;
    }

    /**
     * Maps the bitmap bounds through the matrix, e.g. a 100x50 bitmap under a 2x scale gives (0,
     * 0, 200, 100); without a bitmap the result is an empty rect at the origin. The returned rect
     * is the shared tempRect, so read it before the next call.
     */
    public RectF mapSourceRect(Matrix matrix) {
        if (sourceBitmap != null) {
            tempRect.set(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            matrix.mapRect(tempRect);
            return tempRect;
        } else {
            tempRect.set(0.0f, 0.0f, 0.0f, 0.0f);
            return tempRect;
        }
    }

    public boolean isInChange() {
        return inChange;
    }

    public void setIsInChange(boolean change) {
        if (inChange != change) {
            inChange = change;
            scheduleRedraw();
        }
    }

    /**
     * Needs viewRect from an earlier layout: with a 0x0 viewRect the aspect test compares against
     * 0/0, which is NaN and false, so scale becomes 0 and the picture collapses to a point. A null
     * or recycled bitmap marks the view uninitialized and resets every matrix.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            setIsInit(false);
            resetAll();
        } else {
            setIsInit(true);
            resetAll();
            computeFitMatrix();
            setDrawMatrix(computeMatrix());
        }
    }


    public void setIsInit(boolean value) {
        this.initialized = value;
    }

    // Center-crops the source bitmap into viewRect.
    private void computeFitMatrix() {
        float scale;
        float dx;
        float dy;
        fitMatrix.reset();
        float srcWidth = (float) sourceBitmap.getWidth();
        float srcHeight = (float) sourceBitmap.getHeight();
        float dstWidth = viewRect.width();
        float dstHeight = viewRect.height();
        // Wider source than cell: match heights and split the horizontal overflow. For a 400x200
        // bitmap in a 300x300 cell, scaledWidth is 600, scale 1.5 and dx -150, so mappedRect
        // becomes (-150, 0, 450, 300).
        if (srcWidth / srcHeight >= dstWidth / dstHeight) {
            float scaledWidth = (dstHeight * srcWidth) / srcHeight;
            scale = scaledWidth / srcWidth;
            dx = (dstWidth - scaledWidth) / 2.0f;
            dy = 0.0f;
        } else {
            // Taller source: match widths; a 200x400 bitmap in a 300x300 cell gets scale 1.5 and
            // dy -150.
            scale = dstWidth / srcWidth;
            dx = 0.0f;
            dy = (dstHeight - ((dstWidth * srcHeight) / srcWidth)) / 2.0f;
        }

        fitMatrix.postScale(scale, scale, 0.0f, 0.0f);
        fitMatrix.postTranslate(dx, dy);
        mappedRect.set(0.0f, 0.0f, srcWidth, srcHeight);
        fitMatrix.mapRect(mappedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer makes SRC_IN composite the source against the overlay alone, not
        // against what lies beneath the view.
        int count = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, 31);
        if (!inChange) {
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, overlayPaint);
            }
            // Each frame samples the running animation; if the sample equals the drawn matrix it
            // only invalidates for another frame, otherwise setDrawMatrix moves the picture.
            if (animation == null || animation.hasEnded()) {
                animating = false;
            } else {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                if (transformation.getMatrix().equals(getDrawMatrix())) {
                    invalidate();
                } else {
                    setDrawMatrix(transformation.getMatrix());
                }
            }
            // With an overlay, the source shows only where the overlay was drawn.
            sourcePaint.setXfermode(overlayBitmap != null ? srcInMode : null);
            // sourceBitmap is drawn without a null check, so it must be set whenever inChange is
            // false.
            canvas.drawBitmap(sourceBitmap, getDrawMatrix(), sourcePaint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Animates from the current draw matrix to the target; the 150 ms duration is set only on
     * first creation, and start restarts the animation on each call. While inChange is true the
     * target is applied at once.
     */
    public void setAnimationImageMatrix(Matrix matrix){
        if(!inChange){
            animating = true;
            if(transformation == null){
                transformation = new Transformation();
            }

            if(animation == null){
                animation = new MatrixAnimation(getDrawMatrix(), matrix);
                animation.setDuration(150);
            }

            animation.setFromMatrix(getDrawMatrix());
            animation.setToMatrix(matrix);
            animation.start();
            scheduleRedraw();
        } else {
            setDrawMatrix(matrix);
        }
    }

    public void setIsTouch(boolean touch) {
        if (touchMode != touch) {
            touchMode = touch;
            scheduleRedraw();
        }
    }

    public void scheduleRedraw() {
        if (!handler.hasMessages(1))
            handler.sendEmptyMessage(1);
    }

    static {
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Read once when the class loads, which needs AppContext.getAppContext() to return a
        // usable context by then.
        borderWidth = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_magazinecollage_border_width);
    }

    // Writes the offset needed to bring the image back into bounds; returns true if it exceeds a fifth of the view.
    public boolean clampOffset(float[] offset) {
        // srcRect is the shared tempRect field; the local rect below is a separate object, so
        // setting it does not clobber srcRect.
        RectF srcRect = mapSourceRect(getDrawMatrix());
        float dx = 0.0f;
        float dy = 0.0f;
        RectF tempRect = new RectF();
        // An image taller than the view is pulled so no gap shows at the top or bottom; a shorter
        // one is centered. In a 500-pixel-high view, a rect from 50 to 650 gives dy -50, and one
        // from 100 to 400 gives dy 0.
        if (srcRect.height() > getHeight()) {
            if (srcRect.top > 0.0f) {
                dy = -srcRect.top;
            } else {
                if (srcRect.bottom < ((float) getHeight())) {
                    dy = ((float) getHeight()) - srcRect.bottom;
                }
            }
        } else {
            tempRect.set(0, 0, getWidth(), getHeight());
            dy = (tempRect.top + (tempRect.height() - srcRect.height()) / 2.0f) - srcRect.top;
        }
        if (srcRect.width() > getWidth()) {
            if (srcRect.left > 0.0f) {
                dx = -srcRect.left;
            } else {
                if (srcRect.right < ((float) getWidth())) {
                    dx = ((float) getWidth()) - srcRect.right;
                }
            }
        } else {
            tempRect.set(0, 0, getWidth(), getHeight());
            dx = (tempRect.left + (tempRect.width() - srcRect.width()) / 2.0f) - srcRect.left;
        }
        offset[0] = -dx;
        offset[1] = -dy;
        boolean inView = false;
        // Integer division: a 500-pixel-wide view gives a limit of 100, so a dx of 120 returns
        // true.
        if (Math.abs(dx) > ((float) (getWidth() / 5)) || Math.abs(dy) > ((float) (getHeight() / 5))) {
            inView = true;
        }
        return inView;
    }

    @Override
    public boolean onDown(float x, float y) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return initialized;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    /**
     * Pans by the negated deltas in view pixels, since userMatrix follows the fit and rotation; it
     * always returns true.
     */
    @Override
    public boolean onFling(float x, float y, float dx, float dy, float velocityX, float velocityY) {
        if (!touching) {
            userMatrix.postTranslate(-dx, -dy);
            setDrawMatrix(computeMatrix());
        }
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onSwipeStart(float x, float y) {
        if (initialized) {
            touching = false;
        }
    }

    @Override
    public void onSwipeEnd(float x, float y) {
        touching = false;
    }

    @Override
    public boolean onScaleBegin(float focusX, float focusY) {
        touching = true;
        return true;
    }

    @Override
    public boolean onPinch(float focusX, float focusY, float scale) {
        if (Float.isNaN(scale) || Float.isInfinite(scale)) {
            return false;
        }
        Matrix checkMatrix = computeMatrix();
        RectF sourceRect = mapSourceRect(checkMatrix);

        // If the zoom would make either side smaller than the view, it pivots on the view center
        // (integer-divided) instead of the focus. In a 300x300 view, a 400x300 image scaled by 0.9
        // becomes 360 by 270, so the pivot is (150, 150).
        if(sourceRect.width() * scale < getWidth() || sourceRect.height() * scale < getHeight()){
            checkMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            sourceRect = mapSourceRect(checkMatrix);
            userMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            onRegionChanged(sourceRect, null);
        }else{
            checkMatrix.postScale(scale, scale, focusX, focusY);
            sourceRect = mapSourceRect(checkMatrix);
            userMatrix.postScale(scale, scale, focusX, focusY);
            onRegionChanged(sourceRect, null);
        }

        // The scale put on checkMatrix, which is the shared combinedMatrix, is discarded here
        // because computeMatrix rebuilds it from the four matrices, so the zoom counts once.
        setDrawMatrix(computeMatrix());

        return true;
    }

    /**
     * The collage's drag step on this cell: pans the picture as this cell's own fling does.
     */
    public boolean transform(float x, float y, float dx, float dy, float velocityX, float velocityY) {
        return onFling(x, y, dx, dy, velocityX, velocityY);
    }

    /**
     * The collage's pinch on this cell, focus relative to the cell's top-left corner.
     */
    public boolean scaleBy(float focusX, float focusY, float scale) {
        return onPinch(focusX, focusY, scale);
    }

    /**
     * The collage's gesture ended with the finger at (x, y) from the cell's top-left corner; the
     * cell ends its own swipe there.
     */
    public void moveBy(float x, float y) {
        onSwipeEnd(x, y);
    }

    private void onRegionChanged(RectF sourceRect, Matrix checkMatrix) {
    }

    @Override
    public void onScaleEnd() {
        touching = false;
    }

    @Override
    public boolean onRotate() {
        return true;
    }

    @Override
    public boolean onRotateBegin(float angle) {
        // The negated angle is cut toward zero to whole degrees, so 12.7 becomes -12.
        rotateBy((int) (-angle));
        return true;
    }

    @Override
    public void onRotateEnd() {
    }

    @Override
    public boolean onFlingEvents(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return initialized;
    }

    public void onBoundsChanged(RectF rect) {
    }

    public void rotateBy(float degrees) {
        rotateMatrix.postRotate(degrees, viewRect.width() / 2.0f, viewRect.height() / 2.0f);
        onBoundsChanged(mapSourceRect(computeMatrix()));
        setDrawMatrix(computeMatrix());
    }

    /**
     * Unlike setSourceBitmap, keeps every matrix, including the fit, so the new bitmap is drawn in
     * the old one's place; a bitmap of a different size keeps the old fit scale.
     */
    public void setFilterBitmap(Bitmap bmp) {
        this.sourceBitmap = bmp;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            setIsInit(false);
            resetAll();
            return;
        }
        setIsInit(true);
        setDrawMatrix(computeMatrix());
    }
}
