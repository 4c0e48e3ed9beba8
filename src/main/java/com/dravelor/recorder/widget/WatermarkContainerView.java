/*
 * Keeps an ordered list of Sticker layers, drawn bottom first, and one selected layer in current,
 * whose selected flag select keeps in step. onDraw paints each layer's bitmap clipped to the bound
 * rectangle, turned about the centre of its bounds, then draws the selection frame and handles
 * unclipped on top. On a down, onTouchEvent maps the finger into the selected layer's unturned
 * frame to test the two corner handles, otherwise hit-tests the layers top first. The down picks a
 * mode that later moves use to translate or turn, and the up reports a release or a tap-to-edit to
 * the listener. New layers are placed using the valid rectangle at the time they are added.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.image.model.ImageWatermarkBean;
import com.dravelor.recorder.image.model.TextSticker;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.video.container.module.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The editing area of the personal watermark: shows its text and photo layers inside a bound
 * rectangle (the preview picture) and lets the user pick, move, turn and scale them, or delete one
 * with the cross at its top-left corner. The handle at the bottom-right corner turns and scales.
 */
public class WatermarkContainerView extends View {

    public interface ContainerListener {
        /** A layer became the selected one; continueDrag asks for its text to be edited. */
        void onBeanSelectionChanged(Sticker selectedBean, boolean continueDrag);

        /**
         * Sent on a down that hits no layer and no handle, after the selection has been cleared.
         */
        void onEmptyAreaTouched();

        /**
         * Sent on a down on a layer or on the turn handle, always just before onDragStarted.
         */
        void onBeanTouched(Sticker sticker);

        void onDragStarted();

        /**
         * Sent on up or cancel only when the down started a drag or a turn and a layer is still
         * selected.
         */
        void onDragEnded();

        /** The finger left a layer it had moved, turned or scaled. */
        void onBeanReleased(Sticker sticker);

        /** A layer at the given position was moved. */
        void onBeanMoved(int position, Sticker sticker);
    }

    /**
     * Chosen on down: MODE_NONE makes moves do nothing, MODE_DRAG translates the selected layer,
     * MODE_ROTATE turns and scales it through the bottom-right handle.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE = 2;

    /**
     * Drawing order, last on top; findBeanAt walks it from the end so the top layer wins a touch.
     */
    private List<Sticker> beans = new ArrayList<>();
    private Sticker current;
    private RectF boundRect;
    private ContainerListener listener;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the drawn handles; nearCorner accepts touches up to 1.5 times this, so 15dp around
     * each corner.
     */
    private final float handleRadius = DensityUtil.dpToPx(10.0F);
    /**
     * A move must pass this distance on either axis from the down point before anything moves, so
     * a tap stays a tap.
     */
    private final float touchSlop = DensityUtil.dpToPx(3.0F);

    private int mode = MODE_NONE;
    /**
     * Previous touch point; each move applies only the difference from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Where the gesture began, used only for the slop test.
     */
    private float downX;
    private float downY;
    /**
     * Set once the slop is passed; on up it decides between reporting a release and treating the
     * gesture as a tap.
     */
    private boolean moved;
    /**
     * Whether the touched layer was already selected at down; a tap on such a layer asks for text
     * editing.
     */
    private boolean wasSelected;

    public WatermarkContainerView(Context context) {
        this(context, null);
    }

    public WatermarkContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(1.0F));
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(DensityUtil.dpToPx(1.5F));
    }

    public void setContainerListener(ContainerListener listener) {
        this.listener = listener;
    }

    /** The area (in this view's coordinates) the layers are placed in. */
    public void setBoundRect(RectF rect) {
        // Stores a copy, so later changes to the caller's rectangle do not move the area.
        this.boundRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    public RectF getValidRect() {
        if (boundRect != null) {
            return new RectF(boundRect);
        }
        // Without a bound rectangle the whole view is used, which is 0 by 0 before layout.
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Shows the given list (the container keeps using that list); its last layer becomes the
     * selected one.
     */
    public void setBeans(List<Sticker> beans) {
        // Every selected flag is cleared first, so only the top layer ends up selected.
        this.beans = beans == null ? new ArrayList<Sticker>() : beans;
        for (Sticker sticker : this.beans) {
            sticker.setSelected(false);
        }
        current = this.beans.isEmpty() ? null : this.beans.get(this.beans.size() - 1);
        if (current != null) {
            current.setSelected(true);
        }
        invalidate();
    }

    /** A snapshot of the layers, bottom first. */
    public List<Sticker> getBeans() {
        return new ArrayList<>(beans);
    }

    /** Drops every layer; a list handed to setBeans is left as it is. */
    public void clearBeans() {
        // The old list and the selected flag of the old current layer are left untouched.
        beans = new ArrayList<>();
        current = null;
        invalidate();
    }

    public Sticker getCurrentBean() {
        return current;
    }

    /**
     * Adds a text layer with the default text in the middle of the area.
     *
     * @param select makes it the selected layer
     * @param edit   asks the listener to edit its text right away
     */
    public void addText(boolean select, boolean edit) {
        RectF area = getValidRect();
        TextSticker sticker = new TextSticker(getContext().getString(R.string.default_string),
                area.centerX(), area.centerY(), Color.WHITE, area);
        // Each new text layer gets a fresh random UUID through setText.
        sticker.setText(UUID.randomUUID().toString());
        beans.add(sticker);
        if (select) {
            select(sticker);
        }
        invalidate();
        // With select false and edit true the listener is still told, although the layer was not
        // selected here.
        if (listener != null && (select || edit)) {
            listener.onBeanSelectionChanged(sticker, edit);
        }
    }

    /** Adds a photo layer (in the top-right corner of the area) and selects it. */
    public void addImage(Bitmap bitmap, String path) {
        // A null bitmap adds nothing and sends no callback.
        if (bitmap == null) {
            return;
        }
        ImageWatermarkBean bean = new ImageWatermarkBean(bitmap, path, getValidRect());
        beans.add(bean);
        select(bean);
        invalidate();
        if (listener != null) {
            listener.onBeanSelectionChanged(bean, false);
        }
    }

    /** Gives the selected text layer a font. */
    public void applyFont(Typeface typeface, String fontName) {
        // Does nothing when no layer is selected or the selected one is a photo; setTypeface and
        // setFont both receive the same typeface.
        if (current instanceof TextSticker) {
            ((TextSticker) current).setTypeface(typeface);
            ((TextSticker) current).setFont(typeface, fontName);
            invalidate();
        }
    }

    /**
     * Colours a text layer, keeping its opacity.
     *
     * @param color    the text colour
     * @param style    the text layer style (0: plain text)
     * @param position the layer's position, or -1 for the selected layer
     * @param bgColor  the background colour behind the text (0: none)
     */
    public void updateSelectedColor(int color, int style, int position, int bgColor) {
        // A position outside 0 to size-1, such as -1, falls back to the selected layer; a target
        // that is not text is left unchanged.
        Sticker target = position >= 0 && position < beans.size() ? beans.get(position) : current;
        if (target instanceof TextSticker) {
            TextSticker text = (TextSticker) target;
            // getAlpha is a percent turned into a byte that replaces the colour's top byte: 50
            // gives (int)(0.5 * 255) = 127, so 0xFF336699 becomes 0x7F336699.
            int alpha = (int) (text.getAlpha() / 100.0f * 255.0f);
            text.setStyle(style);
            text.setColors((alpha << 24) | (color & 0xFFFFFF), bgColor);
            invalidate();
        }
    }

    /** Opacity in percent of the selected text layer. */
    public void setTextOpacity(int value) {
        if (current instanceof TextSticker) {
            ((TextSticker) current).setAlpha(value);
            invalidate();
        }
    }

    /** Opacity in percent of the selected photo layer. */
    public void setImageOpacity(int value) {
        if (current instanceof ImageWatermarkBean) {
            ((ImageWatermarkBean) current).setOpacity(value);
            invalidate();
        }
    }

    /** New text for the selected text layer. */
    public void updateText(String content) {
        if (current instanceof TextSticker) {
            ((TextSticker) current).setContent(content);
            invalidate();
        }
    }

    private void select(Sticker sticker) {
        // The old flag is cleared only when the layer differs, so reselecting the same layer keeps
        // it set; null leaves nothing selected.
        if (current != null && current != sticker) {
            current.setSelected(false);
        }
        current = sticker;
        if (sticker != null) {
            sticker.setSelected(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the layers are clipped to the area; the frame and handles drawn after the restore
        // can reach outside it.
        if (boundRect != null) {
            canvas.save();
            canvas.clipRect(boundRect);
        }
        for (Sticker sticker : beans) {
            Bitmap bitmap = sticker.getBitmap();
            RectF r = sticker.getExtraBounds2();
            // Layers without a usable bitmap or bounds are skipped instead of drawn.
            if (bitmap == null || bitmap.isRecycled() || r == null) {
                continue;
            }
            canvas.save();
            // canvas.rotate takes degrees; the pivot is the centre of the layer's bounds.
            canvas.rotate(sticker.getRotation(), r.centerX(), r.centerY());
            canvas.drawBitmap(bitmap, null, r, bitmapPaint);
            canvas.restore();
        }
        if (boundRect != null) {
            canvas.restore();
        }
        // Drawn under the same rotation so frame and handles turn with the layer, which is why the
        // touch code maps points with toLocal.
        if (current != null && current.getExtraBounds2() != null) {
            RectF r = current.getExtraBounds2();
            canvas.save();
            canvas.rotate(current.getRotation(), r.centerX(), r.centerY());
            canvas.drawRect(r, borderPaint);
            // delete: a cross in a circle at the top-left corner
            handlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(r.left, r.top, handleRadius, handlePaint);
            float d = handleRadius / 2f;
            canvas.drawLine(r.left - d, r.top - d, r.left + d, r.top + d, handlePaint);
            canvas.drawLine(r.left - d, r.top + d, r.left + d, r.top - d, handlePaint);
            // turn and scale: a filled circle at the bottom-right corner
            handlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(r.right, r.bottom, handleRadius, handlePaint);
            canvas.restore();
        }
    }

    /** The touch point in the layer's own (unturned) coordinates. */
    private float[] toLocal(Sticker sticker, float x, float y) {
        float[] pt = {x, y};
        // mapPoints writes the result back into the same array.
        sticker.getRotateMatrix().mapPoints(pt);
        return pt;
    }

    private boolean nearCorner(float[] pt, float cx, float cy) {
        float dx = pt[0] - cx;
        float dy = pt[1] - cy;
        // Compares squared distances to avoid a square root; 2.25 is 1.5 squared, giving a touch
        // circle of 1.5 handle radii.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    private Sticker findBeanAt(float x, float y) {
        for (int i = beans.size() - 1; i >= 0; i--) {
            Sticker sticker = beans.get(i);
            RectF r = sticker.getExtraBounds2();
            if (r == null) {
                continue;
            }
            float[] pt = toLocal(sticker, x, y);
            if (r.contains(pt[0], pt[1])) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = MODE_NONE;
                // The selected layer's handles are tested before any hit test, so they win even
                // where another layer lies on top or where a handle sticks out of the layer's
                // frame.
                if (current != null && current.getExtraBounds2() != null) {
                    RectF r = current.getExtraBounds2();
                    float[] pt = toLocal(current, x, y);
                    if (nearCorner(pt, r.left, r.top)) {
                        // Deleting sends no listener callback and leaves mode NONE, so the rest of
                        // this gesture does nothing; the removal also changes a list handed to
                        // setBeans.
                        beans.remove(current);
                        current = null;
                        invalidate();
                        return true;
                    }
                    if (nearCorner(pt, r.right, r.bottom)) {
                        mode = MODE_ROTATE;
                        // Counted as already selected, yet with mode ROTATE an unmoved up never
                        // asks for editing.
                        wasSelected = true;
                        if (listener != null) {
                            listener.onBeanTouched(current);
                            listener.onDragStarted();
                        }
                        return true;
                    }
                }
                Sticker hit = findBeanAt(x, y);
                if (hit == null) {
                    select(null);
                    invalidate();
                    if (listener != null) {
                        listener.onEmptyAreaTouched();
                    }
                    return true;
                }
                // Read before select replaces current.
                wasSelected = hit == current;
                select(hit);
                mode = MODE_DRAG;
                invalidate();
                if (listener != null) {
                    listener.onBeanTouched(hit);
                    // onBeanSelectionChanged is sent only when the selection really changed.
                    if (!wasSelected) {
                        listener.onBeanSelectionChanged(hit, false);
                    }
                    listener.onDragStarted();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // After a delete or a touch on empty space, moves are ignored until the next down.
                if (current == null || mode == MODE_NONE) {
                    return true;
                }
                // Once past the slop, moved stays true and small steps move too; the first
                // accepted move applies the whole distance since the down, because lastX still
                // holds that point.
                if (!moved && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == MODE_ROTATE) {
                    current.rotateAroundPoints(lastX, lastY, x, y);
                } else {
                    current.translateBy(x - lastX, y - lastY);
                    if (listener != null) {
                        // indexOf searches the list and gives -1 if the layer is not in it.
                        listener.onBeanMoved(beans.indexOf(current), current);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Nothing is reported when the down hit empty space or deleted a layer.
                if (current != null && mode != MODE_NONE && listener != null) {
                    listener.onDragEnded();
                    if (moved) {
                        listener.onBeanReleased(current);
                    } else if (wasSelected && mode == MODE_DRAG) {
                        // a tap on the layer that was already selected: edit it
                        listener.onBeanSelectionChanged(current, true);
                    }
                }
                mode = MODE_NONE;
                return true;
            }
            default:
                // Other actions, such as further fingers, are consumed and ignored; getX and getY
                // read only the first pointer.
                return true;
        }
    }
}
