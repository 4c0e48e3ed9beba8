/*
 * Shows a rounded strip filled with a linear colour gradient and lets the user pick a colour by
 * touching along it. Layout derives the padded bounds, rebuilds the gradient for the current
 * orientation and replaces the backing bitmap. onDraw paints the gradient into that bitmap only
 * while needsRedraw is set, then draws the bitmap into the bounds. Touches move the selection
 * along the gradient axis, and each pick reads the bitmap pixel under it and reports that pixel to
 * the listener through start, change and end callbacks. Selection, colour stops and the bitmap are
 * carried across instance-state saves in SavedState.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;

public class ColorPickerView extends View {

    private final Rect bounds = new Rect();
    private final Paint gradientPaint;
    private final Paint auxPaint;

    private Orientation orientation;
    /**
     * Set whenever the gradient or bitmap may be stale; drawGradient clears it, so the bitmap is
     * repainted once per change rather than on every frame.
     */
    private boolean needsRedraw = true;
    /**
     * Selection point in view coordinates; Integer.MAX_VALUE marks it unset, and onLayout then
     * centres it.
     */
    private int selectX;
    private int selectY;
    private int[] colors = null;

    /**
     * Padded content edges, refreshed on every layout; bounds holds the same edges as a Rect.
     */
    private int boundsTop;
    private int boundsLeft;
    private int boundsBottom;
    private int boundsRight;


    /**
     * 1x1 placeholders give onDraw a bitmap to draw before the first layout with a real size.
     */
    private Bitmap gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private Bitmap tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private LinearGradient gradient;

    private OnColorPickerChangeListener listener;
    private int pickedColor;


    /**
     * This constructor leaves orientation null, and every orientation check compares against
     * HORIZONTAL, so the view acts as vertical until setOrientation is called.
     */
    public ColorPickerView(Context context) {
        super(context);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);
        selectY = Integer.MAX_VALUE;
        selectX = Integer.MAX_VALUE;
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);
        selectY = Integer.MAX_VALUE;
        selectX = Integer.MAX_VALUE;
        orientation = Orientation.HORIZONTAL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.boundsTop = this.getPaddingTop();
        this.boundsLeft = this.getPaddingLeft();
        this.boundsBottom = this.getMeasuredHeight() - this.getPaddingBottom();
        this.boundsRight = this.getMeasuredWidth() - this.getPaddingRight();
        // Centres the selection when it is unset; equal coordinates also count as unset, so a
        // restored pick at (40, 40) moves to the centre.
        if (selectX == selectY || selectY == Integer.MAX_VALUE) {
            selectX = getWidth() / 2;
            selectY = getHeight() / 2;
        }

        // Bounds must be updated before setColors, because the gradient's end point comes from
        // bounds.width() or bounds.height().
        updateBounds();
        // Rebuilding on each layout keeps the gradient's length matched to the current size; the
        // default palette is used until setColors supplies one.
        if (colors == null) {
            setColors(getDefaultColors());
        } else {
            setColors(colors);
        }
        // This runs on every layout. The old bitmap is kept when the padded width or height is
        // zero or less, because Bitmap.createBitmap throws then.
        recreateBitmap();
    }

    private void recreateBitmap() {
        final int h = this.bounds.height();
        final int w = this.bounds.width();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Both old bitmaps are recycled; tempBitmap stays null from the first real layout on.
        if (this.gradientBitmap != null && !this.gradientBitmap.isRecycled()) {
            this.gradientBitmap.recycle();
            this.gradientBitmap = null;
        }

        if (this.tempBitmap != null && !this.tempBitmap.isRecycled()) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }

        // The new bitmap is blank; setColors in onLayout already set needsRedraw, so the next
        // onDraw paints it.
        this.gradientBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    private void updateBounds() {
        final int left = this.boundsLeft;
        final int right = this.boundsRight;
        final int top = this.boundsTop;
        final int bottom = this.boundsBottom;
        this.bounds.set(left, top, right, bottom);
    }

    /**
     * The gradient starts at 0 because it is painted into the bitmap, whose origin maps to the
     * bounds' top-left corner. Null positions spread the stops evenly, and CLAMP extends the end
     * colours. Before layout, bounds is empty, so the gradient has zero length until onLayout
     * rebuilds it.
     */
    public void setColors(int... colors) {
        this.gradient = null;
        this.colors = colors;
        if (this.orientation == Orientation.HORIZONTAL) {
            this.gradient = new LinearGradient(0, 0, this.bounds.width(), 0, colors, null, Shader.TileMode.CLAMP);
        } else {
            this.gradient = new LinearGradient(0, 0, 0, this.bounds.height(), colors, null, Shader.TileMode.CLAMP);
        }

        this.needsRedraw = true;
        invalidate();
    }

    /**
     * Returns a new nine-entry array from Color.WHITE to Color.BLACK on each call, so a caller can
     * change it without affecting later calls.
     */
    public int[] getDefaultColors() {
        return new int[]{Color.WHITE, Color.RED, 0xFFFF9700, 0xFFFFF000, 0xFFA0FF00, 0xFF05FAFF, 0xFF5820FF, 0xFF9600FF, Color.BLACK};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsRedraw) {
            drawGradient();
        }
        // A null source rectangle draws the whole bitmap into bounds; after layout both are the
        // same size, while the 1x1 placeholder is stretched.
        canvas.drawBitmap(this.gradientBitmap, null, this.bounds, this.gradientPaint);
    }

    private void drawGradient() {
        // Black rounded rectangle first, then the gradient in the same shape; black shows only
        // where the gradient is transparent.
        Canvas canvas = new Canvas(this.gradientBitmap);
        RectF rect = new RectF(0, 0, this.gradientBitmap.getWidth(), this.gradientBitmap.getHeight());
        float corner = DensityUtil.dpToPx(2);
        gradientPaint.setColor(Color.BLACK);
        canvas.drawRoundRect(rect, corner, corner, gradientPaint);

        gradientPaint.setShader(this.gradient);
        canvas.drawRoundRect(rect, corner, corner, gradientPaint);
        // Clearing the shader matters because onDraw reuses gradientPaint for drawBitmap.
        gradientPaint.setShader(null);

        this.needsRedraw = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the strip along its axis are ignored but still consumed, since this
        // always returns true.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final boolean inside = isInside(x, y);

        if (inside) {
            // The cross-axis coordinate is pinned to the centre line, so only the position along
            // the gradient matters.
            if (this.orientation == Orientation.HORIZONTAL) {
                this.selectX = x;
                this.selectY = getHeight() / 2;
            } else {
                this.selectX = getWidth() / 2;
                this.selectY = y;
            }

            // DOWN reports start and then a change with false; UP reports a change with true and
            // then end; any other action, such as MOVE, reports a change with false. Without a
            // listener no colour is read.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (this.listener != null) {
                    this.listener.onColorPickStart(this);
                    this.pickColor();
                    this.listener.onColorChanged(this, this.pickedColor, false);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (this.listener != null) {
                    this.pickColor();
                    this.listener.onColorChanged(this, this.pickedColor, true);
                    this.listener.onColorPickEnd(this, this.pickedColor);
                }
            } else {
                if (this.listener != null) {
                    this.pickColor();
                    this.listener.onColorChanged(this, this.pickedColor, false);
                }
            }

            invalidate();
        }

        return true;
    }

    /**
     * Reads the colour at the current selection from the bitmap each time, also updating
     * pickedColor.
     */
    public int getColor() {
        return this.pickColor();
    }

    private boolean isInside(int x, int y) {
        // Edges are exclusive: with boundsLeft 10 and boundsRight 110, x from 11 to 109 counts as
        // inside.
        return this.orientation == Orientation.HORIZONTAL ? x > this.boundsLeft && x < this.boundsRight : y > this.boundsTop && y < this.boundsBottom;
    }

    // Reads the gradient bitmap's pixel under the selection, clamped to the bitmap.
    private int pickColor() {
        int x, y;
        // The cross axis uses the middle of the bounds; along the axis the selection shifts into
        // bitmap coordinates, e.g. selectX 60 with bounds.left 10 reads column 50, and anything
        // before the start reads index 1.
        if (this.orientation == Orientation.HORIZONTAL) {
            x = 1;
            y = (this.bounds.bottom - this.bounds.top) / 2;
            if (this.selectX < this.bounds.left) {
                x = 1;
            } else if (this.selectX > this.bounds.right) {
                x = this.gradientBitmap.getWidth() - 1;
            } else {
                x = this.selectX - this.bounds.left;
            }
        } else {
            x = (this.bounds.right - this.bounds.left) / 2;
            if (this.selectY < this.bounds.top) {
                y = 1;
            } else if (this.selectY > this.bounds.bottom) {
                y = this.gradientBitmap.getHeight() - 1;
            } else {
                y = this.selectY - this.bounds.top;
            }
        }

        // normalizeColor rebuilds the same ARGB int from its four channels, so the picked value
        // equals the pixel.
        pickedColor = normalizeColor(gradientBitmap.getPixel(x, y));
        return pickedColor;
    }

    private int normalizeColor(int color) {
        return Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores the selection, the colour stops and the bitmap itself, so the pixel data is
        // written into the parcel.
        Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);
        state.pickX = selectX;
        state.pickY = selectY;
        state.bitmap = gradientBitmap;
        state.colors = colors;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not produced by this class go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            final SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            this.selectX = savedState.pickX;
            this.selectY = savedState.pickY;
            this.colors = savedState.colors;
            // The restored bitmap is repainted from the current gradient on the next draw; a later
            // layout rebuilds gradient and bitmap from the restored colours.
            this.gradientBitmap = savedState.bitmap;
            this.needsRedraw = true;
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        this.needsRedraw = true;
        // requestLayout is needed because the gradient's direction is only rebuilt in onLayout
        // through setColors.
        this.requestLayout();
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Rebuilds state through the private Parcel constructor, which must read fields in the
         * order writeToParcel writes them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        Bitmap bitmap;
        int pickX;
        int pickY;
        int[] colors;
        Bitmap extraBitmap = null;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.pickX = in.readInt();
            this.pickY = in.readInt();
            this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            this.colors = in.createIntArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.pickX);
            out.writeInt(this.pickY);
            out.writeParcelable(this.bitmap, flags);
            out.writeIntArray(this.colors);
            if (this.extraBitmap != null) {
                out.writeParcelable(this.extraBitmap, flags);
            }
        }
    }

    /**
     * onColorPickStart and onColorPickEnd come from the DOWN and UP events of a touch;
     * onColorChanged fires for each touch event inside the strip, with its last argument true only
     * on UP.
     */
    public interface OnColorPickerChangeListener {

        void onColorPickStart(ColorPickerView picker);

        void onColorPickEnd(ColorPickerView picker, int color);

        void onColorChanged(ColorPickerView picker, int color, boolean fromUser);
    }

    /**
     * Chooses the gradient axis; touch handling and pixel reads follow the same axis.
     */
    public enum Orientation {

        HORIZONTAL,
        VERTICAL;
    }
}
