/*
 * Turns touches on an ImageView into a matrix that zooms, pans and rotates its drawable. The drawn
 * matrix is always baseMatrix, which fits the drawable to the view by the scale type, followed by
 * suppMatrix, which holds the user's changes; update rebuilds the first and clears the second.
 * Pinch and drag edit suppMatrix directly, while double-tap and setScale do it at once or as a
 * frame-by-frame animation. Each change then passes through checkAndApply, which pulls the image
 * back inside the view before the matrix is set on the ImageView and reported to the listener.
 */
package com.dravelor.recorder.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Zoom, pan and rotation of an ImageView's image through its matrix. The base matrix fits the
 * drawable by the scale type; the user's changes go into a second matrix on top of it. Touches
 * come in through onTouch (the view's touch listener, or a view that forwards them).
 */
public class MatrixZoomController implements View.OnTouchListener, ZoomableView {

    /**
     * Told after every applied matrix while the view has a drawable; the RectF passed is the
     * controller's reused displayRect, so copy it to keep it.
     */
    public interface MatrixChangeListener {
        /** rect: the shown image in view coordinates */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x, y: the tap as a fraction (0..1) of the image's width and height */
        void onPhotoTap(View view, float x, float y);
    }

    public interface ViewTapListener {
        /** x, y: the tap in view coordinates, outside or inside the image */
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted image, so 1 is the fit from the scale type and 3 is three
     * times that.
     */
    public static final float DEFAULT_MIN_SCALE = 1f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * The fit of the drawable into the view; only updateBaseMatrix and update change it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom, pan and rotation, applied after baseMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused output of getDisplayMatrix; every call overwrites it, so a caller that holds the
     * returned Matrix sees later changes.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused output of getDisplayRect, handed to listeners as this same instance.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for Matrix.getValues, shared by getScale and getBaseScale.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * setScale ignores targets outside minScale..maxScale, so keep minScale <= midScale <=
     * maxScale for a double-tap to reach each step.
     */
    private float minScale = DEFAULT_MIN_SCALE, midScale = DEFAULT_MID_SCALE, maxScale = DEFAULT_MAX_SCALE;
    /**
     * Animated zoom length in milliseconds; 0 makes setScale jump straight to the target.
     */
    private int zoomDuration = 200;
    private boolean zoomable = true;
    private boolean touchEnabled = true;
    /**
     * When true, a horizontal drag that reaches the image's left or right edge hands the gesture
     * back to the parent.
     */
    private boolean allowParentInterceptOnEdge = true;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Pointer position the next move is measured from; before a drag starts it stays at the down
     * point so small moves add up toward the drag threshold.
     */
    private float lastX, lastY;
    private boolean dragging;
    private MatrixChangeListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private ViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * The running zoom animation; replacing or clearing it stops the old runnable from reposting
     * itself.
     */
    private Runnable zoomAnimation;

    public MatrixZoomController(ImageView imageView) {
        this.imageView = imageView;
        // A long press reports the ImageView to the long-click listener.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(MatrixZoomController.this.imageView);
                }
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // An outside double-tap listener goes first and takes the tap by returning true.
                if (doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e)) {
                    return true;
                }
                RectF rect = getDisplayRect();
                // Tap fractions: with the image shown from left 100 at width 400, a tap at x 300
                // gives (300 - 100) / 400 = 0.5.
                if (rect != null && photoTapListener != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(MatrixZoomController.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                // Reached when the tap misses the image or there is no photo listener.
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(MatrixZoomController.this.imageView, e.getX(), e.getY());
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Cycles minimum, medium, maximum: from 1 a double-tap goes to 1.75, then 3, then
                // back to 1, each animated about the tap point.
                float scale = getScale();
                if (scale < midScale) {
                    setScale(midScale, e.getX(), e.getY(), true);
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY(), true);
                } else {
                    setScale(minScale, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A bad factor from the detector is dropped rather than written into the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Goes on unless already at the maximum and still growing, or at the minimum and
                // still shrinking.
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    // Clamps so the result stays in range: at scale 2.8 with max 3, a factor 1.2
                    // becomes min(1.2, 3 / 2.8) ≈ 1.071 and lands on 3; at 1.1 with min 1, a
                    // factor 0.8 becomes 1 / 1.1 ≈ 0.909.
                    factor = Math.max(minScale / scale, Math.min(factor, maxScale / scale));
                    // Scaling about the pinch focus keeps the point between the fingers fixed on
                    // screen.
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndApply();
                }
                return true;
            }
        });
        // Fits the current drawable, if any, so the view's matrix agrees with the controller from
        // the start.
        update();
    }

    // ---- touch ----

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view handle the event itself when zoom is off or there is no
        // image.
        if (!touchEnabled || !zoomable || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Stops a scrolling parent from taking the gesture while the image is touched;
                    // the edge check on move may give it back.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch takes over from any zoom animation still running.
                cancelZoomAnimation();
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Single-finger pan only; while a pinch runs, the scale detector moves the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // Panning starts once the finger has moved more than 8 px from the down point,
                    // then follows every move.
                    if (dragging || Math.hypot(dx, dy) > 8) {
                        dragging = true;
                        // checkAndApply then pulls the image back, so a drag past the edge leaves
                        // the image where it is.
                        suppMatrix.postTranslate(dx, dy);
                        checkAndApply();
                        RectF rect = getDisplayRect();
                        // at an edge the parent (e.g. a pager) may take the gesture
                        if (allowParentInterceptOnEdge && parent != null && rect != null
                                && ((dx > 0 && rect.left >= -1) || (dx < 0 && rect.right <= imageView.getWidth() + 1))
                                && Math.abs(dx) > Math.abs(dy)) {
                            // rect.left >= -1 means the left edge is already within a pixel of the
                            // view's left, so a rightward drag can pan no further; likewise for
                            // the right edge going left. Only mostly horizontal drags are handed
                            // over.
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Before a drag starts, lastX and lastY stay put so the distance keeps growing
                // toward the threshold.
                if (dragging || scaleDetector.isInProgress() || event.getPointerCount() != 1) {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Takes the position of a finger that stays down, so the next move doesn't jump:
                // if pointer 0 lifts, pointer 1's position is kept.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX() with no index reads the first pointer.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the scale ended below minScale, e.g. after setMinimumScale raised it, the
                // release zooms back to it about the image's centre.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        setScale(minScale, rect.centerX(), rect.centerY(), true);
                    }
                }
                break;
            default:
                break;
        }
        // The detectors are fed after the switch, so isInProgress above reflects the events before
        // this one.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed while zoom is on, so the view's own onTouchEvent never sees
        // them.
        return true;
    }

    /**
     * With touch off, onTouch returns false at once, but the matrix is kept.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Turning zoom off clears both matrices and gives the view the identity matrix; turning it on
     * refits. Either way the user's zoom is lost.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    // ---- listeners ----

    public void setOnMatrixChangeListener(MatrixChangeListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public ViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    // ---- scale ----

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float scale) {
        this.minScale = scale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public void setMediumScale(float scale) {
        this.midScale = scale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float scale) {
        this.maxScale = scale;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        // A negative duration falls back to 200 ms; 0 is kept and means no animation.
        this.zoomDuration = milliseconds < 0 ? 200 : milliseconds;
    }

    /** The user's zoom on top of the fitted image (1 = fitted). */
    @Override
    public float getScale() {
        // The length of the first column, so rotation doesn't change the result: scale 2 rotated
        // 90° gives MSCALE_X 0 and MSKEW_Y 2, so 2.
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** The scale of the fit itself: shown size over the drawable's own size. */
    public float getBaseScale() {
        // Only the x scale; after FIT_XY the y scale can differ.
        baseMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setScale(float scale) {
        // Zooms about the view's centre without animation.
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, false);
    }

    public void setScale(final float scale, final float focusX, final float focusY, boolean animate) {
        // Out-of-range targets are ignored, not clamped.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        cancelZoomAnimation();
        if (!animate || zoomDuration == 0) {
            // Multiplying by target over current reaches the target: from 1.75 to 3 the factor is
            // 3 / 1.75 ≈ 1.714.
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndApply();
            return;
        }
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        zoomAnimation = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) zoomDuration);
                // Eases from start to scale: with 200 ms set and 100 ms gone, t is 0.5, the
                // interpolator gives 0.5, and going from 1 to 3 the target is 2.
                float target = start + (scale - start) * interpolator.getInterpolation(t);
                // Each frame scales by target over the current scale, so the zoom ends exactly on
                // the target however unevenly frames arrive.
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndApply();
                // Stops at the end, or once a newer animation or a cancel has replaced this one.
                if (t < 1f && zoomAnimation == this) {
                    imageView.postOnAnimation(this);
                }
            }
        };
        imageView.postOnAnimation(zoomAnimation);
    }

    private void cancelZoomAnimation() {
        if (zoomAnimation != null) {
            // Removes the pending frame; the null makes a frame that is already running stop
            // reposting.
            imageView.removeCallbacks(zoomAnimation);
            zoomAnimation = null;
        }
    }

    // ---- rotation ----

    public void setRotationTo(float degrees) {
        // setRotate replaces suppMatrix, so the user's zoom and pan are dropped and only the
        // rotation about the view centre is left; 450 degrees becomes 90.
        suppMatrix.setRotate(degrees % 360, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndApply();
    }

    public void setRotationBy(float degrees) {
        // postRotate adds to the present zoom, pan and rotation.
        suppMatrix.postRotate(degrees % 360, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndApply();
    }

    // ---- matrix ----

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is refused because the controller supplies the matrix; the same type again is
        // skipped so update doesn't reset the user's zoom.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    @Override
    public Matrix getDisplayMatrix() {
        // Base first, then supp: the user's changes act in view coordinates on the already fitted
        // image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the display matrix to get where it appears
        // in the view.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDisplayMatrix().mapRect(displayRect);
        return displayRect;
    }

    /** What is shown now, as a bitmap of the view's size; null before layout. */
    public Bitmap getVisibleRectangleBitmap() {
        int w = imageView.getWidth(), h = imageView.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing the whole view captures padding and background too, not just the image.
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Refits the drawable (after a new image or size) and drops the user's zoom. */
    public void update() {
        if (zoomable) {
            updateBaseMatrix();
        } else {
            // Identity: under the MATRIX scale type the drawable is drawn unscaled from the top
            // left.
            baseMatrix.reset();
            suppMatrix.reset();
            imageView.setImageMatrix(baseMatrix);
        }
    }

    public void cleanup() {
        // Stops a pending zoom frame; PhotoView calls this when it leaves the window.
        cancelZoomAnimation();
    }

    private void updateBaseMatrix() {
        Drawable d = imageView.getDrawable();
        // Sizes exclude padding.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Both are reset first, so any refit also drops the user's zoom, pan and rotation.
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, no layout yet or no intrinsic size, the identity matrix is shown until
        // a later update.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float ws = vw / (float) dw, hs = vh / (float) dh;
        switch (scaleType) {
            case CENTER:
                // CENTER: no scaling; a 500×500 drawable in a 1000×800 area moves by (250, 150).
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                // CENTER_CROP covers the area: ws 2 and hs 1.6 give s 2, a 1000×1000 image shifted
                // by (0, -100).
                float s = Math.max(ws, hs);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // CENTER_INSIDE only shrinks: capped at 1, so that same drawable stays unscaled,
                // while a 2000×2000 one is scaled by min(0.5, 0.4) = 0.4.
                float s = Math.min(1f, Math.min(ws, hs));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            default: {
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, vw, vh);
                // Other scale types map to Matrix.ScaleToFit; anything unmatched, FIT_CENTER
                // included, centres.
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(src, dst, fit);
                break;
            }
        }
        applyMatrix();
    }

    /** Keeps the image from leaving the view (centred when smaller), then shows the matrix. */
    private void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            float dx = 0, dy = 0;
            // An image no taller than the view is centred; a taller one is shifted so no gap shows
            // at top or bottom. With view height 800, a 600-high image at top 50 moves by 100 - 50
            // = 50.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // Horizontal follows the same rule.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            // The correction goes into suppMatrix, so the user's pan is adjusted for good, not
            // just for this draw.
            suppMatrix.postTranslate(dx, dy);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Setting the matrix on the view is what makes the change visible; the listener then gets
        // the new rect.
        imageView.setImageMatrix(getDisplayMatrix());
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }
}
