/*
 * Shows a bitmap whose pan, zoom and rotation are driven by a MatrixZoomController, and lays
 * movable text stickers (TextSticker, kept in beans) over it. Sticker rects live in window
 * coordinates, so each draw, hit test and export subtracts viewRect to reach view space. Once
 * layout gives the view its size, onLayout calls setViewRect, which fits the image, marks
 * hasBounds and adds a default sticker; until then touch handling stays with the superclass.
 * Touches select, drag, rotate, pinch or delete stickers, or pass through to the controller, whose
 * matrix changes make the stickers follow the image. getDstBitmap bakes the stickers into a copy
 * of the bitmap.
 */
package com.dravelor.recorder.ui.image.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.image.MatrixZoomController;
import com.dravelor.recorder.image.ZoomableView;
import com.dravelor.recorder.image.model.TextSticker;
import com.dravelor.recorder.utils.SpacingConstants;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The zoom, scale and listener methods mostly forward to photoView; this class's own work is
 * sticker state, drawing and touch routing.
 */
public class CanvasEditTextView extends AppCompatImageView implements ZoomableView {

    /**
     * Text for stickers created by setViewRect and by removeAt when the list empties.
     */
    private String defaultText;
    private Drawable rotateDrawable;
    private Drawable closeDrawable;
    /**
     * Window-coordinate rect of this view, set by setViewRect; every sticker rect is offset by its
     * left and top to reach view-local drawing space.
     */
    private RectF viewRect;
    /**
     * False until setViewRect runs for the current bitmap; while false, onTouchEvent defers to the
     * superclass, and matrix changes leave clipRect view-local and the stickers unmoved.
     */
    private boolean hasBounds = false;
    /**
     * Window-coordinate rect the bitmap fills when fitted and centered in viewRect, computed by
     * computeImageRect; new default stickers are placed relative to it.
     */
    private RectF imageRect;
    private Matrix matrix;
    private Paint boundPaint;
    private Bitmap bitmap;
    /**
     * Intrinsic drawable size at setViewRect time, with origin at zero, passed to each sticker
     * when the matrix changes.
     */
    private RectF imageBounds;
    /**
     * Stickers in drawing order: the last one is drawn on top, and selecting a sticker moves it to
     * the end, so the selected one is usually last.
     */
    private LinkedList<TextSticker> beans;
    /**
     * Index into beans of the sticker drawn with frame and handles, or -1 for none; any code that
     * removes or reorders beans must keep it in range.
     */
    private int selectedIndex = -1;
    private Paint linePaint;
    private Paint fillPaint;
    /**
     * Sticker the current gesture acts on; its selected flag is set while touched and cleared on
     * release, and onDraw lifts the clip while the flag is set.
     */
    private TextSticker selectedBean;
    /**
     * Cleared when a gesture starts as a zoom or an image tap, so a later second finger is
     * forwarded to photoView instead of being treated as a sticker pinch.
     */
    private boolean allowBeanDrag = true;
    private Paint bitmapPaint;
    private SelectColorListener listener;
    /**
     * Set when a press lands on the image but on no sticker; if no move clears it before release,
     * a new default sticker is added at the press point.
     */
    private boolean isEditingText = false;
    /**
     * Once true, every ACTION_MOVE is applied with no slop check; ACTION_DOWN resets it.
     */
    private boolean hasMoved = false;
    /**
     * Set by a press on the top-left corner of the selected sticker; on release, unless a move
     * cleared it, that sticker is removed.
     */
    private boolean isScaling;
    /**
     * Texts of the stickers drawn by getDstBitmap, appended on each call.
     */
    private ArrayList<String> textList = new ArrayList<String>();
    private ImageChangeListener clickListener;
    /**
     * Displayed image rect reported by the controller, in window coordinates once hasBounds is
     * true; untouched stickers are clipped to it, and presses inside it count as image taps.
     */
    private RectF clipRect;


    /**
     * Runs on each matrix change from photoView: copies the view-local display rect, shifts it by
     * viewRect's origin to match sticker coordinates, then has every sticker follow the new matrix
     * through updateBeans. Before setViewRect the rect stays view-local, and setViewRect applies
     * the shift later.
     */
    private MatrixZoomController.MatrixChangeListener matrixListener = new MatrixZoomController.MatrixChangeListener() {

        @Override
        public void onMatrixChanged(RectF rect) {
            if (clipRect == null) {
                clipRect = new RectF();
            }
            clipRect.set(rect);
            if (hasBounds) {
                clipRect.offset(viewRect.left, viewRect.top);
                updateBeans();
            }

            scheduleRedraw();

        }
    };
    /**
     * Scratch rect for the view-local sticker rect, reused on every draw.
     */
    private RectF tempRect = new RectF();
    /**
     * A press that counts as a click on release unless a move past the slop or a pinch step clears
     * it; on release it calls clickListener with the sticker.
     */
    private boolean isPendingClick = false;
    private boolean flipped = false;

    /**
     * Main-looper handler: message 257 invalidates the view and 258 does nothing; scheduleRedraw
     * posts 257 only when none is pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 257) {
                postInvalidate();
            } else if (msg.what == 258) {

            }
        }
    };
    /**
     * Drives the image matrix from gestures and scale settings; most of the zoom methods below
     * only forward to it.
     */
    private final MatrixZoomController photoView;

    public CanvasEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Sets MATRIX through super because the overridden setScaleType forwards to photoView, which
     * is still null here. The controller is built before the listener is attached, since
     * setOnMatrixChangeListener delegates to it.
     */
    public CanvasEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        super.setScaleType(ScaleType.MATRIX);

        photoView = new MatrixZoomController(this);
        setOnMatrixChangeListener(matrixListener);

        initPaints();
    }

    private void initPaints() {

        // The stickers are drawn in onDraw, so the view must not skip drawing.
        setWillNotDraw(false);
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        defaultText = getResources().getString(R.string.default_string);
        rotateDrawable = getResources().getDrawable(
                R.drawable.rotate);
        closeDrawable = getResources().getDrawable(
                R.drawable.close_emoji);

        matrix = new Matrix();

        // Zoom limits are forwarded to photoView, so it must already exist, which the constructor
        // ensures.
        setMaximumScale(8.0f);
        setMediumScale(1.0f);


        // One density-independent pixel in pixels, used as the stroke width of the frame paints.
        int stroke = DensityUtil.dpToPx(1.0f);


        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundPaint.setColor(getResources().getColor(
                R.color.image_edit_text_bound_color));
        boundPaint.setAntiAlias(true);
        boundPaint.setStrokeWidth(stroke);
        boundPaint.setStyle(Paint.Style.STROKE);

        beans = new LinkedList<TextSticker>();
        selectedIndex = -1;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(
                R.color.image_edit_text_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(stroke);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }


    /**
     * A bitmap other than the current one clears hasBounds, so the next onLayout runs setViewRect
     * again, refitting imageRect and adding a default sticker. photoView can be null when the
     * ImageView constructor applies a source image before this class's constructor body runs.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (this.bitmap == null || this.bitmap != bitmap) {
            hasBounds = false;
        }

        this.bitmap = bitmap;
        if (null != photoView) {
            photoView.update();
        }


    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only a BitmapDrawable updates the tracked bitmap; other drawables leave bitmap and
        // hasBounds as they were and skip the controller update.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (this.bitmap == null || this.bitmap != bitmap) {
                hasBounds = false;
            }

            this.bitmap = bitmap;
            if (null != photoView) {
                photoView.update();
            }
        }

    }


    /**
     * Returns an ARGB_8888 copy of the bitmap at its own pixel size with each valid sticker drawn
     * in, mapped from screen back to bitmap pixels through the inverse of the current image
     * matrix. A null or recycled bitmap is returned as it is, with no stickers. Example: a sticker
     * shown at view rect (100,100)-(300,200) under a matrix that only scales by 0.5 lands at
     * (200,200)-(600,400) in the bitmap.
     */
    public Bitmap getDstBitmap() {
        Bitmap cropBitmap = bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {


            Matrix m = getImageMatrix();
            float[] values = new float[10];
            m.getValues(values);
            Matrix inverse = new Matrix();
            m.invert(inverse);

            cropBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);


            RectF bound = new RectF();
            for (int i = 0; i < beans.size(); i++) {
                TextSticker bean = beans.get(i);

                if (bean.isValid()) {

                    RectF beanRect = bean.getRect();
                    // Bean rects are in window coordinates. Subtracting the viewRect origin makes
                    // them view-local, the space the image matrix maps the bitmap into.
                    bound.left = beanRect.left - viewRect.left;
                    bound.top = beanRect.top - viewRect.top;
                    bound.right = beanRect.right - viewRect.left;
                    bound.bottom = beanRect.bottom - viewRect.top;

                    canvas.save();
                    // Applies the inverse image matrix so view pixels land on bitmap pixels,
                    // undoing the display scale, translation and rotation together.
                    canvas.concat(inverse);

                    // The rotation comes after the inverse, so it turns the sticker about its
                    // on-screen center in view space, matching how onDraw shows it.
                    canvas.rotate(bean.getDegree(), bound.centerX(),
                            bound.centerY());
                    canvas.drawBitmap(bean.getBitmap(), null, bound, paint);
                    canvas.restore();
                    textList.add(bean.getText());
                }
            }
        }
        return cropBitmap;

    }


    /**
     * Draws nothing, not even the image, when the bitmap is missing or recycled. Stickers other
     * than the selected one are drawn first in list order, then the selected one with its frame
     * and handles, so it always appears on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {


        if (bitmap != null && !bitmap.isRecycled()) {

            super.onDraw(canvas);


            for (int i = 0; i < beans.size(); i++) {
                if (i == selectedIndex) {
                    continue;
                }
                TextSticker bean = beans.get(i);
                RectF beanRect = bean.getRect();
                // Converts the window-coordinate sticker rect to view-local coordinates; for
                // example, with viewRect top 100, a sticker at top 500 draws at 400.
                tempRect.left = beanRect.left - viewRect.left;
                tempRect.top = beanRect.top - viewRect.top;
                tempRect.right = beanRect.right - viewRect.left;
                tempRect.bottom = beanRect.bottom - viewRect.top;

                // The outer save limits the clip to this sticker, so the next one starts
                // unclipped.
                int saveCount = canvas.save();
                if (!bean.isSelected()) { // a selected bean is drawn without clipping
                    canvas.clipRect(clipRect.left - viewRect.left,
                            clipRect.top - viewRect.top,
                            clipRect.right - viewRect.left,
                            clipRect.bottom - viewRect.top);
                }

                int state = canvas.save();

                // Rotates about the sticker center, so the bitmap scaled into tempRect turns in
                // place.
                canvas.rotate(bean.getDegree(), tempRect.centerX(),
                        tempRect.centerY());
                canvas.drawBitmap(bean.getBitmap(), null, tempRect, bitmapPaint);
                canvas.restoreToCount(state);

                canvas.restoreToCount(saveCount);

            }

            if (selectedIndex < beans.size() && selectedIndex >= 0) {

                TextSticker bean = beans.get(selectedIndex);
                RectF beanRect = bean.getRect();
                RectF rt = bean.getRotateRect();
                RectF cRect = bean.getCloseRect();

                tempRect.left = beanRect.left - viewRect.left;
                tempRect.top = beanRect.top - viewRect.top;
                tempRect.right = beanRect.right - viewRect.left;
                tempRect.bottom = beanRect.bottom - viewRect.top;

                // Handle bounds are rounded to the nearest pixel by adding 0.5 before truncation,
                // and are set before the rotation below so the handles turn with the frame.
                rotateDrawable.setBounds(
                        (int) (rt.left - viewRect.left + 0.5f),
                        (int) (rt.top - viewRect.top + 0.5f),
                        (int) (rt.right - viewRect.left + 0.5f),
                        (int) (rt.bottom - viewRect.top + 0.5f));


                // This clip has no save of its own; it stays in force for the rest of this draw,
                // which only draws this sticker.
                if (!bean.isSelected()) { // a selected bean is drawn without clipping
                    canvas.clipRect(clipRect.left - viewRect.left,
                            clipRect.top - viewRect.top,
                            clipRect.right - viewRect.left,
                            clipRect.bottom - viewRect.top);
                }

                int state = canvas.save();

                canvas.rotate(bean.getDegree(), tempRect.centerX(),
                        tempRect.centerY());
                canvas.drawBitmap(bean.getBitmap(), null, tempRect, bitmapPaint);
                canvas.restoreToCount(state);

                // The frame and handles share one rotation, so they line up with the sticker drawn
                // just before.
                state = canvas.save();
                canvas.rotate(bean.getDegree(), tempRect.centerX(),
                        tempRect.centerY());
                canvas.drawRect(tempRect, linePaint);
                // The rotate handle is hidden during a pinch; the close handle is also hidden
                // while rotating.
                if (touchMode != PINCH) {
                    rotateDrawable.draw(canvas);
                }
                if (touchMode != ROTATE && touchMode != PINCH) {

                    closeDrawable
                            .setBounds(
                                    (int) (cRect.left - viewRect.left + 0.5f),
                                    (int) (cRect.top - viewRect.top + 0.5f),
                                    (int) (cRect.right - viewRect.left + 0.5f),
                                    (int) (cRect.bottom - viewRect.top + 0.5f));

                    closeDrawable.draw(canvas);
                }
                canvas.restoreToCount(state);
            }

        }

    }


    /**
     * Called from onLayout with the window rect once a bitmap is set and not yet bounded; bitmap
     * and drawable must be non-null. It fits the image, shifts any existing clipRect into window
     * coordinates, sets hasBounds and adds a default sticker, so each newly set bitmap gets one.
     */
    public void setViewRect(RectF rt) {
        this.viewRect = rt;
        computeImageRect(rt);

        imageBounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight());

        if (clipRect != null) {
            clipRect.offset(viewRect.left, viewRect.top);
        }
        hasBounds = true;

        addText(defaultText);

    }

    /**
     * Selects the sticker at index by first dropping invalid stickers, then moving it to the end
     * of beans so it draws on top, and notifying listener. Example: with beans [A, B, C] and index
     * 0, the list becomes [B, C, A] and selectedIndex 2. An out-of-range index is ignored.
     */
    public void setSelectIndex(int index) {
        int len = beans.size();
        if (index < len && index >= 0) {
            // The bean is taken before invalid beans are removed, since removal shifts indices.
            TextSticker textBean = beans.get(index);
            removeInvalidBeans();
            int position = beans.indexOf(textBean);
            if (position == -1) {
                // The chosen bean was itself invalid and is gone.
                selectedIndex = -1;
                scheduleRedraw();
                return;
            }
            beans.remove(position);
            beans.addLast(textBean);
            selectedIndex = beans.size() - 1;
            scheduleRedraw();
            if (null != listener) listener.onEvent();
        }
    }

    public void addText(String text) {
        addTextAndNotify(text, true);
    }

    /**
     * Places a new sticker centered horizontally on imageRect and 50 dp above its bottom, so
     * setViewRect must have run. Invalid stickers are dropped before adding, then the new one
     * becomes the selection. Example: imageRect (0,790)-(1080,1330) on a screen where 50 dp is 150
     * px puts the sticker at (540, 1180).
     */
    public void addTextAndNotify(String text, boolean notify) {
        TextSticker bean = new TextSticker(text, imageRect.centerX(),
                imageRect.bottom - DensityUtil.dpToPx(50.0f));
        removeInvalidBeans();
        beans.add(bean);
        selectedIndex = beans.size() - 1;
        scheduleRedraw();
        if (null != listener  && notify) {
            listener.onEvent();
        }
    }

    /**
     * Adds a sticker at window coordinates x, y, tied to the current image matrix, and selects it.
     * It schedules no redraw; the touch handler that calls it does so right after.
     */
    public void addTextAt(String text, float x, float y) {
        TextSticker bean = new TextSticker(text, x, y);
        bean.setBaseMatrix(getImageMatrix());
        removeInvalidBeans();
        beans.add(bean);
        selectedIndex = beans.size() - 1;
        if (null != listener) listener.onEvent();
    }

    /**
     * Removes the sticker at index and clears the selection; if none remain, a new default sticker
     * is added and selected, so a removal never leaves the view empty. An out-of-range index,
     * including -1, does nothing.
     */
    public void removeAt(int index) {
        int len = beans.size();
        if (index < len && index >= 0) {
            beans.remove(index);
            selectedIndex = -1;
            if (beans.size() == 0) {
                addText(defaultText);
            } else
                scheduleRedraw();
            if (null != listener) listener.onModuleChanged(null);
        }

    }

    /**
     * Removes in place, advancing only past kept stickers because each removal shifts the rest
     * left. Example: [valid, invalid, invalid, valid] keeps index 0, removes at index 1 twice,
     * then keeps the new index 1, leaving two stickers. Callers that hold an index must look it up
     * again afterwards.
     */
    private void removeInvalidBeans() {
        int len = beans.size();
        int i = 0;
        while (i < len) {
            if (!beans.get(i).isValid()) {
                beans.remove(i);
                len = len - 1;
            } else i = i + 1;
        }
    }

    public boolean getSelectBeanIsBold() {
        if (selectedIndex >= 0 && selectedIndex < beans.size()) {
            return beans.get(selectedIndex).isBold();
        }
        return false;
    }

    public boolean getSelectBeanIsShadow() {
        if (selectedIndex >= 0 && selectedIndex < beans.size()) {
            return beans.get(selectedIndex).isShadow();
        }
        return false;
    }

    /**
     * Returns -1 when nothing is selected, the same int as opaque white in ARGB.
     */
    public int getSelectBeanColor() {
        if (selectedIndex >= 0 && selectedIndex < beans.size()) {
            return beans.get(selectedIndex).getColor();
        }
        return -1;
    }

    public void setListener(SelectColorListener listener) {
        this.listener = listener;
    }

    public void setOnEditTextClickListener(ImageChangeListener listener) {
        this.clickListener = listener;
    }

    /**
     * Multiplies the drawable bounds by the matrix's x and y scale entries (indices 0 and 4).
     * Example: bounds 2000x1000 with scale 0.54 give 1080x540. Returns zeros when there is no
     * drawable.
     */
    public float[] getCurrentSize() {
        float[] currentSize = {0.0f, 0.0f};
        Drawable currentDrawable = getDrawable();
        if (currentDrawable != null) {
            Rect bounds = currentDrawable.getBounds();
            int width = bounds.width();
            int height = bounds.height();
            Matrix matrix = getImageMatrix();
            float[] values = new float[10];
            matrix.getValues(values);

            currentSize[0] = width * values[0];
            currentSize[1] = height * values[4];
        }
        return currentSize;
    }

    /**
     * Centers the scaled image size in the view and offsets it by the view's window position,
     * rounding each edge to whole pixels. Example: a 1080x1920 view at window (0,100) showing
     * 1080x540 gives left 0, top 100 + 690 = 790, right 1080, bottom 1330.
     */
    public RectF getDrawableRect() {
        float[] currentSize = getCurrentSize();
        float measuredWidth = getWidth();
        float measuredHeight = getHeight();
        int[] array = new int[2];
        getLocationInWindow(array);
        int viewLeft = array[0];
        int viewTop = array[1];
        float viewLeftFloat = (measuredWidth - currentSize[0]) / 2.0f;
        float viewTopFloat = (measuredHeight - currentSize[1]) / 2.0f;
        int left = (int) (viewLeft + viewLeftFloat + 0.5);
        int top = (int) (viewTop + viewTopFloat + 0.5);
        RectF rectF = new RectF(left, top, (int) (currentSize[0] + left + 0.5f), (int) (currentSize[1] + top + 0.5f));
        return rectF;
    }

    /**
     * Window-coordinate rect of the view, the same space as the sticker rects.
     */
    public RectF getViewRect() {
        int[] array = new int[2];
        getLocationInWindow(array);
        int viewLeft = array[0];
        int viewTop = array[1];
        RectF rectF = new RectF(viewLeft, viewTop, viewLeft + getWidth(), viewTop + getHeight());
        return rectF;
    }

    /**
     * Hit-tests from the top sticker down, mapping the window point through each sticker's rotate
     * matrix before testing its rect, so rotated stickers are hit where they appear. A hit also
     * moves that sticker to the end of beans, so the returned index is always size - 1; -1 means
     * no hit.
     */
    private int findBeanAt(float x, float y) {
        if (beans != null) {
            int number = beans.size();
            for (int i = number - 1; i >= 0; i--) {
                TextSticker bean = beans.get(i);

                float[] point = new float[2];
                Matrix rm = bean.getRotateMatrix();
                rm.mapPoints(point, new float[]{x, y});

                if (bean.getRect().contains(point[0], point[1])) {
                    beans.remove(i);
                    beans.addLast(bean);
                    return number - 1;
                }
            }

        }

        return -1;
    }

    /**
     * Raw screen position of the last applied touch; drags and rotations move it forward after
     * each step, so deltas stay incremental.
     */
    private float touchX, touchY;
    /**
     * Current gesture: one of the constants below, 1 for a press inside the selected sticker, or
     * -1 after release.
     */
    private int touchMode;
    // Touch modes; 1 is a press inside the selected bean (click or drag)
    private static final int ZOOM = 5;
    private static final int TEXT = 4;
    private static final int DRAG = 3;
    private static final int ROTATE = 2;
    private static final int PINCH = 6;

    /**
     * Routes each gesture by where ACTION_DOWN lands: the selected sticker's bottom-right corner
     * rotates, its top-left corner deletes on release, its body drags or clicks, another sticker
     * is selected and dragged, the image area starts a zoom or a tap that adds a sticker, and
     * anything else zooms. Zoom and image-tap events are forwarded to photoView throughout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasBounds) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                allowBeanDrag = true;
                hasMoved = false;
                touchX = event.getRawX();
                touchY = event.getRawY();

                if (selectedIndex >= 0 && selectedIndex < beans.size()) {
                    selectedBean = beans.get(selectedIndex);
                    float[] point = new float[2];
                    Matrix rm = selectedBean.getRotateMatrix();
                    // Maps the touch into the selected sticker's frame through its rotate matrix,
                    // so distances to the rect's corners can be measured directly.
                    rm.mapPoints(point, new float[]{touchX, touchY});

                    RectF clsRect = selectedBean.getRect();

                    float rightBottomDist = (float) Math.sqrt((point[0] - clsRect.right) * (point[0] - clsRect.right) + (point[1] - clsRect.bottom) * (point[1] - clsRect.bottom));

                    float leftTopDist = (float) Math.sqrt((point[0] - clsRect.left) * (point[0] - clsRect.left) + (point[1] - clsRect.top) * (point[1] - clsRect.top));
                    if (clsRect.contains(point[0], point[1])) {

                        // Both corner checks use the same radius, indicatorSize plus medium
                        // spacing; bottom-right is tested first, so a press within reach of both
                        // corners rotates.
                        if (rightBottomDist <= ComposeDimens.indicatorSize + SpacingConstants.SPACING_MEDIUM) {
                            selectedBean.setSelected(true);
                            scheduleRedraw();
                            touchMode = ROTATE;
                            if (clsRect.width() > clsRect.height()) {
                                flipped = true;
                            } else {
                                flipped = false;
                            }
                        } else if (leftTopDist <= ComposeDimens.indicatorSize + SpacingConstants.SPACING_MEDIUM) {
                            isScaling = true;
                            selectedBean.setSelected(true);
                            scheduleRedraw();
                        } else {
                            selectedBean.setSelected(true);
                            scheduleRedraw();
                            touchMode = 1;
                            isPendingClick = true;
                        }
                        return true;
                    }

                    // A corner's reach extends past the rect, so the corner checks are repeated
                    // for presses just outside the sticker.
                    if (rightBottomDist <= ComposeDimens.indicatorSize + SpacingConstants.SPACING_MEDIUM) {
                        selectedBean.setSelected(true);
                        scheduleRedraw();
                        touchMode = ROTATE;
                        if (clsRect.width() > clsRect.height()) {
                            flipped = true;
                        } else {
                            flipped = false;
                        }
                    } else if (leftTopDist <= ComposeDimens.indicatorSize + SpacingConstants.SPACING_MEDIUM) {
                        isScaling = true;
                        selectedBean.setSelected(true);
                        scheduleRedraw();
                    } else if (findBeanAt(touchX, touchY) != -1) {
                        removeInvalidBeans();

                        int index = findBeanAt(touchX, touchY);
                        if (index != -1) {
                            selectedIndex = index;
                            selectedBean = beans.get(selectedIndex);
                            selectedBean.setSelected(true);

                            scheduleRedraw();
                            touchMode = DRAG;
                            if (null != listener) {
                                listener.onEvent(selectedBean.getFontName(),
                                        selectedBean.getStyle(),
                                        selectedBean.getText());
                            }
                        }
                    } else if (clipRect.contains(touchX, touchY)) {
                        // A press on the visible image but on no sticker: the controller gets the
                        // event in case this becomes a pan or zoom, and release adds a sticker
                        // unless a move cancels it.
                        isEditingText = true;
                        touchMode = TEXT;
                        photoView.onTouch(this, event);
                        allowBeanDrag = false;
                    } else {
                        // Outside the image: a plain zoom gesture for the controller.
                        touchMode = ZOOM;
                        photoView.onTouch(this, event);
                        allowBeanDrag = false;
                    }

                } else {

                    // With no valid selection there are no corners to test, only sticker hits and
                    // image taps.
                    if (findBeanAt(touchX, touchY) != -1) {
                        removeInvalidBeans();

                        int index = findBeanAt(touchX, touchY);
                        if (index != -1) {
                            selectedIndex = index;
                            selectedBean = beans.get(selectedIndex);
                            selectedBean.setSelected(true);

                            scheduleRedraw();
                            touchMode = DRAG;
                            if (null != listener) {
                                listener.onEvent(selectedBean.getFontName(),
                                        selectedBean.getStyle(),
                                        selectedBean.getText());
                            }
                        }
                    } else if (clipRect.contains(touchX, touchY)) {
                        isEditingText = true;
                        touchMode = TEXT;
                        photoView.onTouch(this, event);
                        allowBeanDrag = false;
                    } else {
                        touchMode = ZOOM;
                        photoView.onTouch(this, event);
                        allowBeanDrag = false;
                    }
                }
                return true;
            // Lifting any finger ends the gesture as a full release would: the same completion
            // steps run and touchMode goes to -1, so later moves of the remaining finger apply
            // nothing.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == ZOOM) {
                    photoView.onTouch(this, event);
                } else if (touchMode == TEXT) {
                    if (isEditingText) {
                        String title = getResources().getString(R.string.default_string);
                        addTextAt(title, touchX, touchY);
                        selectedBean = beans.get(selectedIndex);
                        selectedBean.setSelected(true);
                        scheduleRedraw();
                    } else {
                        photoView.onTouch(this, event);
                    }
                }

                // Clearing the selected flag makes onDraw clip this sticker to the image again.
                if (null != selectedBean)
                    selectedBean.setSelected(false);

                if (isPendingClick) {
                    isPendingClick = false;
                    if (clickListener != null) {
                        clickListener.onImageChanged(selectedBean);
                    }
                }
                // A release after a press on the top-left corner, with no move in between, deletes
                // the selected sticker.
                if (isScaling) {
                    isScaling = false;
                    removeAt(selectedIndex);
                }

                hasMoved = true;
                touchMode = -1;
                scheduleRedraw();
                break;
            // Cancel is handled as a release, so an interrupted image tap still adds a sticker and
            // an interrupted corner press still deletes.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchMode == ZOOM) {
                    photoView.onTouch(this, event);
                } else if (touchMode == TEXT) {
                    if (isEditingText) {
                        String title = getResources().getString(R.string.default_string);
                        addTextAt(title, touchX, touchY);
                        selectedBean = beans.get(selectedIndex);
                        selectedBean.setSelected(true);
                        scheduleRedraw();
                    } else {
                        photoView.onTouch(this, event);
                    }
                }

                if (null != selectedBean)
                    selectedBean.setSelected(false);

                if (isPendingClick) {
                    isPendingClick = false;
                    if (clickListener != null) {
                        clickListener.onImageChanged(selectedBean);
                    }
                }

                if (isScaling) {
                    isScaling = false;
                    removeAt(selectedIndex);
                }

                hasMoved = true;
                touchMode = -1;
                scheduleRedraw();
                break;
            case MotionEvent.ACTION_MOVE:

                // Zoom gestures and image presses keep feeding the controller, even after the
                // press turns into a pan.
                if (touchMode == ZOOM || touchMode == TEXT) {

                    photoView.onTouch(this, event);
                }
                // Two-finger gesture on a sticker: a spacing change within the touch slop is
                // ignored while the press could still be a click; past that, the sticker rotates
                // by the angle change and scales by the spacing ratio since the last event.
                // Example: spacing from 100 to 120 px scales by 1.2, and angle from 10 to 25
                // degrees rotates by 15.
                if (touchMode == PINCH) {

                    float sp = getSpacing(event);
                    if (isPendingClick && Math.abs(sp - lastSpacing) <= ViewConfiguration.getTouchSlop()) {

                        return true;
                    }
                    isPendingClick = false;
                    float angle = getRotation(event) - lastAngle;
                    float scale = sp / lastSpacing;

                    selectedBean.rotateBy(angle);
                    selectedBean.scaleBy(scale);

                    lastAngle = getRotation(event);
                    lastSpacing = sp;
                    scheduleRedraw();


                    return true;
                }

                // Deltas use raw screen coordinates, the same space as touchX and touchY.
                float x = event.getRawX();
                float y = event.getRawY();
                float xx = x - touchX;
                float yy = y - touchY;

                // The first move must reach SPACING_SMALL on either axis; after that hasMoved lets
                // every move through, and any such move cancels the pending click, the pending
                // delete and the image tap.
                if (hasMoved || Math.abs(xx) >= SpacingConstants.SPACING_SMALL || Math.abs(yy) >= SpacingConstants.SPACING_SMALL) {

                    isEditingText = false;

                    isPendingClick = false;
                    isScaling = false;
                    hasMoved = true;

                    // Example: touch point (100, 200) and a move to (110, 195) translate the
                    // sticker by (10, -5) and rebase the touch point to (110, 195).
                    if (touchMode == DRAG || touchMode == 1) {
                        selectedBean.translateBy(xx, yy);
                        touchX = x;
                        touchY = y;

                        scheduleRedraw();
                    } else if (touchMode == ROTATE) {
                        // TextSticker receives both the previous and the current raw point for the
                        // rotation.
                        selectedBean.rotateAroundPoints(touchX, touchY, x, y);
                        touchX = x;
                        touchY = y;
                        scheduleRedraw();
                    } else if (touchMode == ZOOM) {

                    }

                }
                break;
            // Records the starting spacing and angle of the first two pointers, then hit-tests at
            // the first pointer's raw position. A hit turns the gesture into a sticker pinch and
            // selects that sticker; otherwise the event goes to the controller when the gesture
            // began as a zoom or image tap, and the mode becomes ZOOM.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = getSpacing(event);
                lastAngle = getRotation(event);
                int index = findBeanAt(event.getRawX(), event.getRawY());
                if (index != -1) {
                    touchMode = PINCH;
                    isPendingClick = true;
                    selectedIndex = index;
                    selectedBean = beans.get(selectedIndex);
                    selectedBean.setSelected(true);
                    scheduleRedraw();
                    return true;
                }
                if (!allowBeanDrag) {
                    photoView.onTouch(this, event);
                }
                touchMode = ZOOM;
                break;
        }
        // Events not consumed above also reach the ImageView's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * Finger spacing and angle at the previous pinch step; spacing starts at 1 before any
     * two-finger event.
     */
    float lastSpacing = 1;
    float lastAngle = 0;


    /**
     * Distance between pointers 0 and 1 in view pixels; for example, points (0,0) and (30,40) give
     * 50. When the event lacks a second pointer the lookup throws and the previous spacing is
     * returned, making the pinch scale ratio 1.
     */
    private float getSpacing(MotionEvent e) {
        try {
            float x = e.getX(0) - e.getX(1);
            float y = e.getY(0) - e.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception ex) {
            return lastSpacing;
        }
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0 via atan2, from -180 to 180; with y
     * pointing down, pointer 0 directly below pointer 1 gives 90. Without a second pointer the
     * previous angle is returned, giving a zero rotation step.
     */
    private float getRotation(MotionEvent e) {
        try {
            double deltaX = (e.getX(0) - e.getX(1));
            double deltaY = (e.getY(0) - e.getY(1));
            double radians = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radians);
        } catch (Exception ex) {
            return lastAngle;
        }
    }

    /**
     * Fits the bitmap inside bounds keeping its aspect ratio and centers it: the side whose ratio
     * is relatively larger fills the bounds. Example: a 2000x1000 bitmap in 1080x1920 bounds at
     * (0,100): 2.0 > 0.5625, so width 1080 and height 540, giving left 0, top 690 + 100 = 790,
     * right 1080, bottom 1330. bitmap must be non-null.
     */
    private void computeImageRect(RectF bounds) {
        imageRect = new RectF();

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float boundWidth = bounds.width();
        float boundHeight = bounds.height();

        float resultWidth, resultHeight;
        if (bitmapWidth / bitmapHeight > boundWidth / boundHeight) {
            resultWidth = boundWidth;
            resultHeight = resultWidth / bitmapWidth * bitmapHeight;
        } else {
            resultHeight = boundHeight;
            resultWidth = resultHeight / bitmapHeight * bitmapWidth;
        }

        imageRect.left = (boundWidth - resultWidth) / 2 + bounds.left;
        imageRect.top = (boundHeight - resultHeight) / 2 + bounds.top;
        imageRect.right = imageRect.left + resultWidth;
        imageRect.bottom = imageRect.top + resultHeight;
    }

    /**
     * setViewRect needs the view's window position and size, known only after layout, so it runs
     * here once for each newly set bitmap.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && !hasBounds && !bitmap.isRecycled()) {
            setViewRect(getViewRect());
        }
    }


    /**
     * Gives every sticker the fit rect and drawable size from setViewRect plus the current image
     * matrix and viewRect, so each can reposition itself after a pan, zoom or rotation.
     */
    private void updateBeans() {
        int len = beans.size();
        for (int i = 0; i < len; i++) {
            TextSticker bean = beans.get(i);
            bean.adjustToMatrix(imageBounds, imageRect, getImageMatrix(),
                    matrix, viewRect);
        }
    }

    /**
     * Coalesces redraw requests: several calls before the handler runs cause one postInvalidate.
     * Because it posts to the main looper, callers on other threads can request a redraw.
     */
    public void scheduleRedraw() {
        if (!handler.hasMessages(257))
            handler.sendEmptyMessage(257);
    }


    /**
     * Does the same as setRotationTo.
     */
    public void setPhotoViewRotation(float degree) {
        photoView.setRotationTo(degree);
    }

    public void setRotationTo(float rotationDegree) {
        photoView.setRotationTo(rotationDegree);
    }

    public void setRotationBy(float rotationDegree) {
        photoView.setRotationBy(rotationDegree);
    }

    public RectF getDisplayRect() {
        return photoView.getDisplayRect();
    }


    public Matrix getDisplayMatrix() {
        return photoView.getDisplayMatrix();
    }

    /**
     * The Deprecated getters and setters below are aliases for the Minimum, Medium and Maximum
     * scale methods.
     */
    @Deprecated
    public float getMinScale() {
        return getMinimumScale();
    }

    public float getMinimumScale() {
        return photoView.getMinimumScale();
    }

    @Deprecated
    public float getMidScale() {
        return getMediumScale();
    }


    public float getMediumScale() {
        return photoView.getMediumScale();
    }

    @Deprecated
    public float getMaxScale() {
        return getMaximumScale();
    }

    public float getMaximumScale() {
        return photoView.getMaximumScale();
    }

    public float getScale() {
        return photoView.getScale();
    }

    /**
     * Reports the controller's scale type rather than the ImageView's own, which the constructor
     * sets to MATRIX.
     */
    @Override
    public ScaleType getScaleType() {
        return photoView.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        photoView.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    @Deprecated
    public void setMinScale(float minScale) {
        setMinimumScale(minScale);
    }

    public void setMinimumScale(float minimumScale) {
        photoView.setMinimumScale(minimumScale);
    }

    @Deprecated
    public void setMidScale(float midScale) {
        setMediumScale(midScale);
    }

    public void setMediumScale(float mediumScale) {
        photoView.setMediumScale(mediumScale);
    }

    @Deprecated
    public void setMaxScale(float maxScale) {
        setMaximumScale(maxScale);
    }

    public void setMaximumScale(float maximumScale) {
        photoView.setMaximumScale(maximumScale);
    }


    /**
     * The null check covers calls made before the constructor assigns photoView.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (null != photoView) {
            photoView.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != photoView) {
            photoView.update();
        }
    }

    public void setOnMatrixChangeListener(MatrixZoomController.MatrixChangeListener listener) {
        photoView.setOnMatrixChangeListener(listener);
    }

    /**
     * Long-click listeners go to the controller instead of the view itself.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        photoView.setOnLongClickListener(l);
    }


    public void setOnPhotoTapListener(MatrixZoomController.OnPhotoTapListener listener) {
        photoView.setOnPhotoTapListener(listener);
    }

    public MatrixZoomController.OnPhotoTapListener getOnPhotoTapListener() {
        return photoView.getOnPhotoTapListener();
    }

    public void setOnViewTapListener(MatrixZoomController.ViewTapListener listener) {
        photoView.setOnViewTapListener(listener);
    }

    public MatrixZoomController.ViewTapListener getOnViewTapListener() {
        return photoView.getOnViewTapListener();
    }

    public void setScale(float scale) {
        photoView.setScale(scale);
    }


    /**
     * The ImageView constructor can call this before photoView is assigned, so the call is dropped
     * then; the constructor sets MATRIX on the ImageView through super.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != photoView) {
            photoView.setScaleType(scaleType);
        }
    }

    public void setZoomable(boolean zoomable) {
        photoView.setZoomable(zoomable);
    }

    public Bitmap getVisibleRectangleBitmap() {
        return photoView.getVisibleRectangleBitmap();
    }

    public void setZoomTransitionDuration(int milliseconds) {
        photoView.setZoomTransitionDuration(milliseconds);
    }

    /**
     * Returns the controller itself.
     */
    public ZoomableView getIPhotoViewImplementation() {
        return photoView;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        photoView.setOnDoubleTapListener(listener);
    }

    public float getBaseScale() {
        return photoView.getBaseScale();
    }

    /**
     * Lets the controller release its resources before the view detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        photoView.cleanup();
        super.onDetachedFromWindow();
    }

}
