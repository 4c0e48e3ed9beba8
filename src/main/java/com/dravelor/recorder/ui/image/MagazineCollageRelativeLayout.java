/*
 * Hosts MagazineChildRectfView cells, with optional MagazineCoverView and BorderView overlays,
 * lets the user select, pan, pinch, rotate and swap the pictures in those cells, and renders the
 * whole collage into a bitmap. Each raw MotionEvent goes first through onTouch, which updates
 * touchMode and selectedChild. Unless a cell is in scaling mode, the event then goes to a
 * TouchGestureHandler, which calls back into the GestureCallback methods here. touchMode,
 * selectedChild and targetChild are the state that both paths share, and many callbacks check
 * touchMode before acting. The hosting Context must implement MagazineCallback, which is told
 * about selection, drag and swap events.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelor.recorder.database.ResourceDatabase;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;
import com.dravelor.recorder.video.container.module.FrameSequence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MagazineCollageRelativeLayout extends RelativeLayout implements View.OnTouchListener,
        TouchGestureHandler.GestureCallback {

    /**
     * When true, onTouch ignores every event, but it still returns true, so the events are
     * consumed.
     */
    boolean filterMode;

    /**
     * Used as the drawing space for renderCollage and as the destination rectangle for the
     * background and cover bitmaps.
     */
    private RectF allChildRect;
    /**
     * This layout's bounds from ViewUtils.getViewBounds, refreshed only on a changed layout pass;
     * getContentRectOfScreen centers allChildRect inside it.
     */
    private RectF viewRect;
    private boolean viewRectValid = false;
    private TouchGestureHandler gestureHandler;
    /**
     * Width-to-height ratio for a static render: computeCanvasRect derives height as width divided
     * by this value, so 1 gives a square output.
     */
    private float sizeScale = 1f;
    /**
     * Size source for a dynamic render, used only when there is no backgroundBitmap.
     */
    private FrameSequence containerModel;

    /**
     * When true, every cell receives the first source or filter bitmap instead of the bitmap at
     * its own index.
     */
    public boolean singleSourceMode = false;

    private MagazineBean magazineBean;

    /**
     * Together with coverBitmap, this decides whether renderCollage draws the cover across
     * allChildRect when it reaches a MagazineCoverView child.
     */
    private boolean hasCover;

    private Bitmap coverBitmap;


    private Paint paint;
    /**
     * The Context cast to MagazineCallback in initView, so constructing this view in any other
     * kind of Context throws ClassCastException.
     */
    private MagazineCallback activity;
    /**
     * The cell that the current gesture acts on; null when nothing is selected.
     */
    private MagazineChildRectfView selectedChild;
    /**
     * The cell under the finger during a swap drag, or the cell chosen in exchange mode;
     * onSwipeEnd swaps with it and then clears it.
     */
    private MagazineChildRectfView targetChild;

    private List<MagazineBean> magazineBeans;

    private CollageRelativeLayout.OnOperationListener operationListener;
    private CollageRelativeLayout.OnBitmapExchangeListener bitmapExchangeListener;

    /**
     * Reused render target, reallocated only when the output size changes; renderCollage returns
     * it directly for nonzero times.
     */
    private Bitmap collageBitmap;

    /**
     * Keeps at most four entries, in insertion order.
     */
    private LinkedHashMap<String, Bitmap> bitmapCache;
    private Bitmap backgroundBitmap;

    /**
     * Values for touchMode. onFling compares against the literals 1 and 3, which are modeSelected
     * and modeSwapping.
     */
    private final int modeNone = 0;
    private final int modeSelected = 1;
    private final int modeDrag = 2;
    private final int modeSwapping = 3;
    private final int modeScaling = 4;
    private final int modeExchange = 5;

    private int touchMode = modeNone;

    private boolean drawBackground = false;

    private ContainerView dynamicContainer;

    /**
     * Kept in the order of the cells among the children, with overlays excluded; onSwipeEnd
     * reorders it whenever two cells swap pictures.
     */
    private ArrayList<Bitmap> sourceBitmaps;

    private Template template;

    public void setOnOperationListener(CollageRelativeLayout.OnOperationListener onOperationListener) {
        this.operationListener = onOperationListener;
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagazineCollageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, and onDraw is
     * where the background is painted.
     */
    private void initView() {
        setWillNotDraw(false);
        activity = (MagazineCallback) getContext();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        allChildRect = new RectF();
        viewRect = new RectF();

        bitmapCache = new LinkedHashMap<String, Bitmap>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> entry) {
                // After a put makes the size 5, the oldest inserted entry is dropped, so the map
                // holds four items again.
                if (size() > 4) {
                    return true;
                }
                return super.removeEldestEntry(entry);
            }
        };
        sourceBitmaps = new ArrayList<>();
        setOnTouchListener(this);
        gestureHandler = new TouchGestureHandler(getContext(), this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The view rectangle is recomputed only when the bounds change, but the union of the cells
        // is rebuilt on every pass, so a moved cell shows up even when this layout's own bounds
        // stay the same.
        if (changed) {
            RectF bnds = ViewUtils.getViewBounds(this);
            updateViewRect(bnds);
        }
        // allChildRect is the cells' union, in this layout's coordinates like each cell's viewRect.
        allChildRect.setEmpty();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MagazineChildRectfView) {
                allChildRect.union(((MagazineChildRectfView) getChildAt(i)).viewRect);
            }
        }
    }

    private void updateViewRect(RectF bnds) {
        // Stores the passed rectangle itself rather than a copy; getViewRect hands out copies so
        // callers cannot change it.
        if (!viewRectValid || !viewRect.equals(bnds)) {
            viewRectValid = true;
            viewRect = bnds;
        }
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * Applies only while a cell is in scaling mode, which onDown enters when a touch lands on a
     * cell; otherwise the bitmap is ignored.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (touchMode == modeScaling) {
            if (selectedChild != null && bitmap != null) {
                selectedChild.setFilterBitmap(bitmap);
            }
        }
    }

    /**
     * Cells are visited from the last child to the first, and a cell receives bitmaps.get(i),
     * where i is its child index. A cell is skipped when i is past the end of the list. An empty
     * list leaves the cells and sourceBitmaps unchanged, but magazineBeans is still queried with a
     * count of 0.
     */
    public void setFilterBitmaps(ArrayList<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            sourceBitmaps = bitmaps;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View c = getChildAt(i);
                // Every child that is not one of the two overlay types must be a
                // MagazineChildRectfView, or the cast below throws.
                if (c instanceof MagazineCoverView || c instanceof BorderView) {
                    continue;
                }
                MagazineChildRectfView childRectfView = (MagazineChildRectfView) getChildAt(i);
                if (singleSourceMode) {
                    childRectfView.setFilterBitmap(bitmaps.get(0));
                } else {
                    if (i < bitmaps.size()) {
                        childRectfView.setFilterBitmap(bitmaps.get(i));
                    }
                }
            }
        }
        if (bitmaps != null) {
            magazineBeans = ResourceDatabase.getInstance().getMagazineBeans(bitmaps.size(), false);
        }
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    /**
     * bitmaps must be non-null. In multi-source mode, the list needs an entry for every cell's
     * child index, or get throws IndexOutOfBoundsException. A single bitmap turns on
     * singleSourceMode; this method never turns it off.
     */
    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        sourceBitmaps = bitmaps;
        if (bitmaps.size() == 1) {
            singleSourceMode = true;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                continue;
            }
            MagazineChildRectfView childRectfView = (MagazineChildRectfView) getChildAt(i);
            if (singleSourceMode) {
                childRectfView.setSourceBitmap(sourceBitmaps.get(0));
            } else {
                childRectfView.setSourceBitmap(sourceBitmaps.get(i));
            }
        }
        magazineBeans = ResourceDatabase.getInstance().getMagazineBeans(bitmaps.size(), false);
    }


    /**
     * Returns a copy, so callers cannot change the layout's internal rectangle.
     */
    public RectF getAllChildRect() {
        return new RectF(allChildRect);
    }

    public RectF getViewRect() {
        return new RectF(viewRect);
    }


    public Bitmap getCurrentSourceBitmap() {
        if (touchMode == modeScaling && selectedChild != null) {
            return selectedChild.getSourceBitmap();
        }
        return null;
    }

    /**
     * Renders with time 0, so the caller receives its own mutable copy rather than the shared
     * render target.
     */
    public Bitmap getCollageBitmap() {
        return renderCollage(0);
    }

    /**
     * The output size comes from computeCanvasRect. The canvas is scaled so that allChildRect
     * fills it: for example, a 540×540 union drawn into a 1080×1080 bitmap gives a scale of 2, and
     * the translate then moves the union's top-left corner to the origin. For each cell, the
     * region bitmap is drawn as a mask, and the source picture is drawn over it with SRC_IN, which
     * keeps the picture only where the mask has alpha.
     */
    public Bitmap renderCollage(long time) {
        Rect canvasRect = computeCanvasRect(hasDynamicElement());
        int savedCanvasWidth = canvasRect.width();
        int savedCanvasHeight = canvasRect.height();
        float layoutWidth = allChildRect.width();
        float layoutHeight = allChildRect.height();

        if (collageBitmap == null || collageBitmap.getWidth() != savedCanvasWidth
                || collageBitmap.getHeight() != savedCanvasHeight) {
            collageBitmap = Bitmap.createBitmap(savedCanvasWidth, savedCanvasHeight, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = collageBitmap;

        // SRC_IN keeps the source pixels only where the layer already has alpha from the region
        // bitmap, which clips each picture to its cell's shape.
        PorterDuffXfermode modeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        Paint paintL = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paintL.setXfermode(modeSrcIn);
        Paint paintF = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paintF.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) savedCanvasWidth / layoutWidth, (float) savedCanvasHeight / layoutHeight);
        canvas.translate(-allChildRect.left, -allChildRect.top);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, allChildRect, paintF);
        }

        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets its own offscreen layer, so SRC_IN combines only with that child's
            // region. The bounds are in the scaled layout space, so allChildRect covers every cell
            // whatever the output size.
            int layerId = canvas.saveLayer(allChildRect, null, Canvas.ALL_SAVE_FLAG);

            View c = getChildAt(i);
            if (!(c instanceof MagazineCoverView) && !(c instanceof BorderView)) {
                MagazineChildRectfView childView = (MagazineChildRectfView) c;
                Bitmap regionBitmap = childView.getRegionBitmap();
                canvas.drawBitmap(regionBitmap, null, childView.viewRect, paintF);
                int currentChildLayerId = canvas.save();
                // The cell's draw matrix is relative to the cell's own top-left corner, so the
                // canvas is shifted there first and restored afterwards, so the next cell is not
                // offset.
                canvas.translate(childView.viewRect.left, childView.viewRect.top);
                canvas.drawBitmap(childView.getSourceBitmap(), childView.getDrawMatrix(), paintL);
                canvas.restoreToCount(currentChildLayerId);
            }

            // The cover is drawn in its child's turn, so it covers only the cells before it in
            // child order.
            if (hasCover && c instanceof MagazineCoverView) {
                canvas.drawBitmap(coverBitmap, null, allChildRect, paintF);
            }
            canvas.restoreToCount(layerId);
        }

        // Time 0 returns a mutable copy; any other time returns collageBitmap itself, which the
        // next render overwrites.
        if (time == 0) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * For a static render, the width is calcSide(sizeScale) and the height is the width divided by
     * sizeScale, rounded. Both are then divided by ImageQuery's ratio when that ratio is not 1.
     * For a dynamic render, the size comes from the background, otherwise from containerModel,
     * otherwise 1×1, and is passed through VideoConfig.scaleSize.
     */
    public Rect computeCanvasRect(boolean isDynamic) {
        int width = 0;
        int height = 0;
        if (!isDynamic) {
            width = calcSide(sizeScale);
            height = (int) (width / sizeScale + 0.5f);
            float ratio = ImageQuery.getScaleRatio(width, height, 1f);
            if (ratio != 1f) {
                width = (int) (width / ratio);
                height = (int) (height / ratio);
            }
        } else {
            int srcWidth = 1;
            int srcHeight = 1;
            if (backgroundBitmap != null) {
                srcWidth = backgroundBitmap.getWidth();
                srcHeight = backgroundBitmap.getHeight();
            } else if (containerModel != null) {
                srcWidth = containerModel.getWidth();
                srcHeight = containerModel.getHeight();
            }
            int[] result = VideoConfig.scaleSize(srcWidth, srcHeight);
            width = result[0];
            height = result[1];
        }
        return new Rect(0, 0, width, height);
    }

    /**
     * Gives a side s with s² = maxPixels·ratio/4. With height = s/ratio, the area is maxPixels/4
     * for any ratio. For example, if getMaxPixels returned 4,000,000, ratio 1 would give
     * 1000×1000.
     */
    public int calcSide(float ratio) {
        return (int) Math.sqrt(ImageQuery.getMaxPixels() / 4.0f * ratio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background shows on screen only when this flag is set; renderCollage draws it
        // whether or not the flag is set.
        if (drawBackground) {
            if (null != backgroundBitmap) {
                canvas.drawBitmap(backgroundBitmap, null, allChildRect, paint);
            }
        }

    }

    /**
     * Walks from the last child to the first, so the cell drawn on top wins where cells overlap.
     * The point is truncated to ints before the hit test, and a miss sets modeNone but leaves any
     * earlier selectedChild in place.
     */
    private void selectChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                continue;
            }

            MagazineChildRectfView child = (MagazineChildRectfView) c;
            if (child.viewRect.contains((int) x, (int) y)) {
                selectedChild = child;
                touchMode = modeSelected;
                return;
            }
        }
        touchMode = modeNone;
    }

    /**
     * Passes the point relative to the cell's top-left corner, not a movement delta. For example,
     * a cell whose rectangle starts at (100, 200) receives (50, 30) for the point (150, 230). A
     * null child does nothing.
     */
    private void moveChild(MagazineChildRectfView child, float x, float y) {
        if (child != null) {
            RectF bnds = child.viewRect;
            float dx = x - bnds.left;
            float dy = y - bnds.top;
            child.moveBy(dx, dy);
        }
    }

    /**
     * In exchange mode this does nothing. Otherwise the modeNone guard lets only the first cell
     * hit from the top become selected and enter scaling mode, and every other cell loses its
     * touch highlight. On a miss, the mode stays modeNone.
     */
    private void selectChildOnTouch(float xM, float yM) {
        if (touchMode != modeExchange) {
            int cc = getChildCount();
            touchMode = modeNone;
            for (int i = cc - 1; i >= 0; i--) {
                View c = getChildAt(i);
                if (c instanceof MagazineCoverView || c instanceof BorderView) {
                    continue;
                }
                MagazineChildRectfView child = (MagazineChildRectfView) c;
                if (child.viewRect.contains((int) xM, (int) yM) && touchMode == modeNone) {
                    selectedChild = child;
                    child.setIsTouch(true);
                    touchMode = modeScaling;
                } else {
                    child.setIsTouch(false);
                }
            }
        }
    }

    /**
     * Starts a swap drag from a long press: the cell under the point is marked as changing, the
     * activity is told, and onFling then handles the drag in modeSwapping.
     */
    private void startChildDrag(float xM, float yM) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                continue;
            }
            MagazineChildRectfView child = (MagazineChildRectfView) c;
            if (child.viewRect.contains((int) xM, (int) yM)) {
                selectedChild = child;
                selectedChild.setIsInChange(true);
                selectedChild.setIsTouch(true);
                activity.onMoveChild(null, child, xM, yM);
                touchMode = modeSwapping;
                return;
            }
        }
        touchMode = modeNone;
    }

    /**
     * The target cell is the one under the midpoint of the two pointers. If it is already
     * selected, only drag mode is entered. Otherwise, the previous selection is first moved to the
     * pointer that was already down. With two pointers, 1 minus the action index picks that
     * pointer: an action index of 1 gives pointer 0.
     */
    private void handleSecondPointer(MotionEvent motionEvent) {
        float first_x = motionEvent.getX(0);
        float first_y = motionEvent.getY(0);
        float second_x = motionEvent.getX(1);
        float second_y = motionEvent.getY(1);
        float middle_x = (first_x + second_x) / 2;
        float middle_y = (first_y + second_y) / 2;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                continue;
            }
            MagazineChildRectfView child = (MagazineChildRectfView) c;
            if (child.viewRect.contains((int) middle_x, (int) middle_y)) {
                if (operationListener != null) {
                    operationListener.setOperationEnabled(true);
                }
                if (selectedChild == c) {
                    selectedChild.setIsTouch(true);
                    touchMode = modeDrag;
                    return;
                }
                if (selectedChild != null) {
                    selectedChild.setIsTouch(false);
                }
                int index_2 = motionEvent.getActionIndex();
                int index_1 = 1 - index_2;
                float moveX = motionEvent.getX(index_1);
                float moveY = motionEvent.getY(index_1);
                moveChild(selectedChild, moveX, moveY);
                selectedChild = child;
                selectedChild.setIsTouch(true);
                touchMode = modeDrag;
                return;
            }

        }
        touchMode = modeNone;
    }

    /**
     * Clears the touch highlight on every cell and resets the selection and mode; it is called
     * when a finger lifts in scaling mode.
     */
    public void clearSelection() {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            View c = getChildAt(i);
            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                continue;
            }
            MagazineChildRectfView child = (MagazineChildRectfView) c;
            child.setIsTouch(false);
        }
        touchMode = modeNone;
        selectedChild = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!filterMode) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // In exchange mode, a tap picks the target cell. The hit test uses the touch
                    // point shifted by allChildRect's top-left corner and skips the selected cell.
                    if (touchMode == modeExchange) {
                        if (selectedChild != null && selectedChild.viewRect != null) {
                            int cc = getChildCount();
                            int realX = (int) (event.getX() - allChildRect.left);
                            int realY = (int) (event.getY() - allChildRect.top);
                            for (int i = 0; i < cc; i++) {
                                View view = getChildAt(i);
                                if (view != null && view instanceof MagazineChildRectfView) {
                                    RectF bnds = ((MagazineChildRectfView) view).viewRect;
                                    if (selectedChild != view) {
                                        if (bnds != null && bnds.contains(realX, realY) && !selectedChild.viewRect.contains(realX, realY)) {
                                            ((MagazineChildRectfView) view).setIsTouch(true);
                                            targetChild = (MagazineChildRectfView) view;
                                            if (operationListener != null) {
                                                operationListener.setOperationEnabled(true);
                                            }
                                        } else {
                                            ((MagazineChildRectfView) view).setIsTouch(false);
                                            if (operationListener != null) {
                                                operationListener.setOperationEnabled(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchMode != modeScaling) {
                        // With a single finger, the first down selects the cell under it; a down
                        // with more pointers clears the mode.
                        int fingersNum = event.getPointerCount();
                        if (fingersNum == 1) {
                            selectChildAt(event.getX(), event.getY());
                            if (operationListener != null) {
                                operationListener.setOperationEnabled(true);
                            }
                        } else {
                            touchMode = modeNone;
                            if (operationListener != null) {
                                operationListener.setOperationEnabled(false);
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger is handled only when exactly two are down and no scaling or
                    // swap drag is in progress.
                    if (touchMode != modeScaling && touchMode != modeSwapping) {
                        int fingersNum = event.getPointerCount();
                        if (fingersNum == 2) {
                            handleSecondPointer(event);
                        } else {
                            touchMode = modeNone;
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting a finger ends a scaling selection, and the listener's operations are
                    // disabled on every lift or cancel.
                    if (touchMode == modeScaling) {
                        clearSelection();
                    }
                    if (operationListener != null) {
                        operationListener.setOperationEnabled(false);
                    }
                    break;
                default:
                    break;
            }
            // This is checked after the switch, so an ACTION_UP that just cleared scaling mode
            // still reaches the gesture handler.
            if (touchMode != modeScaling) {
                gestureHandler.handleTouch(event);
            }
        }
        return true;
    }

    @Override
    public boolean onDown(float x, float y) {
        if (touchMode == modeDrag) {
            return true;
        }
        selectChildOnTouch(x, y);
        if (touchMode == modeScaling && selectedChild != null) {
            activity.onChildSelected(selectedChild);
        } else {
            activity.onCancel();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return true;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onFling(float xM, float yM, float dx, float dy, float sdx, float sdy) {
        if (selectedChild != null) {
            if (touchMode == 1) {
                int x = (int) xM;
                int y = (int) yM;
                selectedChild.transform(xM, yM, dx, dy, sdx, sdy);
                float[] offset = new float[2];
                boolean ifDrag = selectedChild.clampOffset(offset);
                if (ifDrag) {
                    boolean containsDst = false;
                    boolean containsSelf = false;
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        View c = getChildAt(i);
                        if (c instanceof MagazineCoverView || c instanceof BorderView) {
                            continue;
                        }
                        MagazineChildRectfView child = (MagazineChildRectfView) c;
                        RectF bnds = child.viewRect;
                        if (selectedChild != c) {
                            // containsDst and containsSelf make sure at most one cell, the first
                            // one hit from the top, is highlighted.
                            if (bnds.contains(x, y) && !containsDst && !containsSelf) {
                                containsDst = true;
                                child.setIsTouch(true);
                                targetChild = child;
                            } else {
                                child.setIsTouch(false);
                            }
                        } else {
                            if (!containsDst && selectedChild.viewRect.contains(x, y)) {
                                selectedChild.setIsTouch(true);
                                containsSelf = true;
                            }
                        }
                    }
                    if (!containsDst && !containsSelf) {
                        selectedChild.setIsTouch(false);
                        touchMode = modeSwapping;
                        activity.onResizeChild(null, selectedChild, xM, yM, offset[0], offset[1]);
                        selectedChild.setIsInChange(true);
                    } else {
                        if (containsDst) {
                            selectedChild.setIsTouch(false);
                            touchMode = modeSwapping;
                            activity.onResizeChild(null, selectedChild, xM, yM, offset[0], offset[1]);
                            selectedChild.setIsInChange(true);
                        } else if (containsSelf) {
                            selectedChild.setIsTouch(true);
                        } else {
                            selectedChild.setIsTouch(false);
                        }
                    }
                } else {
                    // If clampOffset returns false, the drag stays inside the cell. The selected
                    // cell keeps its highlight only while the point is over it, and the other
                    // cells lose theirs.
                    if (selectedChild.viewRect.contains(x, y)) {
                        selectedChild.setIsTouch(true);
                        int cc = getChildCount();
                        for (int i = 0; i < cc; i++) {
                            View c = getChildAt(i);
                            if (c instanceof MagazineCoverView || c instanceof BorderView) {
                                continue;
                            }
                            MagazineChildRectfView child = (MagazineChildRectfView) c;
                            if (c != selectedChild) {
                                child.setIsTouch(false);
                            }
                        }
                    } else {
                        selectedChild.setIsTouch(false);
                    }
                }
            } else if (touchMode == 3) {
                // In swap mode, each move is reported to the activity, and the cell under the
                // point, if it is not the selected one, becomes targetChild.
                activity.onMove(xM, yM);
                int x = (int) xM;
                int y = (int) yM;
                selectedChild.transform(xM, yM, dx, dy, sdx, sdy);
                boolean containsDst = false;
                boolean containsSelf = false;
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View c = getChildAt(i);
                    if (c instanceof MagazineCoverView || c instanceof BorderView) {
                        continue;
                    }
                    MagazineChildRectfView child = (MagazineChildRectfView) c;
                    RectF bnds = child.viewRect;
                    if (selectedChild != c) {
                        if (bnds.contains(x, y) && !containsDst && !containsSelf) {
                            containsDst = true;
                            child.setIsTouch(true);
                            targetChild = child;
                        } else {
                            child.setIsTouch(false);
                        }
                    } else {
                        if (containsDst) {
                            selectedChild.setIsTouch(false);
                        } else if (selectedChild.viewRect.contains(x, y)) {
                            selectedChild.setIsTouch(true);
                            containsSelf = true;
                        } else {
                            selectedChild.setIsTouch(false);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onFlingEvents(MotionEvent e1, MotionEvent e2, float sx, float sy) {
        return true;
    }

    @Override
    public boolean onScaleBegin(float xa, float ya) {
        return true;
    }

    @Override
    public boolean onPinch(float xa, float ya, float s) {
        if (touchMode == modeDrag) {
            if (selectedChild != null) {
                RectF bnds = selectedChild.viewRect;
                float x = xa - bnds.left;
                float y = ya - bnds.top;
                selectedChild.scaleBy(x, y, s);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd() {}

    @Override
    public boolean onRotate() {
        return true;
    }

    @Override
    public boolean onRotateBegin(float r) {
        if (touchMode == modeDrag) {
            if (selectedChild != null) {
                selectedChild.rotateBy(r);
            }
        }
        return true;
    }

    @Override
    public void onRotateEnd() {}


    @Override
    public void onSwipeStart(float vx, float vy) {

    }

    @Override
    public void onSwipeEnd(float vx, float vy) {
        if (touchMode != modeScaling) {
            // Because && binds tighter than ||, this reads as a swap of a selected cell that is in
            // change onto a distinct target, or an exchange with any target.
            if (touchMode == 3 && selectedChild != null
                    && targetChild != null && selectedChild != targetChild
                    && selectedChild.isInChange() || touchMode == modeExchange
                    && targetChild != null) {
                Bitmap dstBitmap = targetChild.getSourceBitmap();
                Bitmap selfBitmap = selectedChild.getSourceBitmap();
                targetChild.setSourceBitmap(selfBitmap);
                selectedChild.setSourceBitmap(dstBitmap);
                activity.onDragEnd();
                selectedChild.setIsInChange(false);

                int selfChildIndex = 0;
                int dstChildIndex = 0;
                // Indices are counted among cells only, with overlays excluded, so they match
                // sourceBitmaps. A cell that is not found keeps index 0.
                List<MagazineChildRectfView> mFloatViewList = new ArrayList<>();
                for (int i = 0; i < getChildCount(); i++) {
                    View c = getChildAt(i);
                    if (c instanceof MagazineCoverView || c instanceof BorderView) {
                        continue;
                    } else {
                        mFloatViewList.add((MagazineChildRectfView) c);
                    }
                }
                for (int i = 0; i < mFloatViewList.size(); i++) {
                    MagazineChildRectfView child = mFloatViewList.get(i);
                    if (child == targetChild) {
                        dstChildIndex = i;
                    } else if (child == selectedChild) {
                        selfChildIndex = i;
                    }
                }
                targetChild = null;
                // Swaps two entries in place. For example, with self 0, dst 2 and [A,B,C]:
                // remove(2) gives [A,B], add(2,A) gives [A,B,A], remove(0) gives [B,A], and
                // add(0,C) gives [C,B,A].
                Bitmap selfChildBitmap = sourceBitmaps.get(selfChildIndex);
                Bitmap dstChildBitmap = sourceBitmaps.remove(dstChildIndex);
                sourceBitmaps.add(dstChildIndex, selfChildBitmap);
                sourceBitmaps.remove(selfChildIndex);
                sourceBitmaps.add(selfChildIndex, dstChildBitmap);
                if (bitmapExchangeListener != null) {
                    bitmapExchangeListener.onBitmapExchange(selfChildIndex, dstChildIndex);
                }

            } else if (touchMode == 3) {
                activity.onDragStart();
            }
            int cc = getChildCount();
            for (int i = 0; i < cc; i++) {
                View v = getChildAt(i);
                if (v instanceof MagazineCoverView || v instanceof BorderView) {
                    continue;
                }
                ((MagazineChildRectfView) v).setIsTouch(false);
            }
            // vx and vy are passed as a position, so the point relative to the cell's corner
            // reaches moveBy; a null selection is ignored. The selection and mode are then reset
            // for the next gesture.
            moveChild(selectedChild, vx, vy);
            selectedChild = null;
            touchMode = modeNone;
        }
    }

    public void setOnBitmapExchangeListener(CollageRelativeLayout.OnBitmapExchangeListener listener) {
        this.bitmapExchangeListener = listener;
    }

    @Override
    public void onLongPress(float x, float y) {
        if (touchMode != modeDrag) {
            startChildDrag(x, y);
        }
    }

    public RectF getContentRectOfScreen() {
        // Centers the union of the cells inside the view rectangle. For example, a view rectangle
        // with left 0 and width 1080, and a union 900 wide, give left 90 and right 990.
        float left = this.viewRect.left + (this.viewRect.width() - this.allChildRect.width()) / 2;
        float right = left + this.allChildRect.width();
        float top = this.viewRect.top + (this.viewRect.height() - this.allChildRect.height()) / 2;
        float bottom = top + this.allChildRect.height();
        return new RectF(left, top, right, bottom);
    }

    public boolean hasDynamicElement() {
        // Without a container there is no dynamic element, so renderCollage uses static sizing.
        return dynamicContainer != null ? dynamicContainer.isDynamic() : false;
    }

    public int getGifDuration() {
        // Extends a short element duration to the smallest whole multiple that reaches 3000. For
        // example, 700 gives 3000/700 = 4, plus 1 for the remainder, so 5 × 700 = 3500; 1000 gives
        // exactly 3000. Durations of zero or less, or 3000 and above, are returned unchanged, and
        // the result is 0 without a container.
        int total = 0;
        if (dynamicContainer != null) {
            int elementDuration = dynamicContainer.getDuration();
            if (elementDuration > 0 && elementDuration < 3000) {
                int times = (3000 / elementDuration);
                times = times + (3000 % elementDuration == 0 ? 0 : 1);
                total = times * elementDuration;
            } else {
                total = elementDuration;
            }
        }
        return total;
    }

    public float getGifBgFrame() {
        // Returns the container's current frame value, or 0 when no container is set.
        if (dynamicContainer != null) {
            return dynamicContainer.getFrame();
        }
        return 0;
    }

    //动态贴纸
    public void setDynamicElementContainer(ContainerView container) {
        // When this container reports isDynamic, renderCollage switches to dynamic sizing; the
        // container also drives the duration and frame getters.
        this.dynamicContainer = container;
    }


    public String getCurrentMagazineBeanPkgName() {
        // Returns the bean's name with a "template_" prefix, or an empty string when no bean is
        // set.
        if (magazineBean != null) {
            return "template_" + magazineBean.getName();
        }
        return "";
    }

    @Override
    public void setVisibility(int visibility) {
        // Only delegates to the superclass, adding no behaviour of its own.
        super.setVisibility(visibility);
    }

}
