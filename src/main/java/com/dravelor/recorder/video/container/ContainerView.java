/*
 * Keeps an ordered list of layers, each wrapping a subtitle or an emoji with a rect in view
 * coordinates, a rotation in degrees about the rect centre and a time range. onDraw paints the
 * layers visible at currentPosition plus the selected one, then the selection marks. onTouchEvent
 * turns gestures into select, move, scale-rotate, delete and edit requests and reports each to
 * ContainerListener. The view shares three pieces of state across these paths: layers, selected
 * and currentPosition; selected is either null or an element of layers, and every removal path
 * clears it. ACTION_DOWN must set touchMode and the touch points before MOVE and UP read them.
 */
package com.dravelor.recorder.video.container;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay above a video that shows time-ranged stickers: text subtitles (TimedTextSticker, whose
 * id is getDuration()) and emoji images (EmojiBean). A sticker shows while the current video
 * position (ms) is inside its start..end range; a range with end not above start always shows.
 * <p>
 * When touchable, a tap selects a sticker (a second tap on the selected one asks for its editor),
 * dragging moves it, the bottom-right handle scales and rotates it, the top-left handle deletes
 * it and, with setHaveSetting(true), the top-right handle asks for its editor. A tap on empty
 * space clears the selection.
 * <p>
 * renderFrame draws the stickers of a time into a bitmap (without selection marks) for export.
 */
public class ContainerView extends View {
    /**
     * Drawing order and hit order: later entries paint over earlier ones, and hitTest searches
     * from the end, so the sticker added last wins a tap on overlapping stickers.
     */
    private final List<Layer> layers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Size of each handle in px, also used as touch tolerance: near() accepts a point within
     * radius times the square root of 2, and a gesture counts as a drag only past half the radius.
     */
    private final float handleRadius = DensityUtil.dpToPx(12);
    private Drawable rotateIcon;
    private Drawable settingIcon;
    private Drawable closeIcon;
    private ContainerListener listener;
    private boolean touchable = true;
    private boolean haveSetting = true;
    /**
     * Time in ms that onDraw and hitTest use to decide visibility; only setCurrentVideoPosition
     * changes it.
     */
    private long currentPosition;
    /**
     * Null or an element of layers; addSticker, removeSticker, removeAll and deleteSelected clear
     * it when its layer leaves the list.
     */
    private Layer selected;
    /**
     * One of the TOUCH_ constants; ACTION_DOWN sets it and UP or CANCEL resets it to TOUCH_NONE,
     * and it decides what ACTION_MOVE does.
     */
    private int touchMode;
    /**
     * lastX and lastY hold the previous touch point for per-event deltas; downX and downY hold the
     * start point for the drag threshold.
     */
    private float lastX, lastY, downX, downY;
    private boolean moved;
    /**
     * Whether the layer hit on ACTION_DOWN was already selected; ACTION_UP passes it on as
     * openEditor.
     */
    private boolean wasSelected;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_ROTATE = 2;

    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(1));
        // A failed lookup leaves that icon and every icon after it null, and drawHandle draws each
        // null icon as a circle.
        try {
            rotateIcon = getResources().getDrawable(R.drawable.rotate);
            settingIcon = getResources().getDrawable(R.drawable.sticker_setting);
            closeIcon = getResources().getDrawable(R.drawable.close_emoji);
        } catch (Resources.NotFoundException e) {
            // Handles are then drawn as circles.
        }
    }

    public void setContainerListener(ContainerListener listener) {
        this.listener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Whether the selected sticker shows the settings (edit) handle.
     */
    public void setHaveSetting(boolean haveSetting) {
        this.haveSetting = haveSetting;
        invalidate();
    }

    /**
     * The view's bounds, in its own coordinates.
     */
    public RectF getRect() {
        // The same RectF instance is reused, so a caller holding the result sees it change on the
        // next call.
        rect.set(0, 0, getWidth(), getHeight());
        return rect;
    }

    /**
     * Takes the view's current size as the bounds again and redraws.
     */
    public void resetBounds() {
        // Only refreshes the shared rect; the returned value is not needed here.
        getRect();
        invalidate();
    }

    // ---- content ----

    /**
     * Adds a subtitle, or replaces the one with the same id. selectable makes it the selection.
     */
    public void addSticker(TimedTextSticker sticker, boolean selectable) {
        if (sticker == null) {
            return;
        }
        if (sticker.getExtraBounds2().isEmpty()) {
            // A new subtitle comes with an empty rect; it starts at the centre of the view.
            sticker.centerAt(getWidth() / 2f, getHeight() / 2f);
            sticker.updateBitmap(true);
        }
        // Subtitles are keyed by getDuration(); replacing in place keeps the old position in
        // layers, so the drawing order stays the same.
        Layer old = findText(sticker.getDuration());
        TextLayer layer = new TextLayer(sticker);
        if (old != null) {
            layers.set(layers.indexOf(old), layer);
            // The old layer no longer belongs to layers, so the selection must not point at it;
            // the new layer may be selected again below.
            if (selected == old) {
                selected = null;
            }
        } else {
            layers.add(layer);
        }
        if (selectable && touchable) {
            select(layer);
        } else {
            // The sticker's own selected flag is cleared here, even when the replaced sticker had
            // been selected.
            sticker.setSelected(false);
        }
        invalidate();
    }

    /**
     * Adds an emoji, centred at a third of the smaller side of the view, over the bean's time
     * range.
     */
    public void addEmojiBean(EmojiBean bean) {
        Bitmap bitmap = loadEmoji(bean);
        if (bitmap == null) {
            return;
        }
        // Example: a 1080x1920 view gives side 360, so a 200x100 bitmap becomes a 360x180 rect
        // centred at (540, 960). Before layout the size is 0, so side falls back to 100dp and the
        // rect starts at (0, 0).
        float side = Math.min(getWidth(), getHeight()) / 3f;
        if (side <= 0) {
            side = DensityUtil.dpToPx(100);
        }
        float w = side;
        // Height follows the bitmap's aspect ratio; Math.max guards against a zero bitmap width.
        float h = side * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
        float cx = getWidth() > 0 ? getWidth() / 2f : w / 2;
        float cy = getHeight() > 0 ? getHeight() / 2f : h / 2;
        EmojiLayer layer = new EmojiLayer(bean, bitmap, new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
        layers.add(layer);
        // The new emoji is always selected, whether or not the view is touchable.
        select(layer);
        invalidate();
    }

    public void addEmoji(EmojiBean bean) {
        addEmojiBean(bean);
    }

    private Bitmap loadEmoji(EmojiBean bean) {
        if (bean == null) {
            return null;
        }
        String name = bean.getResourceName();
        // Kind 1 with a non-empty name is treated as a file path and decoded directly; any other
        // bean needs a resource id.
        if (bean.matchesKind(1) && !TextUtils.isEmpty(name)) {
            return BitmapFactory.decodeFile(name);
        }
        if (bean.getResourceId() == 0) {
            return null;
        }
        String pkg = bean.getResourcePackage();
        Resources res = getResources();
        // Resources of another installed package come from the PackageManager; if that package is
        // missing, no emoji is added. BitmapFactory returns null for undecodable data, and
        // addEmojiBean then adds nothing.
        if (!TextUtils.isEmpty(pkg) && !pkg.equals(getContext().getPackageName())) {
            try {
                res = getContext().getPackageManager().getResourcesForApplication(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return BitmapFactory.decodeResource(res, bean.getResourceId());
    }

    /**
     * Removes the subtitle with the given id.
     */
    public void removeSticker(long id) {
        Layer layer = findText(id);
        if (layer != null) {
            layers.remove(layer);
            if (selected == layer) {
                selected = null;
            }
            invalidate();
        }
    }

    /**
     * Sets the time range (ms) of the subtitle with the given id.
     */
    public void setStickerRange(long id, int start, int end) {
        Layer layer = findText(id);
        if (layer != null) {
            ((TextLayer) layer).sticker.setTimes(start, end);
            invalidate();
        }
    }

    public void removeAll() {
        layers.clear();
        selected = null;
        invalidate();
    }

    /**
     * The subtitles in the order they were added.
     */
    public List<TimedTextSticker> getSubtitleBeans() {
        List<TimedTextSticker> result = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer instanceof TextLayer) {
                result.add(((TextLayer) layer).sticker);
            }
        }
        return result;
    }

    private Layer findText(long id) {
        for (Layer layer : layers) {
            // The first subtitle with a matching getDuration() wins; addSticker replaces on the
            // same id, so it keeps one layer per id.
            if (layer instanceof TextLayer && ((TextLayer) layer).sticker.getDuration() == id) {
                return layer;
            }
        }
        return null;
    }

    // ---- time ----

    public void setCurrentVideoPosition(long positionMs) {
        currentPosition = positionMs;
        // onDraw draws the selected layer even outside its range, so the selection is dropped here
        // once the new time leaves the range, and the handles go with it.
        if (selected != null && !selected.isVisibleAt(positionMs)) {
            clearSelection();
        }
        invalidate();
    }

    public void setCurrentVideoPosition(int positionMs) {
        setCurrentVideoPosition((long) positionMs);
    }

    /**
     * Moves to the time while paused; the same as setCurrentVideoPosition.
     */
    public void updatePosition(long positionMs) {
        setCurrentVideoPosition(positionMs);
    }

    // ---- selection ----

    public void clearSelection() {
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
        invalidate();
    }

    /**
     * Drops the selection; used while the video plays.
     */
    public void clear() {
        clearSelection();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Selects the subtitle with the given id, if there is one.
     */
    public void selectSticker(long id) {
        Layer layer = findText(id);
        if (layer != null) {
            select(layer);
            invalidate();
        }
    }

    private void select(Layer layer) {
        // The previous selection is only deselected when it differs, so selecting the same layer
        // again keeps its flag true.
        if (selected != null && selected != layer) {
            selected.setSelected(false);
        }
        selected = layer;
        layer.setSelected(true);
    }

    // ---- dynamic content (emoji) ----

    /**
     * True when emoji stickers are present.
     */
    public boolean isDynamic() {
        for (Layer layer : layers) {
            if (layer instanceof EmojiLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * The longest emoji time range in ms (0 without emoji or ranges).
     */
    public int getDuration() {
        int duration = 0;
        for (Layer layer : layers) {
            if (layer instanceof EmojiLayer) {
                EmojiBean bean = ((EmojiLayer) layer).bean;
                // Example: an emoji from 1000 to 5000 counts 4000. A range whose end is below its
                // start gives a negative length and leaves the maximum unchanged.
                duration = Math.max(duration, bean.getEndTime() - bean.getStartTime());
            }
        }
        return duration;
    }

    /**
     * Frames per second of the dynamic content: sticker frames are 40 ms apart.
     */
    public float getFrame() {
        // 1000 / 40 gives 25 frames per second.
        return isDynamic() ? 1000f / 40 : 0f;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Layer layer : layers) {
            // The selected layer is drawn even outside its time range, so it stays visible while
            // it is being edited.
            if (layer.isVisibleAt(currentPosition) || layer == selected) {
                layer.draw(canvas, bitmapPaint);
            }
        }
        // Selection marks appear only in touchable mode, matching onTouchEvent, which ignores
        // touches otherwise.
        if (selected != null && touchable) {
            drawSelection(canvas, selected);
        }
    }

    private void drawSelection(Canvas canvas, Layer layer) {
        RectF r = layer.getRect();
        canvas.save();
        // The canvas rotates about the rect centre so the border and handles follow the sticker:
        // close at top-left, rotate at bottom-right and settings at top-right, the same corners
        // that onTouchEvent tests.
        canvas.rotate(layer.getRotation(), r.centerX(), r.centerY());
        canvas.drawRect(r, borderPaint);
        drawHandle(canvas, closeIcon, r.left, r.top);
        drawHandle(canvas, rotateIcon, r.right, r.bottom);
        if (haveSetting) {
            drawHandle(canvas, settingIcon, r.right, r.top);
        }
        canvas.restore();
    }

    private void drawHandle(Canvas canvas, Drawable icon, float x, float y) {
        int r = (int) handleRadius;
        if (icon != null) {
            icon.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
            icon.draw(canvas);
        } else {
            canvas.drawCircle(x, y, r, borderPaint);
        }
    }

    /**
     * Draws the stickers showing at timeMs into the bitmap (cleared first), with coordinates
     * multiplied by scale. Returns the bitmap.
     */
    public Bitmap renderFrame(Bitmap bitmap, float scale, int timeMs) {
        if (bitmap == null) {
            return null;
        }
        // eraseColor and the CLEAR draw both wipe old content, and the scale maps view coordinates
        // onto the bitmap. Example: with scale 2, a sticker at (100, 50) lands at (200, 100).
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.scale(scale, scale);
        // The loop runs over a snapshot, so changes to layers made during this pass don't affect
        // it.
        List<Layer> copy = new ArrayList<>(layers);
        for (Layer layer : copy) {
            // Unlike onDraw, a selected layer outside its range is left out, and no selection
            // marks are drawn.
            if (layer.isVisibleAt(timeMs)) {
                layer.draw(canvas, bitmapPaint);
            }
        }
        return bitmap;
    }

    public Bitmap renderOverlay(Bitmap bitmap, float scale, int timeMs) {
        return renderFrame(bitmap, scale, timeMs);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the gesture to other views, and this view then
        // gets none of its later events.
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchMode = TOUCH_NONE;
                if (listener != null) {
                    listener.onTouchStart();
                }
                // Handles are tested before the sticker body, in the order close, settings,
                // rotate. The touch is first mapped into the sticker's unrotated frame, so the
                // handles still work after rotation. Close and settings act at once on the down
                // event, and touchMode stays TOUCH_NONE.
                if (selected != null) {
                    float[] p = unrotate(selected, x, y);
                    RectF r = selected.getRect();
                    if (near(p, r.left, r.top)) {
                        deleteSelected();
                        return true;
                    }
                    if (haveSetting && near(p, r.right, r.top)) {
                        if (listener != null) {
                            listener.onStickerEditClicked(selected.getSticker());
                        }
                        return true;
                    }
                    if (near(p, r.right, r.bottom)) {
                        touchMode = TOUCH_ROTATE;
                        return true;
                    }
                }
                // A hit counts only on visible layers or the selected one. A newly hit layer
                // becomes the selection, and onStickerSelected fires only when it wasn't selected
                // already.
                Layer hit = hitTest(x, y);
                wasSelected = hit != null && hit == selected;
                if (hit != null) {
                    select(hit);
                    touchMode = TOUCH_MOVE;
                    if (!wasSelected && listener != null) {
                        listener.onStickerSelected(hit.getSticker());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves a square of half handleRadius around the down point,
                // moved stays true for the rest of the gesture. For example, a 12dp radius gives a
                // 6dp margin.
                if (Math.abs(x - downX) > handleRadius / 2 || Math.abs(y - downY) > handleRadius / 2) {
                    moved = true;
                }
                if (selected != null && touchMode == TOUCH_MOVE) {
                    // The layer moves by the delta since the previous event, not since the down
                    // point, so each MOVE applies only its own increment; lastX and lastY are
                    // updated below.
                    selected.translateBy(x - lastX, y - lastY);
                    if (listener != null) {
                        listener.onStickerMoved(selected.getSticker());
                    }
                    invalidate();
                } else if (selected != null && touchMode == TOUCH_ROTATE) {
                    // Scale and rotation come from the previous and current points measured from
                    // the sticker centre.
                    selected.rotateAroundPoints(lastX, lastY, x, y);
                    if (listener != null) {
                        listener.onStickerScaled(selected.getSticker());
                    }
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // A tap without a drag on a sticker body reports onStickerClicked with
                // wasSelected. A tap on empty space clears the selection. A tap on the rotate
                // handle does nothing.
                if (!moved) {
                    if (touchMode == TOUCH_MOVE && selected != null) {
                        if (listener != null) {
                            listener.onStickerClicked(selected.getSticker(), wasSelected);
                        }
                    } else if (touchMode == TOUCH_NONE) {
                        clearSelection();
                        if (listener != null) {
                            listener.onContainerClicked();
                        }
                    }
                }
                touchMode = TOUCH_NONE;
                if (listener != null) {
                    listener.onTouchEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without any tap handling.
                touchMode = TOUCH_NONE;
                if (listener != null) {
                    listener.onTouchEnd();
                }
                return true;
            default:
                return true;
        }
    }

    private void deleteSelected() {
        Layer layer = selected;
        // The index is taken before removal, so the listener gets the position the sticker had.
        int index = layers.indexOf(layer);
        layers.remove(layer);
        selected = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(index, layer.getSticker());
        }
    }

    private Layer hitTest(float x, float y) {
        // The search runs from the top-most layer down, so the sticker drawn last is found first.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!layer.isVisibleAt(currentPosition) && layer != selected) {
                continue;
            }
            float[] p = unrotate(layer, x, y);
            if (layer.getRect().contains(p[0], p[1])) {
                return layer;
            }
        }
        return null;
    }

    private boolean near(float[] p, float x, float y) {
        float dx = p[0] - x;
        float dy = p[1] - y;
        // The squared distance is compared with 2r². For example, r = 36 px accepts points within
        // about 50.9 px of the corner.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2;
    }

    /**
     * The point in the layer's unrotated frame.
     */
    private static float[] unrotate(Layer layer, float x, float y) {
        RectF r = layer.getRect();
        Matrix m = new Matrix();
        // This applies the inverse of the layer's rotation about its rect centre. For example, a
        // sticker rotated by 90 maps the touch back by -90 before the rect test.
        m.setRotate(-layer.getRotation(), r.centerX(), r.centerY());
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    // ---- layers ----

    private abstract static class Layer {
        /**
         * Common view of one sticker: a rect in view coordinates, a rotation in degrees about the
         * rect centre, and a time range in ms.
         */
        abstract RectF getRect();

        abstract float getRotation();

        abstract boolean isVisibleAt(long timeMs);

        abstract void draw(Canvas canvas, Paint paint);

        abstract void translateBy(float dx, float dy);

        abstract void rotateAroundPoints(float x1, float y1, float x2, float y2);

        abstract void setSelected(boolean selected);

        abstract Sticker getSticker();

        static boolean inRange(long time, long start, long end) {
            // An end not above the start means always visible; otherwise both ends count. For
            // example, 1000..3000 shows at 1000 and at 3000, and 0..0 shows at every time.
            return end <= start || (time >= start && time <= end);
        }

        static void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, RectF r, float rotation) {
            // A null or recycled bitmap is skipped rather than drawn.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            canvas.save();
            canvas.rotate(rotation, r.centerX(), r.centerY());
            // A null source rect stretches the whole bitmap into r.
            canvas.drawBitmap(bitmap, null, r, paint);
            canvas.restore();
        }
    }

    private static class TextLayer extends Layer {
        /**
         * All state lives in the sticker: the rect is the object getExtraBounds2 returns, so
         * moving and rotating change the sticker itself.
         */
        final TimedTextSticker sticker;

        TextLayer(TimedTextSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        RectF getRect() {
            return sticker.getExtraBounds2();
        }

        @Override
        float getRotation() {
            return sticker.getRotation();
        }

        @Override
        boolean isVisibleAt(long timeMs) {
            return inRange(timeMs, sticker.getStartTime(), sticker.getEndTime());
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            drawBitmap(canvas, paint, sticker.getBitmap(), sticker.getExtraBounds2(), sticker.getRotation());
        }

        @Override
        void translateBy(float dx, float dy) {
            sticker.translateBy(dx, dy);
        }

        @Override
        void rotateAroundPoints(float x1, float y1, float x2, float y2) {
            sticker.rotateAroundPoints(x1, y1, x2, y2);
        }

        @Override
        void setSelected(boolean selected) {
            sticker.setSelected(selected);
        }

        @Override
        Sticker getSticker() {
            return sticker;
        }
    }

    private static class EmojiLayer extends Layer {
        final EmojiBean bean;
        final Bitmap bitmap;
        /**
         * The layer owns this rect and changes it in place when the emoji is moved or scaled.
         */
        final RectF rect;
        float rotation;

        EmojiLayer(EmojiBean bean, Bitmap bitmap, RectF rect) {
            this.bean = bean;
            this.bitmap = bitmap;
            this.rect = rect;
        }

        @Override
        RectF getRect() {
            return rect;
        }

        @Override
        float getRotation() {
            return rotation;
        }

        @Override
        boolean isVisibleAt(long timeMs) {
            return inRange(timeMs, bean.getStartTime(), bean.getEndTime());
        }

        @Override
        void draw(Canvas canvas, Paint paint) {
            drawBitmap(canvas, paint, bitmap, rect, rotation);
        }

        @Override
        void translateBy(float dx, float dy) {
            rect.offset(dx, dy);
        }

        @Override
        void rotateAroundPoints(float x1, float y1, float x2, float y2) {
            // Example: centre (100, 100), previous point (150, 100) and current point (200, 100)
            // give a ratio of 2, so a 60x60 rect becomes 120x120. Both angles are 0, so the
            // rotation stays the same. A resize is skipped when the new half-width or half-height
            // would be 8 px or less.
            float cx = rect.centerX();
            float cy = rect.centerY();
            double d1 = Math.hypot(x1 - cx, y1 - cy);
            double d2 = Math.hypot(x2 - cx, y2 - cy);
            if (d1 > 0) {
                float ratio = (float) (d2 / d1);
                float w = rect.width() * ratio / 2;
                float h = rect.height() * ratio / 2;
                if (w > 8 && h > 8) {
                    rect.set(cx - w, cy - h, cx + w, cy + h);
                }
            }
            double a1 = Math.toDegrees(Math.atan2(y1 - cy, x1 - cx));
            double a2 = Math.toDegrees(Math.atan2(y2 - cy, x2 - cx));
            // The angle swept between the two points is added, and % keeps the result between -360
            // and 360.
            rotation = (float) ((rotation + a2 - a1) % 360);
        }

        @Override
        void setSelected(boolean selected) {
        }

        @Override
        Sticker getSticker() {
            // The listener receives the bean's getInfo() object rather than the bean.
            return bean.getInfo();
        }
    }

    public interface ContainerListener {
        /**
         * A sticker was tapped; openEditor is true when it was already selected.
         */
        void onStickerClicked(Sticker sticker, boolean openEditor);

        void onStickerDeleted(int position, Sticker sticker);

        void onContainerClicked();

        void onStickerSelected(Sticker sticker);

        void onTouchStart();

        void onTouchEnd();

        void onStickerMoved(Sticker sticker);

        void onStickerScaled(Sticker sticker);

        void onStickerEditClicked(Sticker sticker);
    }
}
