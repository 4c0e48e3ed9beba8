/*
 * Shows a zoomable source image with a stack of stickers drawn over it, and lets the user pick,
 * drag, scale, rotate, skew, delete and paint on them by touch. Sticker rects live in raw screen
 * coordinates, so onDraw subtracts viewRect's origin before drawing, while the image's pan and
 * zoom come from MatrixZoomController, whose matrix changes are pushed into every sticker through
 * updateBeans. onTouchEvent decides on ACTION_DOWN which part of the selected sticker was hit,
 * keeps that choice in touchMode and pending flags, applies it on ACTION_MOVE and commits it on
 * ACTION_UP; touches that hit no sticker go to the zoom controller. Until setViewRect succeeds,
 * normally from onLayout, touches get plain ImageView handling. renderToBitmap flattens the image
 * and stickers back into bitmap pixels.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import com.dravelor.recorder.ui.image.compose.SelectColorListener;
import com.dravelor.recorder.utils.SpacingConstants;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.module.AnimatedCropper;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.ViewConfig;

import java.util.LinkedList;

/**
 * The scale, rotation and listener accessors near the end of the class forward to photoView;
 * getBitmap serves BitmapProvider callers by rendering a frame, and onBitmapUpdated only schedules
 * a redraw.
 */
public class CanvasEditEmojiView extends AppCompatImageView
        implements ZoomableView, BitmapProviderFilter.BitmapProvider, AnimatedCropper.FrameChangeListener {
    /**
     * Raw X of the last processed touch point, paired with lastRawY. The move handlers advance both
     * after each step.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Passed to every bean in updateBeans alongside the image matrix; nothing here modifies it, so
     * it stays the identity.
     */
    private Matrix identityMatrix;
    /**
     * The four edge-handle drawables. onDraw places them on the rects from the current bean's
     * getTopHandle, getBottomHandle, getLeftHandle and getRightHandle, the same rects the
     * ACTION_DOWN hit test checks.
     */
    private Drawable topMoveHandle;
    private Drawable bottomMoveHandle;
    private Drawable leftMoveHandle;
    private Drawable rightMoveHandle;

    /**
     * Scratch rect reused by onDraw for each bean's bounds shifted from raw into view coordinates,
     * so no rect is allocated per bean per frame.
     */
    private RectF beanRect;
    /**
     * Draw and hit-test order: index 0 is drawn first and lies underneath, the last index is on
     * top. getCurrentBeanNumber moves a hit bean to the end, so a picked sticker rises to the top.
     */
    protected LinkedList<Sticker> beans;
    private Drawable settingHandle;
    private Drawable rotateHandle;
    private Drawable closeHandle;
    private Paint boundPaint;
    private Bitmap sourceBitmap;
    private Paint bitmapPaint;
    /**
     * The view's bounds in raw screen coordinates, set by setViewRect. Its left and top are
     * subtracted from bean rects and raw touch points to get view-local positions, and added to
     * view-local points to get raw ones.
     */
    private RectF viewRect;
    /**
     * Messages posted here run postInvalidate on the main looper. invalidateView posts a 0X101
     * message only when none is queued, so bursts of redraw requests collapse into one redraw.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0X101:
                    postInvalidate();
                    break;
            }
        }
    };

    private Paint circlePaint;
    private Paint maskPaint;
    private DashPathEffect dashEffect;
    private StickerEditListener editListener;
    private StickerSettingListener settingListener;
    private RectF visibleRect;
    /**
     * Scratch rect for an EditableSticker's draw rect in view coordinates, filled during onDraw.
     */
    private RectF tempRect = new RectF();
    /**
     * True once setViewRect has measured the view against a usable source bitmap. While false,
     * onTouchEvent defers to ImageView, onLayout retries setViewRect, and matrix changes are
     * stored but not applied to beans.
     */
    private boolean fetchedBitmap = false;
    /**
     * Set on ACTION_DOWN when a press may still be a tap; cleared by movement past the threshold
     * and on ACTION_UP. While set, ACTION_UP skips onStickerTouchUp and ACTION_MOVE in mode 4 does
     * not forward to the zoom controller.
     */
    private boolean pendingClick = false;
    /**
     * Set when the press lands on the top-left corner; ACTION_UP then removes the current bean
     * unless a move has cleared it first.
     */
    private boolean pendingDelete = false;
    /**
     * Set when the press lands on the bottom-left corner while hasSetting is true; ACTION_UP then
     * turns on paint mode for supported types and notifies editListener.
     */
    private boolean pendingSetting = false;
    /**
     * The gesture of the current touch, chosen on ACTION_DOWN or ACTION_POINTER_DOWN: 1 drags the
     * selected bean's body, 2 is the bottom-right handle, 3 drags a newly picked bean, 4 hands the
     * touch to the zoom controller, 5 to 8 are the left, right, top and bottom handles, 9 is a
     * two-finger gesture on a bean, and -1 is idle after ACTION_UP outside paint mode.
     */
    private int touchMode;
    private boolean hasSetting = true;
    /**
     * Finger distance and angle from the last two-pointer event; mode 9 turns their change into a
     * scale factor and a rotation delta. spacing and rotationAngle fall back to these when the
     * second pointer is gone.
     */
    float lastSpan = 1.0f;
    float lastAngle = 0.0f;
    /**
     * When false the view works without a source image: onDraw draws beans without clipping or a
     * bitmap check, setViewRect skips the content rects, and the zoom forwards guarded by this
     * flag are skipped.
     */
    private boolean haveSrcBitmap = true;
    private boolean touchable = true;
    /**
     * Center of viewRect in raw coordinates, recomputed by setViewRect; drawCenterCircle draws
     * around it.
     */
    protected float centerX = 0;
    protected float centerY = 0;
    /**
     * Once the view is ready and touchable, while this is true every touch is refused after
     * listener.onDown(0.0f) is called.
     */
    private boolean touchFirstPopView;
    /**
     * Output bitmap reused by renderToBitmap while its size matches the source; each call redraws
     * into it and returns the same instance.
     */
    private Bitmap cachedBitmap;

    // false once the touch has been handed to the zoom controller
    private boolean stickerTouch = true;
    /**
     * paintTouchDown means a paint stroke began inside the current bean on ACTION_DOWN, and
     * paintMoved means that stroke has moved. ACTION_UP ends the stroke through onActionEnd only
     * when both are set.
     */
    private boolean paintTouchDown = false;
    private boolean paintMoved;
    /**
     * When false in paint mode, a press inside the bean selects it without starting a stroke, and
     * stickerTouch starts false.
     */
    private boolean canPaint = true;
    /**
     * Turned on when a setting press is released on a supported bean, and off when a paint-mode
     * press hits no supported bean. While on, handles are hidden and the selected supported bean
     * gets a dashed outline.
     */
    private boolean paintMode = false;
    /**
     * Latches once a single-pointer move passes SPACING_SMALL on either axis, so later small moves
     * are applied too; reset on ACTION_DOWN and ACTION_UP.
     */
    private boolean moved = false;
    /**
     * Gate drawCenterCircle and drawPaintCircle. drawTouchCircle is switched on by a moving paint
     * stroke and off on release of that stroke, so the ring follows the finger only while
     * painting.
     */
    private boolean drawPaintWidthCircle = false;
    private boolean drawTouchCircle = false;
    /**
     * When true, onDraw draws no beans, handles or circles, leaving only the image.
     */
    private boolean showFilterList = false;
    /**
     * Index in beans of the selected bean, or -1. Because getCurrentBeanNumber reorders the list,
     * it is reassigned wherever a hit test succeeds.
     */
    protected int currentIndex;
    /**
     * drawableRect is the drawable's intrinsic size at the origin; contentRect is where the source
     * bitmap fits inside viewRect. setViewRect sets both only when haveSrcBitmap is true, and
     * updateBeans hands them to each bean.
     */
    private RectF drawableRect;
    private RectF contentRect;
    private SelectColorListener listener;

    /**
     * Owns the image matrix, pan, zoom and rotation of the source image; receives forwarded touch
     * events and reports matrix changes to onMatrixChangeListener.
     */
    private final MatrixZoomController photoView;

    /**
     * Cleared when a touch falls through to the zoom controller, which hides the selected bean's
     * outline and handles until the next ACTION_DOWN sets it again.
     */
    protected boolean showBound = true;

    /**
     * Edit state of the selected EditableSticker, captured when it is picked or pressed and passed
     * to onStickerTouchUp.
     */
    protected EditableSticker.EditState editState;

    /**
     * The bean the current gesture acts on; ACTION_MOVE and ACTION_UP use it without reading beans
     * again.
     */
    private Sticker currentBean;


    /**
     * The controller is created before the matrix listener is registered, because
     * setOnMatrixChangeListener forwards to it; initView then sets scale limits through the
     * controller as well.
     */
    public CanvasEditEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls ImageView's own setScaleType, because this class's override forwards to photoView,
        // which does not exist yet; MATRIX lets the controller's image matrix place the drawable.
        super.setScaleType(ScaleType.MATRIX);

        photoView = new MatrixZoomController(this);
        setOnMatrixChangeListener(onMatrixChangeListener);

        initView();
    }

    public CanvasEditEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the handle drawables and builds the paints once per view.
     */
    private void initView() {
        setWillNotDraw(false);
        // On hardware-accelerated windows the view is given its own hardware layer.
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }


        identityMatrix = new Matrix();
        rotateHandle = getResources().getDrawable(R.drawable.rotate);

        // hasSetting still holds its field default of true here, so the setting drawable is loaded
        // for every new view; onDraw reads settingHandle only while hasSetting is true.
        if (hasSetting) {
            settingHandle = getResources().getDrawable(R.drawable.sticker_setting);
        }

        closeHandle = getResources().getDrawable(R.drawable.close_emoji);

        leftMoveHandle = getResources().getDrawable(R.drawable.touch_move_left);
        rightMoveHandle = getResources().getDrawable(R.drawable.touch_move_right);
        topMoveHandle = getResources().getDrawable(R.drawable.touch_move_top);
        bottomMoveHandle = getResources().getDrawable(R.drawable.touch_move_bottom);

        beanRect = new RectF();

        // Through photoView the image may zoom up to 8 times, with the medium scale level at 1.
        setMaximumScale(8);
        setMediumScale(1);

        /**
         * 初始化画笔
         */
        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        boundPaint.setAntiAlias(true);
        boundPaint.setStrokeWidth(DensityUtil.dpToPx(1));
        boundPaint.setStyle(Paint.Style.STROKE);

        beans = new LinkedList<>();
        currentIndex = -1;
        /**
         * 初始化画笔
         */
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        /**
         * 初始化画笔
         */
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(DensityUtil.dpToPx(2));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        // A translucent black fill drawn under the white ring in drawCenterCircle.
        maskPaint.setColor(Color.parseColor("#33000000"));

        //设置虚线
        float density = DensityUtil.dpToPx(2);
        // Dashes and gaps are each 2 dp long, with a phase of 1; boundPaint carries this effect
        // only while the paint-mode outline is drawn.
        dashEffect = new DashPathEffect(new float[]{density, density}, 1);
    }

    /**
     * A different bitmap clears fetchedBitmap so the next layout recomputes viewRect and the
     * content rects. photoView is still null while the superclass constructor runs, which is why
     * the update call is guarded.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (this.sourceBitmap == null || this.sourceBitmap != bm) {
            fetchedBitmap = false;
        }
        this.sourceBitmap = bm;
        if (photoView != null) {
            photoView.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only bitmap drawables become the source; any other drawable leaves sourceBitmap and
        // fetchedBitmap as they were.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (this.sourceBitmap == null || this.sourceBitmap != bitmap) {
                fetchedBitmap = false;
            }
            this.sourceBitmap = bitmap;
            if (photoView != null) {
                photoView.update();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Measures once per source bitmap: after setViewRect succeeds, later layouts skip this
        // until a new bitmap clears fetchedBitmap.
        if (!fetchedBitmap) {
            RectF bounds = ViewUtils.getViewBounds(this);
            setViewRect(bounds);
        }
    }


    /**
     * Records the view's raw bounds and, with a source image, the rects used to map beans. With no
     * usable bitmap it returns early and fetchedBitmap stays false, so touches keep going to
     * ImageView and onLayout tries again.
     */
    public void setViewRect(RectF viewBounds) {
        viewRect = viewBounds;
        centerX = viewRect.centerX();
        centerY = viewRect.centerY();
        if (haveSrcBitmap) {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                fetchedBitmap = false;
                return;
            }
            computeContentRect(viewBounds);
            // Uses the drawable's intrinsic size rather than the bitmap's pixel size.
            drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }

        // A visible rect reported before this point is still in view coordinates, because
        // onMatrixChanged offsets it only once fetchedBitmap is true; here it is moved into raw
        // coordinates.
        if (visibleRect != null) {
            visibleRect.offset(viewRect.left, viewRect.top);
        }

        fetchedBitmap = true;
    }

    /**
     * Keeps visibleRect, the image's visible area in raw coordinates, in step with the zoom
     * controller, and re-fits every bean after each pan, zoom or rotation.
     */
    private MatrixZoomController.MatrixChangeListener onMatrixChangeListener = new MatrixZoomController.MatrixChangeListener() {
        @Override
        public void onMatrixChanged(RectF visRect) {
            if (visibleRect == null) {
                visibleRect = new RectF();
            }

            visibleRect.set(visRect);
            // Before setViewRect there is no viewRect to offset by and no content rect to fit
            // beans to, so the rect stays in view coordinates until then.
            if (fetchedBitmap) {
                visibleRect.offset(viewRect.left, viewRect.top);
                updateBeans();
            }
            invalidateView();
        }
    };

    /**
     * Sets showFilterList; true hides all stickers and circles in onDraw.
     */
    public void setShowSrcBitmap(boolean update) {
        showFilterList = update;
        invalidateView();
    }

    /**
     * Draws the image, then each bean in list order, so later beans cover earlier ones. Other
     * beans get only their bitmap; the bean at currentIndex also gets its outline and handles, in
     * paint-mode style or with handle drawables chosen by touchMode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stickers are drawn only when no source image is expected, or when the source bitmap is
        // present and not recycled.
        if (!this.haveSrcBitmap || this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            if (!showFilterList) {
                int size = beans.size();
                for (int i = 0; i < size; i++) {
                    if (i != currentIndex) {
                        Sticker bean = beans.get(i);
                        // Bean rects are in raw coordinates; subtracting viewRect's origin gives
                        // canvas coordinates. For example, bounds left 300 with viewRect.left 100
                        // is drawn at x 200.
                        RectF bounds = bean.getExtraBounds2();
                        beanRect.left = bounds.left - viewRect.left;
                        beanRect.top = bounds.top - viewRect.top;
                        beanRect.right = bounds.right - viewRect.left;
                        beanRect.bottom = bounds.bottom - viewRect.top;
                        int count = canvas.save();

                        // A bean whose isSelected is false is clipped to the visible part of the
                        // image; a bean this view has marked selected, which it does while the
                        // bean is pressed, may be drawn past the image edge.
                        if (haveSrcBitmap && !bean.isSelected()) {
                            canvas.clipRect(visibleRect.left - viewRect.left, visibleRect.top - viewRect.top, visibleRect.right - viewRect.left, visibleRect.bottom - viewRect.top);
                        }

                        // Rotation and scale both pivot on the bean's centre and are undone by
                        // restoreToCount, so they never carry over to the next bean.
                        canvas.rotate(bean.getRotation(), beanRect.centerX(), beanRect.centerY());
                        if (isSupportedType(bean.getType())) {
                            // Supported types get a colour filter built from their adjustments;
                            // others must have the filter cleared, because the shared bitmapPaint
                            // keeps whatever filter was set last.
                            bitmapPaint.setColorFilter(createFilter((CollageOperateCallback) bean));
                        } else {
                            bitmapPaint.setColorFilter(null);
                        }

                        // The sticker's own scale, about its centre.
                        canvas.scale(bean.getScaleX(), bean.getScaleY(), beanRect.centerX(), beanRect.centerY());

                        // An EditableSticker draws its bitmap into its own draw rect, which can
                        // differ from the bounds that set the rotation centre and outline.
                        if (bean instanceof EditableSticker) {
                            RectF drawRect = ((EditableSticker) bean).getDrawRect();
                            tempRect.left = drawRect.left - viewRect.left;
                            tempRect.top = drawRect.top - viewRect.top;
                            tempRect.right = drawRect.right - viewRect.left;
                            tempRect.bottom = drawRect.bottom - viewRect.top;
                            canvas.drawBitmap(bean.getBitmap(), null, tempRect, bitmapPaint);
                        } else {
                            canvas.drawBitmap(bean.getBitmap(), null, beanRect, bitmapPaint);
                        }

                        canvas.restoreToCount(count);
                    } else {
                        // The selected bean is drawn as above, except that a null or recycled
                        // bitmap is skipped, and its outline and handles follow.
                        Sticker bean = beans.get(currentIndex);
                        RectF bounds = bean.getExtraBounds2();
                        RectF rotateRect = bean.getBottomRightHandle();
                        RectF settingRect = bean.getExtraHandle();
                        RectF closeRect = bean.getTopLeftHandle();
                        RectF leftRect = bean.getLeftHandle();
                        RectF rightRect = bean.getRightHandle();
                        RectF topHandleRect = bean.getTopHandle();
                        RectF bottomHandleRect = bean.getBottomHandle();
                        beanRect.left = bounds.left - viewRect.left;
                        beanRect.top = bounds.top - viewRect.top;
                        beanRect.right = bounds.right - viewRect.left;
                        beanRect.bottom = bounds.bottom - viewRect.top;

                        int count = canvas.save();
                        if (haveSrcBitmap && !bean.isSelected()) {
                            canvas.clipRect(visibleRect.left - viewRect.left, visibleRect.top - viewRect.top, visibleRect.right - viewRect.left, visibleRect.bottom - viewRect.top);
                        }
                        canvas.rotate(bean.getRotation(), beanRect.centerX(), beanRect.centerY());
                        if (isSupportedType(bean.getType())) {
                            bitmapPaint.setColorFilter(createFilter((CollageOperateCallback) bean));
                        } else {
                            bitmapPaint.setColorFilter(null);
                        }

                        canvas.scale(bean.getScaleX(), bean.getScaleY(), beanRect.centerX(), beanRect.centerY());

                        if (bean instanceof EditableSticker) {
                            RectF drawRect = ((EditableSticker) bean).getDrawRect();

                            tempRect.left = drawRect.left - viewRect.left;
                            tempRect.top = drawRect.top - viewRect.top;
                            tempRect.right = drawRect.right - viewRect.left;
                            tempRect.bottom = drawRect.bottom - viewRect.top;

                            if (bean.getBitmap() != null && !bean.getBitmap().isRecycled()) {
                                canvas.drawBitmap(bean.getBitmap(), null, tempRect, bitmapPaint);
                            }
                        } else {
                            if (bean.getBitmap() != null && !bean.getBitmap().isRecycled()) {
                                canvas.drawBitmap(bean.getBitmap(), null, beanRect, bitmapPaint);
                            }
                        }

                        canvas.restoreToCount(count);

                        // In paint mode only a dashed outline is drawn, and only for supported
                        // types; the effect is removed right after because boundPaint also draws
                        // the solid outline.
                        if (paintMode) {
                            if (isSupportedType(bean.getType())) {
                                int saved = canvas.save();
                                canvas.rotate(bean.getRotation(), beanRect.centerX(), beanRect.centerY());
                                boundPaint.setPathEffect(dashEffect);
                                canvas.drawRect(beanRect, boundPaint);
                                boundPaint.setPathEffect(null);
                                canvas.restoreToCount(saved);
                            }
                        } else if (showBound && touchMode != 9) {
                            int saved2 = canvas.save();
                            canvas.rotate(bean.getRotation(), beanRect.centerX(), beanRect.centerY());
                            canvas.drawRect(beanRect, boundPaint);

                            // While a handle is dragged, only that handle's drawable is shown: the
                            // rotate handle in mode 2, leftMoveHandle and rightMoveHandle in modes 5
                            // and 6, topMoveHandle and bottomMoveHandle in modes 7 and 8. Each
                            // drawable sits on the rect the touch code tests for that mode.
                            if (touchMode == 2) {
                                // Handle rects become integer view coordinates by adding 0.5
                                // before truncating, so 10.6 becomes 11 and 10.4 becomes 10.
                                rotateHandle.setBounds((int) (rotateRect.left - viewRect.left + 0.5f), (int) (rotateRect.top - viewRect.top + 0.5f), (int) (rotateRect.right - viewRect.left + 0.5f), (int) (rotateRect.bottom - viewRect.top + 0.5f));
                                rotateHandle.draw(canvas);
                            } else if (touchMode == 5 || touchMode == 6) {
                                leftMoveHandle.setBounds((int) (leftRect.left - viewRect.left + 0.5f), (int) (leftRect.top - viewRect.top + 0.5f), (int) (leftRect.right - viewRect.left + 0.5f),
                                        (int) (leftRect.bottom - viewRect.top + 0.5f));
                                leftMoveHandle.draw(canvas);
                                rightMoveHandle.setBounds((int) (rightRect.left - viewRect.left + 0.5f), (int) (rightRect.top - viewRect.top + 0.5f), (int) (rightRect.right - viewRect.left + 0.5f),
                                        (int) (rightRect.bottom - viewRect.top + 0.5f));
                                rightMoveHandle.draw(canvas);
                            } else if (touchMode == 7 || touchMode == 8) {
                                topMoveHandle.setBounds((int) (topHandleRect.left - viewRect.left + 0.5f), (int) (topHandleRect.top - viewRect.top + 0.5f), (int) (topHandleRect.right - viewRect.left + 0.5f),
                                        (int) (topHandleRect.bottom - viewRect.top + 0.5f));
                                topMoveHandle.draw(canvas);
                                bottomMoveHandle.setBounds((int) (bottomHandleRect.left - viewRect.left + 0.5f), (int) (bottomHandleRect.top - viewRect.top + 0.5f),
                                        (int) (bottomHandleRect.right - viewRect.left + 0.5f), (int) (bottomHandleRect.bottom - viewRect.top + 0.5f));
                                bottomMoveHandle.draw(canvas);
                            } else {

                                // In any other mode every handle is shown, the setting handle only
                                // for supported types while hasSetting is true.
                                rotateHandle.setBounds((int) (rotateRect.left - viewRect.left + 0.5f), (int) (rotateRect.top - viewRect.top + 0.5f), (int) (rotateRect.right - viewRect.left + 0.5f), (int) (rotateRect.bottom - viewRect.top + 0.5f));
                                rotateHandle.draw(canvas);
                                if (hasSetting && isSupportedType(bean.getType())) {
                                    settingHandle.setBounds((int) (settingRect.left - viewRect.left + 0.5f), (int) (settingRect.top - viewRect.top + 0.5f), (int) (settingRect.right - viewRect.left + 0.5f), (int) (settingRect.bottom - viewRect.top + 0.5f));
                                    settingHandle.draw(canvas);
                                }

                                closeHandle.setBounds((int) (closeRect.left - viewRect.left + 0.5f), (int) (closeRect.top - viewRect.top + 0.5f), (int) (closeRect.right - viewRect.left + 0.5f), (int) (closeRect.bottom - viewRect.top + 0.5f));
                                closeHandle.draw(canvas);

                                leftMoveHandle.setBounds((int) (leftRect.left - viewRect.left + 0.5f), (int) (leftRect.top - viewRect.top + 0.5f), (int) (leftRect.right - viewRect.left + 0.5f), (int) (leftRect.bottom - viewRect.top + 0.5f));
                                leftMoveHandle.draw(canvas);

                                rightMoveHandle.setBounds((int) (rightRect.left - viewRect.left + 0.5f), (int) (rightRect.top - viewRect.top + 0.5f), (int) (rightRect.right - viewRect.left + 0.5f), (int) (rightRect.bottom - viewRect.top + 0.5f));
                                rightMoveHandle.draw(canvas);

                                topMoveHandle.setBounds((int) (topHandleRect.left - viewRect.left + 0.5f), (int) (topHandleRect.top - viewRect.top + 0.5f), (int) (topHandleRect.right - viewRect.left + 0.5f),
                                        (int) (topHandleRect.bottom - viewRect.top + 0.5f));
                                topMoveHandle.draw(canvas);
                                bottomMoveHandle.setBounds((int) (bottomHandleRect.left - viewRect.left + 0.5f), (int) (bottomHandleRect.top - viewRect.top + 0.5f),
                                        (int) (bottomHandleRect.right - viewRect.left + 0.5f), (int) (bottomHandleRect.bottom - viewRect.top + 0.5f));
                                bottomMoveHandle.draw(canvas);

                            }
                            canvas.restoreToCount(saved2);
                        }
                    }
                }

                // After all beans are drawn, a supported selected bean gets the centre circle and
                // the touch circle, both with its getScale value as radius.
                if (currentIndex < size && currentIndex >= 0) {
                    Sticker bean = beans.get(currentIndex);
                    if (isSupportedType(bean.getType())) {
                        drawCenterCircle(canvas, ((CollageOperateCallback) bean).getScale());
                        drawPaintCircle(canvas, ((CollageOperateCallback) bean).getScale());
                    }
                }
            }
        }
    }

    /**
     * Switches the centre circle on or off; nothing is redrawn until the next invalidation.
     */
    public void setDrawPaintWidthCircle(boolean drawCircleEnabled) {
        this.drawPaintWidthCircle = drawCircleEnabled;
    }

    /**
     * Draws a filled translucent disc and a white ring of radius f around centerX and centerY,
     * converted from raw to view coordinates.
     */
    private void drawCenterCircle(Canvas canvas, float f) {
        if (drawPaintWidthCircle) {
            canvas.drawCircle(centerX - viewRect.left, centerY - viewRect.top, f, maskPaint);
            canvas.drawCircle(centerX - viewRect.left, centerY - viewRect.top, f, circlePaint);
        }
    }

    /**
     * Marks the finger's position during a paint stroke with a white ring of radius f.
     */
    private void drawPaintCircle(Canvas canvas, float f) {
        if (drawTouchCircle) {
            // lastRawX and lastRawY are raw coordinates, so viewRect's origin is subtracted, as for
            // beans.
            canvas.drawCircle(lastRawX - viewRect.left, lastRawY - viewRect.top, f, circlePaint);
        }
    }

    /**
     * Builds a colour matrix from a hue rotation, then a saturation step, then a per-channel
     * scale. When isEnabled is true every step is neutral (rotation by 0, saturation 1, scale 1),
     * so colours pass through unchanged; otherwise the bean's ColorAdjust values are used.
     */
    public ColorMatrixColorFilter createFilter(CollageOperateCallback operateCallback) {
        ColorMatrixColorFilter filter = null;

        if (operateCallback.isEnabled()) {
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, 0);
            hueMatrix.setRotate(1, 0);
            hueMatrix.setRotate(2, 0);

            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1);

            ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(1, 1, 1, 1);

            ColorMatrix concatMatrix = new ColorMatrix();
            concatMatrix.postConcat(hueMatrix);
            concatMatrix.postConcat(saturationMatrix);
            concatMatrix.postConcat(scaleMatrix);

            filter = new ColorMatrixColorFilter(concatMatrix);
        } else {
            ViewConfig.ColorAdjust adjust = operateCallback.getElement();

            //色相
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, adjust.hue);
            hueMatrix.setRotate(1, adjust.hue);
            hueMatrix.setRotate(2, adjust.hue);

            // 饱和度
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(adjust.saturation);

            //透明度
            ColorMatrix scaleMatrix = new ColorMatrix();
            // Brightness scales red, green and blue alike, and alpha is scaled by 1 minus
            // transparency; brightness 1.2 with transparency 0.25 multiplies the colour channels
            // by 1.2 and alpha by 0.75.
            scaleMatrix.setScale(adjust.brightness, adjust.brightness, adjust.brightness, 1 - adjust.transparency);

            // postConcat applies each matrix after those already added, so hue comes first and the
            // scale last.
            ColorMatrix concatMatrix = new ColorMatrix();
            concatMatrix.postConcat(hueMatrix);
            concatMatrix.postConcat(saturationMatrix);
            concatMatrix.postConcat(scaleMatrix);
            filter = new ColorMatrixColorFilter(concatMatrix);
        }

        return filter;
    }

    /**
     * Finds the topmost bean under a raw point by scanning from the end of beans, optionally only
     * supported types. The point is mapped through each bean's rotate matrix and then tested
     * against its bounds. A hit bean is moved to the end and size - 1 is returned: with [A, B, C]
     * and a hit on A the list becomes [B, C, A] and 2 comes back. On -1 the list is unchanged.
     * Callers must reassign currentIndex, since a stored index may now point at another bean.
     */
    private int getCurrentBeanNumber(float x, float y, boolean supportedOnly) {
        if (beans != null) {
            int size = beans.size();
            for (int i = size - 1; i >= 0; i--) {
                Sticker bean = beans.get(i);
                if (!supportedOnly || isSupportedType(bean.getType())) {
                    float[] mappedPoint = new float[2];
                    bean.getRotateMatrix().mapPoints(mappedPoint, new float[]{x, y});
                    if (bean.getExtraBounds2().contains(mappedPoint[0], mappedPoint[1])) {
                        beans.remove(i);
                        beans.addLast(bean);
                        return size - 1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * When false, a ready view returns false on ACTION_DOWN, so the whole gesture is declined.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * ACTION_DOWN picks a target and a mode, ACTION_MOVE applies it, ACTION_UP, ACTION_CANCEL and
     * ACTION_POINTER_UP commit or drop it, and ACTION_POINTER_DOWN may start a two-finger gesture
     * on a bean.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.fetchedBitmap) {
            return super.onTouchEvent(event);
        } else if (!this.touchable) {
            return false;
        } else if (this.touchFirstPopView) {
            if (listener != null) {
                listener.onDown(0.0f);
            }
            return false;
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // The zoom controller may take this gesture; a paint stroke turns it off again
                    // below.
                    this.photoView.setTouchEnabled(true);
                    this.showBound = true;
                    this.moved = false;
                    // stickerTouch starts false only in paint mode with painting disabled;
                    // ACTION_POINTER_DOWN forwards to the zoom controller only while it is false.
                    if (!paintMode || canPaint) {
                        stickerTouch = true;
                    } else {
                        stickerTouch = false;
                    }

                    if (listener != null) {
                        listener.onDown(1.0f);
                    }

                    // Raw coordinates match the bean rects, which are kept in raw space.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    //上一次保存有选中
                    if (currentIndex >= 0 && currentIndex < beans.size()) {
                        currentBean = beans.get(currentIndex);
                        if (currentBean instanceof EditableSticker) {
                            editState = ((EditableSticker) currentBean).getEditState();
                        }

                        //从事件获取点坐标
                        float[] firstPoint = new float[2];
                        // The press is mapped through the bean's rotate matrix and then tested
                        // against its rects, in the same way getCurrentBeanNumber tests beans.
                        Matrix rotateMatrix = currentBean.getRotateMatrix();
                        float[] rawPoint = new float[]{this.lastRawX, this.lastRawY};
                        rotateMatrix.mapPoints(firstPoint, rawPoint);

                        RectF currentExtraBounds2 = this.currentBean.getExtraBounds2();
                        RectF leftHandleRect = this.currentBean.getLeftHandle();
                        RectF rightHandleRect = this.currentBean.getRightHandle();
                        RectF topHandleRect = this.currentBean.getTopHandle();
                        RectF bottomHandleRect = this.currentBean.getBottomHandle();

                        //获取各个操作点坐标
                        float distBottomRight = (float) Math.sqrt((firstPoint[0] - currentExtraBounds2.right) * (firstPoint[0] -
                                currentExtraBounds2.right) + (firstPoint[1] - currentExtraBounds2.bottom) * (firstPoint[1] -
                                currentExtraBounds2.bottom));
                        float distTopLeft = (float) Math.sqrt((firstPoint[0] - currentExtraBounds2.left) * (firstPoint[0] -
                                currentExtraBounds2.left) + (firstPoint[1] - currentExtraBounds2.top) * (firstPoint[1] -
                                currentExtraBounds2.top));
                        float distBottomLeft = (float) Math.sqrt((firstPoint[0] - currentExtraBounds2.left) * (firstPoint[0] -
                                currentExtraBounds2.left) + (firstPoint[1] - currentExtraBounds2.bottom) * (firstPoint[1] -
                                currentExtraBounds2.bottom));
                        // The distances from the mapped point to the bottom-right, top-left and
                        // bottom-left corners of the bounds. A corner counts as hit within
                        // HANDLE_SIZE + SPACING_MEDIUM.
                        float handleRange = ViewConfig.HANDLE_SIZE + SpacingConstants.SPACING_MEDIUM;

                        // In paint mode the handles are inactive. A touch inside the current bean
                        // paints, a touch on another supported bean selects it, and anything else
                        // ends paint mode and goes to the zoom controller.
                        if (this.paintMode) {
                            //是否命中
                            if (currentExtraBounds2.contains(firstPoint[0], firstPoint[1])) {
                                // With painting allowed, the zoom controller is disabled and the
                                // stroke starts at the press point relative to the draw rect's
                                // top-left; a press at raw x 450 over a draw rect with left 400
                                // starts at x 50.
                                if (this.canPaint) {
                                    this.photoView.setTouchEnabled(false);

                                    this.paintTouchDown = true;
                                    this.paintMoved = false;
                                    this.drawTouchCircle = false;

                                    float drawRectLeft = currentExtraBounds2.left;
                                    float drawRectTop = currentExtraBounds2.top;
                                    if (currentBean instanceof EditableSticker) {
                                        drawRectLeft = ((EditableSticker) currentBean).getDrawRect().left;
                                        drawRectTop = ((EditableSticker) currentBean).getDrawRect().top;
                                    }
                                    ((CollageOperateCallback) currentBean).onMove(lastRawX - drawRectLeft, lastRawY - drawRectTop);
                                }

                                //设置为选中绘图框
                                currentBean.setSelected(true);
                                // Mode 4 together with pendingClick keeps ACTION_MOVE from
                                // forwarding this press to the zoom controller.
                                pendingClick = true;
                                touchMode = 4;
                                invalidateView();
                                if (haveSrcBitmap) {
                                    photoView.onTouch(this, event);
                                }
                                return true;
                            }

                            //从第一步所有贴纸中获得需要的位置
                            int indexByPoint = getCurrentBeanNumber(lastRawX, lastRawY, true);
                            // Another supported bean was pressed: it becomes current, and
                            // settingListener is asked for its settings.
                            if (indexByPoint != -1) {
                                pendingClick = true;
                                currentIndex = indexByPoint;
                                currentBean = beans.get(currentIndex);
                                currentBean.setSelected(true);
                                invalidateView();
                                touchMode = 4;
                                if (settingListener != null) {
                                    settingListener.onBeanSettingsRequested(currentBean);
                                }

                                if (haveSrcBitmap) {
                                    photoView.onTouch(this, event);
                                }

                                onSelectionChanged();

                                return true;
                            }

                            // A press on no supported bean leaves paint mode and gives the gesture
                            // to the zoom controller.
                            touchMode = 4;
                            showBound = false;
                            paintMode = false;

                            if (haveSrcBitmap) {
                                photoView.onTouch(this, event);
                            }
                            this.stickerTouch = false;
                            if (haveSrcBitmap) {
                                return true;
                            }
                            break;
                        }

                        // The selected bean is the top of the stack.
                        if (currentIndex == beans.size() - 1) {
                            if (currentExtraBounds2.contains(firstPoint[0], firstPoint[1])) {
                                // Inside the bounds the checks run in a fixed order, so where
                                // ranges overlap on a small bean the earlier one wins:
                                // bottom-right corner (mode 2), top-left delete, bottom-left
                                // setting, then the left, right, top and bottom handles (modes 5
                                // to 8), and finally the body, which starts a drag that may still
                                // be a tap (mode 1).
                                if (distBottomRight <= handleRange) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 2;
                                } else if (distTopLeft <= handleRange) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    this.pendingDelete = true;
                                } else if (this.hasSetting && distBottomLeft <= handleRange) {
                                    this.currentBean.setSelected(true);
                                    invalidateView();
                                    pendingSetting = true;
                                } else if (leftHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    currentBean.setSelected(true);
                                    invalidateView();
                                    touchMode = 5;
                                } else if (rightHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    currentBean.setSelected(true);
                                    invalidateView();
                                    touchMode = 6;
                                } else if (topHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 7;
                                } else if (bottomHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 8;
                                } else {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 1;
                                    this.pendingClick = true;
                                }
                                return true;
                            }

                            // Outside the bounds the corners are still tested, since handleRange
                            // lets a press a little beyond a corner count as a hit.
                            if (distBottomRight <= handleRange) {
                                this.currentBean.setSelected(true);
                                this.invalidateView();
                                touchMode = 2;
                                return true;
                            }

                            // A setting press outside the bounds does not return here; it reaches
                            // the shared return after this block.
                            if (this.hasSetting && distBottomLeft <= handleRange) {
                                this.currentBean.setSelected(true);
                                this.invalidateView();
                                this.pendingSetting = true;
                            } else {
                                if (distTopLeft <= handleRange) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    this.pendingDelete = true;
                                    return true;
                                }
                                if (leftHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 5;
                                    return true;
                                }
                                if (rightHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 6;
                                    return true;
                                }
                                if (topHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 7;
                                    return true;
                                }
                                if (bottomHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                    this.currentBean.setSelected(true);
                                    this.invalidateView();
                                    touchMode = 8;
                                    return true;
                                }

                                // No handle of the selected bean was hit, so another bean under
                                // the finger is picked and dragged in mode 3.
                                int currentBeanNumber2 = this.getCurrentBeanNumber(this.lastRawX, this.lastRawY, false);
                                if (currentBeanNumber2 != -1) {
                                    this.currentIndex = currentBeanNumber2;
                                    this.currentBean = beans.get(this.currentIndex);
                                    this.currentBean.setSelected(true);
                                    if (this.currentBean instanceof EditableSticker) {
                                        editState = ((EditableSticker) currentBean).getEditState();
                                    }
                                    this.invalidateView();
                                    touchMode = 3;
                                    if (this.listener != null) {
                                        this.listener.onBeansChanged();
                                    }

                                    this.onSelectionChanged();
                                    return true;
                                }

                                // Nothing was hit: the selection is dropped and the gesture goes
                                // to the zoom controller.
                                touchMode = 4;
                                this.showBound = false;
                                this.currentIndex = -1;
                                if (this.haveSrcBitmap) {
                                    this.photoView.onTouch(this, event);
                                }

                                this.stickerTouch = false;
                            }
                        } else {
                            // The selected bean is not on top, so the hit test runs first and lets
                            // a bean drawn above it take the press.
                            int currentBeanNumber4 = getCurrentBeanNumber(lastRawX, lastRawY, false);
                            if (currentBeanNumber4 != -1) {
                                onSelectionChanged();
                                // getCurrentBeanNumber may have moved the selected bean itself to
                                // the end; comparing references tells a new pick from the same
                                // bean.
                                if (currentBean != beans.get(currentBeanNumber4)) {
                                    currentIndex = currentBeanNumber4;
                                    currentBean = beans.get(currentIndex);

                                    currentBean.setSelected(true);
                                    invalidateView();
                                    touchMode = 3;
                                    if (listener != null) {
                                        listener.onBeansChanged();
                                    }
                                    return true;
                                }

                                // Same handle order as for a top bean; currentIndex is updated
                                // afterwards because the bean now sits at the end of the list.
                                if (currentExtraBounds2.contains(firstPoint[0], firstPoint[1])) {
                                    if (distBottomRight <= handleRange) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 2;
                                    } else if (distTopLeft <= handleRange) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        pendingDelete = true;
                                    } else if (hasSetting && distBottomLeft <= handleRange) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        pendingSetting = true;
                                    } else if (leftHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 5;
                                    } else if (rightHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 6;
                                    } else if (topHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 7;
                                    } else if (bottomHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 8;
                                    } else {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 1;
                                        pendingClick = true;
                                    }
                                    currentIndex = currentBeanNumber4;
                                    return true;
                                }
                            } else {
                                // No bean lies under the finger, but the selected bean's corners
                                // and edge handles can reach past its bounds, so they are still
                                // tested.
                                if (distBottomRight <= handleRange) {
                                    currentBean.setSelected(true);
                                    invalidateView();
                                    touchMode = 2;
                                    return true;
                                }

                                if (hasSetting && distBottomLeft <= handleRange) {
                                    currentBean.setSelected(true);
                                    invalidateView();
                                    pendingSetting = true;
                                } else {
                                    if (distTopLeft <= handleRange) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        pendingDelete = true;
                                        return true;
                                    }
                                    if (leftHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 5;
                                        return true;
                                    }
                                    if (rightHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 6;
                                        return true;
                                    }
                                    if (topHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();
                                        touchMode = 7;
                                        return true;
                                    }
                                    if (bottomHandleRect.contains(firstPoint[0], firstPoint[1])) {
                                        currentBean.setSelected(true);
                                        invalidateView();

                                        touchMode = 8;
                                        return true;
                                    }

                                    touchMode = 4;
                                    showBound = false;
                                    currentIndex = -1;
                                    if (haveSrcBitmap) {
                                        photoView.onTouch(this, event);
                                    }
                                    stickerTouch = false;
                                }
                            }
                        }
                        // Presses that reach here, such as a setting corner outside the bounds or
                        // a hit bean whose bounds miss the mapped point, are consumed when a
                        // source image is shown; otherwise they fall through to ImageView.
                        if (haveSrcBitmap) {
                            return true;
                        }
                        break;
                    }

                    // Nothing is selected yet: pick the topmost bean under the finger, or give the
                    // gesture to the zoom controller.
                    int currentBeanNumber3 = getCurrentBeanNumber(lastRawX, lastRawY, false);
                    if (currentBeanNumber3 != -1) {
                        currentIndex = currentBeanNumber3;
                        currentBean = beans.get(currentIndex);
                        currentBean.setSelected(true);
                        if (currentBean instanceof EditableSticker) {
                            editState = ((EditableSticker) currentBean).getEditState();
                        }
                        invalidateView();
                        touchMode = 3;
                        if (listener != null) {
                            listener.onBeansChanged();
                        }
                        onSelectionChanged();
                        return true;
                    }

                    touchMode = 4;
                    currentIndex = -1;
                    showBound = false;
                    photoView.onTouch(this, event);
                    stickerTouch = false;
                    if (haveSrcBitmap) {
                        return true;
                    }
                    break;
                }
                // Lifting any finger, not only the last one, ends the sticker gesture.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // Edit gestures that are no longer counted as taps report the final edit state
                    // to onStickerTouchUp; a press still marked pendingClick does not.
                    if ((this.touchMode == 9 || this.touchMode == 1 || this.touchMode == 3 || this.touchMode == 2 || this.touchMode == 5 || this.touchMode == 6
                            || this.touchMode == 7 || this.touchMode == 8)
                            && !this.pendingClick && this.currentBean != null && this.currentBean instanceof EditableSticker) {
                        this.onStickerTouchUp((EditableSticker) this.currentBean, this.editState);
                    }

                    // The zoom controller sees the release only for gestures it owns.
                    if (this.haveSrcBitmap && this.touchMode == 4) {
                        this.photoView.onTouch(this, event);
                    }

                    if (currentBean != null) {
                        currentBean.setSelected(false);
                    }

                    if (pendingClick) {
                        pendingClick = false;
                    }

                    // Deletion waits for release, and a move past the threshold clears
                    // pendingDelete, so dragging away from the delete corner deletes nothing.
                    if (pendingDelete) {
                        pendingDelete = false;
                        removeBean(currentIndex);
                    }

                    // A released setting press on a supported bean turns on paint mode.
                    if (this.pendingSetting && this.isSupportedType(this.currentBean.getType())) {
                        this.pendingSetting = false;
                        this.paintMode = true;
                        if (this.editListener != null) {
                            this.editListener.onEditRequested();
                        }
                    }
                    this.pendingSetting = false;

                    // Outside paint mode the mode is reset; in paint mode it is kept, and a stroke
                    // that moved is finished and reported.
                    if (!this.paintMode) {
                        this.touchMode = -1;
                    } else if (this.paintTouchDown && this.paintMoved) {
                        this.drawTouchCircle = false;
                        ((CollageOperateCallback) this.currentBean).onActionEnd();
                        if (this.settingListener != null) {
                            this.settingListener.onSettingsRequested();
                        }
                    }

                    this.moved = false;
                    this.paintTouchDown = false;
                    this.invalidateView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Zoom gestures are forwarded, except a paint-mode press still counted as a
                    // tap.
                    if (this.haveSrcBitmap && this.touchMode == 4 && !this.pendingClick) {
                        this.photoView.onTouch(this, event);
                    }

                    // Two-finger gesture on a bean: rotation and scale are applied as changes
                    // since the previous event.
                    if (!this.paintMode && this.touchMode == 9) {
                        float span = this.spacing(event);
                        // While the gesture may still be a tap, span changes within the system
                        // touch slop are ignored.
                        if (this.pendingClick && Math.abs(span - this.lastSpan) <= ViewConfiguration.getTouchSlop()) {
                            return true;
                        }

                        this.pendingClick = false;
                        // Fingers moving from 200 to 250 pixels apart and from 30 to 40 degrees
                        // give scaleBy(1.25) and rotateBy(10).
                        float angleDelta = rotationAngle(event) - this.lastAngle;
                        float scaleFactor = span / this.lastSpan;
                        this.currentBean.rotateBy(angleDelta);
                        this.currentBean.scaleBy(scaleFactor);
                        this.lastAngle = rotationAngle(event);
                        this.lastSpan = span;
                        this.invalidateView();
                        return true;
                    } else {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float dx = rawX - this.lastRawX;
                        float dy = rawY - this.lastRawY;
                        // Nothing moves until the finger travels SPACING_SMALL on either axis;
                        // after that, moved stays set and every event is applied.
                        if (this.moved || Math.abs(dx) >= SpacingConstants.SPACING_SMALL || Math.abs(dy) >= SpacingConstants.SPACING_SMALL) {
                            this.moved = true;
                            float localDx;
                            float localDy;
                            float[] startPoint;
                            float[] endPoint;
                            // Paint stroke: the segment from the last to the current point is sent
                            // relative to the draw rect's top-left.
                            if (this.paintMode && this.paintTouchDown) {
                                this.pendingClick = false;
                                this.paintMoved = true;
                                this.drawTouchCircle = true;
                                RectF drawRect = this.currentBean.getExtraBounds2();
                                if (this.currentBean instanceof EditableSticker) {
                                    drawRect = ((EditableSticker) this.currentBean).getDrawRect();
                                }

                                ((CollageOperateCallback) this.currentBean).onTransform(this.lastRawX -
                                        drawRect.left, this.lastRawY - drawRect.top, rawX - drawRect.left, rawY - drawRect.top);
                                this.lastRawX = rawX;
                                this.lastRawY = rawY;
                                this.invalidateView();
                            } else {
                                // A real drag cancels any tap, delete or setting left pending by
                                // ACTION_DOWN.
                                this.pendingClick = false;
                                this.pendingDelete = false;
                                this.pendingSetting = false;
                                if (this.touchMode != 1 && this.touchMode != 3) {
                                    if (this.touchMode == 2) {
                                        this.currentBean.scaleBy(this.lastRawX, this.lastRawY, rawX, rawY);
                                        this.lastRawX = rawX;
                                        this.lastRawY = rawY;
                                        this.invalidateView();
                                    } else if (this.touchMode == 5) {
                                        // Edge handles map both points through the rotate matrix,
                                        // so the delta follows the bean's own axes; modes 5 and 6
                                        // use the x delta, modes 7 and 8 the y delta.
                                        startPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(startPoint, new float[]{this.lastRawX, this.lastRawY});
                                        endPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(endPoint, new float[]{rawX, rawY});
                                        localDx = endPoint[0] - startPoint[0];
                                        localDy = endPoint[1] - startPoint[1];
                                        this.currentBean.setSkewX(localDx);
                                        this.lastRawX = rawX;
                                        this.lastRawY = rawY;
                                        this.invalidateView();
                                    } else if (this.touchMode == 6) {
                                        startPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(startPoint, new float[]{this.lastRawX, this.lastRawY});
                                        endPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(endPoint, new float[]{rawX, rawY});
                                        localDx = endPoint[0] - startPoint[0];
                                        localDy = endPoint[1] - startPoint[1];
                                        this.currentBean.setSkewY(localDx);
                                        this.lastRawX = rawX;
                                        this.lastRawY = rawY;
                                        this.invalidateView();
                                    } else if (this.touchMode == 7) {
                                        startPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(startPoint, new float[]{this.lastRawX, this.lastRawY});
                                        endPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(endPoint, new float[]{rawX, rawY});
                                        localDx = endPoint[0] - startPoint[0];
                                        localDy = endPoint[1] - startPoint[1];
                                        this.currentBean.setPerspective(localDy);
                                        this.lastRawX = rawX;
                                        this.lastRawY = rawY;
                                        this.invalidateView();
                                    } else if (this.touchMode == 8) {
                                        startPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(startPoint, new float[]{this.lastRawX, this.lastRawY});
                                        endPoint = new float[2];
                                        this.currentBean.getRotateMatrix().mapPoints(endPoint, new float[]{rawX, rawY});
                                        localDx = endPoint[0] - startPoint[0];
                                        localDy = endPoint[1] - startPoint[1];
                                        this.currentBean.setFlip(localDy);
                                        this.lastRawX = rawX;
                                        this.lastRawY = rawY;
                                        this.invalidateView();
                                    } else if (this.touchMode == 4) {
                                        this.invalidateView();
                                    }
                                } else {
                                    // Bean rects are in raw space, so the raw delta moves the bean
                                    // directly.
                                    this.currentBean.translateBy(dx, dy);
                                    this.lastRawX = rawX;
                                    this.lastRawY = rawY;
                                    this.invalidateView();
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Starting span and angle for the two-finger gesture, read before the hit
                    // test.
                    this.lastSpan = this.spacing(event);
                    this.lastAngle = this.rotationAngle(event);
                    // getX(0) is view-local; adding viewRect's origin turns it into the raw point
                    // the hit test expects, so x 50 in a view at raw left 100 is tested at 150.
                    int currentBeanNumber = this.getCurrentBeanNumber(event.getX(0) + viewRect.left, event.getY(0) + viewRect.top, false);
                    if (currentBeanNumber != -1) {
                        this.touchMode = 9;
                        this.pendingClick = true;
                        this.currentIndex = currentBeanNumber;
                        this.currentBean = beans.get(this.currentIndex);
                        this.currentBean.setSelected(true);
                        if (this.currentBean instanceof EditableSticker) {
                            editState = ((EditableSticker) currentBean).getEditState();
                        }

                        this.onSelectionChanged();
                        this.invalidateView();
                        return true;
                    } else {
                        // Only a gesture already given to the zoom controller receives the second
                        // finger.
                        if (this.haveSrcBitmap && !this.stickerTouch) {
                            this.photoView.onTouch(this, event);
                        }

                        this.touchMode = 4;
                    }
                    break;
                default:
                    break;
            }

            // Paths that break out of the switch end in ImageView's own handling.
            return super.onTouchEvent(event);
        }
    }

    /**
     * Hook for subclasses, called when an edit gesture on the selected EditableSticker is
     * released; does nothing here.
     */
    protected void onStickerTouchUp(EditableSticker sticker, EditableSticker.EditState state) {
    }

    /**
     * Distance between the first two pointers; (0,0) and (30,40) give 50. With one pointer getX(1)
     * throws and the last span is kept.
     */
    private float spacing(MotionEvent motionEvent) {
        try {
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        } catch (Exception e) {
            return this.lastSpan;
        }
    }

    /**
     * Angle in degrees from pointer 1 to pointer 0, in the range atan2 gives, -180 to 180; pointer
     * 0 at (0,0) and pointer 1 at (30,40) give about -126.87. Keeps the last angle when the second
     * pointer is missing.
     */
    private float rotationAngle(MotionEvent motionEvent) {
        try {
            double x = (double) (motionEvent.getX(0) - motionEvent.getX(1));
            return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), x));
        } catch (Exception e) {
            return this.lastAngle;
        }
    }

    /**
     * Takes effect on the next ACTION_DOWN in paint mode.
     */
    public void setCanPaint(boolean draw) {
        canPaint = draw;
    }


    /**
     * Removes the bean at index, runs the onSelectionChanged and onBeanRemoved hooks, and only
     * then releases it, so hooks see the bean before release. The last remaining bean becomes
     * current, and currentIndex is -1 when none is left. Indexes out of range are ignored.
     */
    public void removeBean(int index) {

        if (index < beans.size() && index >= 0) {
            Sticker removed = beans.remove(index);
            onSelectionChanged();
            onBeanRemoved(removed);
            removed.release();



            int size = beans.size();
            currentIndex = size - 1;

            invalidateView();

            if (listener != null) {
                listener.onBeansChanged();
                // An emptied list also switches the toggle off.
                if (size == 0) {
                    listener.onToggled(false);
                }

                listener.onModuleChanged(removed);
            }
        }
    }

    /**
     * Hooks for subclasses, empty here.
     */
    protected void onSelectionChanged() {
    }

    protected void onBeanRemoved(Sticker bean) {
    }

    /**
     * setViewRect reads this to decide whether a source bitmap and content rects are needed, so it
     * matters before the first layout.
     */
    public void setHaveSrcBitmap(boolean haveSrc) {
        haveSrcBitmap = haveSrc;
    }

    /**
     * Returns the list itself, so the caller's changes affect drawing and hit testing directly.
     */
    public LinkedList<Sticker> getBeans() {
        return beans;
    }

    /**
     * Acts on the bean at currentIndex, which must be a valid index; only supported types are cast
     * and changed.
     */
    public void setShowSrc(boolean show) {
        Sticker bean = beans.get(currentIndex);
        if (bean != null && isSupportedType(bean.getType())) {
            ((CollageOperateCallback) bean).setOperationEnabled(show);
            invalidateView();
        }
    }

    /**
     * Returns null only for -1; any other index goes to beans.get as it is.
     */
    public Sticker getCurrentBean() {
        return currentIndex != -1 ? beans.get(currentIndex) : null;
    }

    /**
     * Passes the value to the selected supported bean's onModeChange; no redraw is scheduled.
     */
    public void setPaintMode(int blend) {
        Sticker bean = beans.get(currentIndex);
        if (bean != null && isSupportedType(bean.getType())) {
            ((CollageOperateCallback) bean).onModeChange(blend);
        }
    }

    /**
     * Passes the value to the selected supported bean's onSelect; no redraw is scheduled.
     */
    public void setPaintStyle(int shadowStyle) {
        Sticker bean = beans.get(currentIndex);
        if (bean != null && isSupportedType(bean.getType())) {
            ((CollageOperateCallback) bean).onSelect(shadowStyle);
        }
    }

    /**
     * Types 1 and 8 are the ones this view casts to CollageOperateCallback: only they get colour
     * filters, the setting handle, paint mode and the circles. Subclasses may widen the set.
     */
    protected boolean isSupportedType(int type) {
        return type == 1 || type == 8;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Takes the largest frame count among beans of type 5 and doubles it until it reaches at least
     * 1000, so 120 becomes 240, 480, 960 and then 1920. With no such bean it returns 0, and the
     * non-zero check keeps the doubling loop from spinning on 0.
     */
    public int getDuration() {
        int i = 0;
        for (Sticker bean : beans) {
            if (bean.getType() == 5) {
                i = Math.max(i, ((AnimatedCropper) bean).getFrameCount());
            }
        }

        if (i != 0) {
            while (i < 1000) {
                i = i * 2;
            }
        }
        return i;
    }

    /**
     * Largest frame rate among type-5 beans, or 0 when there are none.
     */
    public float getFrame() {
        float frame = 0.0f;
        for (Sticker bean : beans) {
            if (bean.getType() == 5) {
                frame = Math.max(frame, ((AnimatedCropper) bean).getFrameRate());
            }
        }
        return frame;

    }


    /**
     * Flattens the source bitmap and each bean into a bitmap the size of the source, drawing beans
     * in list order and type-5 beans at the given frame. A null or recycled source is returned as
     * it is.
     */
    public Bitmap renderToBitmap(int frame) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return sourceBitmap;
        } else {
            Matrix imageMatrix = getImageMatrix();
            float[] values = new float[10];
            imageMatrix.getValues(values);
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            // The output is reused while sizes match, so a caller keeping an earlier result sees
            // it overwritten.
            if (cachedBitmap == null || sourceBitmap.getWidth() != cachedBitmap.getWidth() || sourceBitmap.getHeight() != cachedBitmap.getHeight()) {
                cachedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(cachedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // The source is drawn first at its pixel origin, beneath the beans.
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);

            int size = beans.size();
            RectF rectF = new RectF();

            for (int i = 0; i < size; i++) {
                Sticker bean = beans.get(i);
                RectF rectF2;
                if (bean instanceof EditableSticker) {
                    rectF2 = ((EditableSticker) bean).getDrawRect();
                } else {
                    rectF2 = bean.getExtraBounds2();
                }

                // Positions are taken relative to viewRect, the view in raw space, then mapped
                // by the inverse image matrix, which undoes the display scale, translation and
                // rotation together. With the image shown at 0.5x, a bean 100 pixels wide on
                // screen becomes 200 bitmap pixels.
                rectF.left = rectF2.left - viewRect.left;
                rectF.top = rectF2.top - viewRect.top;
                rectF.right = rectF2.right - viewRect.left;
                rectF.bottom = rectF2.bottom - viewRect.top;
                canvas.save();
                canvas.concat(inverse);
                canvas.rotate(bean.getRotation(), rectF.centerX(), rectF.centerY());
                canvas.scale(bean.getScaleX(), bean.getScaleY(), rectF.centerX(), rectF.centerY());
                // The frame number wraps by the bean's frame count, so frame 25 of a 10-frame bean
                // shows frame 5.
                if (bean.getType() == 5) {
                    canvas.drawBitmap(((AnimatedCropper) bean).getPreviewFrame(frame % ((AnimatedCropper) bean).getFrameCount()), null, rectF, paint);
                } else {
                    canvas.drawBitmap(bean.getBitmap(), null, rectF, paint);
                }

                canvas.restore();
            }
            return cachedBitmap;
        }
    }


    /**
     * The long frame is narrowed to int before rendering.
     */
    @Override
    public Bitmap getBitmap(long frame) {
        return renderToBitmap((int) frame);
    }

    /**
     * Returns the visible-area rect itself, in raw coordinates once layout has run, or null before
     * any matrix change.
     */
    public RectF getDrawableRect() {
        return visibleRect;
    }

    /**
     * Checked on ACTION_DOWN and in onDraw; the setting drawable exists either way, since it was
     * loaded while hasSetting was true.
     */
    public void setHaveSetting(boolean haveSetting) {
        this.hasSetting = haveSetting;
    }

    public void setStickerEditListener(StickerEditListener editListener) {
        this.editListener = editListener;
    }

    public void setStickerEditSettingListener(StickerSettingListener settingListener) {
        this.settingListener = settingListener;
    }

    @Override
    public void onBitmapUpdated() {
        invalidateView();
    }

    public void setListener(SelectColorListener listener) {
        this.listener = listener;
    }

    /**
     * Setting true makes onTouchEvent refuse touches after reporting onDown(0.0f).
     */
    public void setHasPopView(boolean update) {
        this.touchFirstPopView = update;
    }

    /**
     * A second call before the queued message runs does nothing, so one redraw serves several
     * requests.
     */
    public void invalidateView() {
        if (!handler.hasMessages(0X101)) {
            handler.sendEmptyMessage(0X101);
        }
    }

    /**
     * Same as setRotationTo.
     */
    public void setPhotoViewRotation(float f) {
        photoView.setRotationTo(f);

    }

    public void setRotationTo(float f) {
        photoView.setRotationTo(f);
    }

    public void setRotationBy(float f) {
        photoView.setRotationBy(f);
    }

    /**
     * Reports the controller's scale type; ImageView itself stays on MATRIX.
     */
    @Override
    public ScaleType getScaleType() {
        return photoView.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        photoView.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    /**
     * The deprecated names here and below forward to their current equivalents.
     */
    @Deprecated
    public float getMinScale() {
        return getMinimumScale();
    }

    public float getMinimumScale() {
        return photoView.getMinimumScale();
    }

    public float getMaximumScale() {
        return photoView.getMaximumScale();
    }

    public RectF getDisplayRect() {
        return photoView.getDisplayRect();
    }

    public Matrix getDisplayMatrix() {
        return photoView.getDisplayMatrix();
    }

    @Deprecated
    public float getMidScale() {
        return getMediumScale();
    }

    public float getMediumScale() {
        return photoView.getMediumScale();
    }

    public float getScale() {
        return photoView.getScale();
    }

    @Deprecated
    public float getMaxScale() {
        return getMaximumScale();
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
     * The controller is refreshed to fit the new drawable; the null check covers calls made while
     * the superclass constructor runs.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (photoView != null) {
            photoView.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (photoView != null) {
            photoView.update();
        }
    }

    /**
     * Long clicks are handled by the controller instead of View's own listener.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        photoView.setOnLongClickListener(onLongClickListener);
    }

    public void setOnMatrixChangeListener(MatrixZoomController.MatrixChangeListener matrixChangeListener) {
        photoView.setOnMatrixChangeListener(matrixChangeListener);
    }

    public void setOnPhotoTapListener(MatrixZoomController.OnPhotoTapListener onPhotoTapListener) {
        photoView.setOnPhotoTapListener(onPhotoTapListener);

    }

    public MatrixZoomController.OnPhotoTapListener getOnPhotoTapListener() {
        return photoView.getOnPhotoTapListener();
    }

    public void setOnViewTapListener(MatrixZoomController.ViewTapListener viewTapListener) {
        photoView.setOnViewTapListener(viewTapListener);
    }

    public MatrixZoomController.ViewTapListener getOnViewTapListener() {
        return photoView.getOnViewTapListener();

    }

    public void setScale(float scale) {
        photoView.setScale(scale);
    }

    /**
     * Forwards to the controller; during superclass construction photoView is null and the call is
     * dropped.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (photoView != null) {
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

    public ZoomableView getIPhotoViewImplementation() {
        return photoView;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        photoView.setOnDoubleTapListener(newOnDoubleTapListener);
    }

    public float getBaseScale() {
        return photoView.getBaseScale();
    }

    /**
     * Lets the controller clean up before the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        photoView.cleanup();
        super.onDetachedFromWindow();
    }

    /**
     * Fits the source bitmap into the given rect, keeping its aspect ratio and centering it.
     */
    private void computeContentRect(RectF viewRect) {
        // A source wider in ratio than the view fills its width, and otherwise its height. A
        // 2000x1000 source in a 1000x1000 view becomes 1000x500 with 250 above and below;
        // viewRect's origin is added so the result is in raw coordinates.
        contentRect = new RectF();
        float sourceWidth = sourceBitmap.getWidth();
        float sourceHeight = sourceBitmap.getHeight();
        float viewWidth = viewRect.width();
        float viewHeight = viewRect.height();

        float tempHeight;
        float tempWidth;

        if (sourceWidth / sourceHeight > viewWidth / viewHeight) {
            tempHeight = viewWidth / sourceWidth * sourceHeight;
            tempWidth = viewWidth;
        } else {
            tempWidth = sourceWidth * (viewHeight / sourceHeight);
            tempHeight = viewHeight;
        }

        contentRect.left = (viewWidth - tempWidth) / 2 + viewRect.left;
        contentRect.top = (viewHeight - tempHeight) / 2 + viewRect.top;
        contentRect.right = tempWidth + contentRect.left;
        contentRect.bottom = tempHeight + contentRect.top;
    }

    /**
     * Maps every bean onto the current image matrix.
     */
    private void updateBeans() {
        // Runs after each matrix change once the view is measured; each bean adjusts itself from
        // the drawable and content rects, the current image matrix, the identity matrix and
        // viewRect.
        int count = beans.size();
        for (int i = 0; i < count; i++) {
            Sticker bean = beans.get(i);
            bean.adjustToMatrix(drawableRect, contentRect, getImageMatrix(), identityMatrix, viewRect);
        }
    }


    /**
     * Told when a setting press is released on a supported bean, right after paint mode is turned
     * on.
     */
    public interface StickerEditListener {
        void onEditRequested();
    }

    /**
     * onSettingsRequested follows a paint stroke that moved; onBeanSettingsRequested follows a
     * paint-mode press on another supported bean and receives that bean.
     */
    public interface StickerSettingListener {
        void onSettingsRequested();

        void onBeanSettingsRequested(Sticker bean);
    }
}
