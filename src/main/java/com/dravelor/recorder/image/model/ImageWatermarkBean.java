/*
 * Implements the shared Sticker contract for a picture layer, so the watermark editor can drag,
 * pinch, rotate and draw it like other stickers. It keeps the untouched source bitmap and a drawn
 * bitmap, which is either the source itself at full opacity or a faded copy that setOpacity
 * rebuilds. bounds holds the layer's rectangle in the same coordinates as containerBounds, and
 * both corner handles are recomputed from it after every change. Rotation is kept apart from
 * bounds and applied only through getRotateMatrix. Skew, perspective and flip calls are ignored,
 * and the scale getters always report 1.
 */
package com.dravelor.recorder.image.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.video.container.module.Sticker;

import java.util.UUID;

/**
 * A photo layer of the personal watermark (sticker type 6): a picture placed in the watermark
 * area, with a rotation and an opacity in percent.
 * <p>
 * A fresh or copied photo is "relative": it sits in the top-right corner of the area it is fitted
 * to (setBounds). Moving, scaling or rotating it makes it keep its own place.
 */
public class ImageWatermarkBean implements Sticker {

    /**
     * Half the side of the square touch areas centred on the top-left and bottom-right corners.
     */
    private static final float HANDLE_RADIUS = DensityUtil.dpToPx(12.0F);
    /**
     * Smallest width in pixels that scaleBy allows; setBounds also uses it for both sides of the
     * fitted box when there is no source bitmap.
     */
    private static final float MIN_WIDTH = DensityUtil.dpToPx(24.0F);

    /**
     * Never replaced after construction; bitmap is either this same object or a faded copy of it.
     */
    private final Bitmap source;
    private Bitmap bitmap;
    private final String path;
    private final String tag;
    private final RectF bounds = new RectF();
    /**
     * The area that bounds was last fitted to; setBounds needs it to move a non-relative layer in
     * proportion to a new area.
     */
    private RectF containerBounds;
    private final RectF topLeftHandle = new RectF();
    private final RectF bottomRightHandle = new RectF();
    private final Matrix rotateMatrix = new Matrix();
    private float rotation;
    private int opacity = 100;
    private boolean selected;
    /**
     * True while the layer follows the area's top-right corner; translateBy, scaleBy and rotateBy
     * clear it.
     */
    private boolean relative;

    /**
     * Places the photo at the top-right corner of containerBounds, at most a third of its width
     * and height, keeping the photo's aspect ratio.
     */
    public ImageWatermarkBean(Bitmap source, String path, RectF containerBounds) {
        // A new layer gets a random tag, and relative is set before setBounds so the first fit
        // always takes the corner branch.
        this(source, path, UUID.randomUUID().toString());
        this.relative = true;
        setBounds(containerBounds);
    }

    private ImageWatermarkBean(Bitmap source, String path, String tag) {
        this.source = source;
        this.bitmap = source;
        this.path = path;
        this.tag = tag;
    }

    /**
     * Rebuilds a stored photo at the given place (in the coordinates of containerBounds).
     */
    public ImageWatermarkBean(Bitmap source, String path, String tag, RectF bounds, float rotation, int opacity,
                              boolean relative, RectF containerBounds) {
        // A stored layer without a tag gets a fresh random one, so getTag never returns null.
        this(source, path, tag == null ? UUID.randomUUID().toString() : tag);
        this.bounds.set(bounds);
        this.rotation = rotation;
        this.relative = relative;
        // The area is copied, so later changes to the caller's rectangle do not move this layer's
        // frame of reference.
        this.containerBounds = containerBounds == null ? null : new RectF(containerBounds);
        updateHandles();
        // Runs last, after source is set, so the faded bitmap can be built from it.
        setOpacity(opacity);
    }

    public String getPath() {
        return path;
    }

    public RectF getContainerBounds() {
        return containerBounds;
    }

    public boolean isRelative() {
        return relative;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Opacity in percent, 0 to 100; the drawn bitmap is rebuilt with it.
     */
    public void setOpacity(int opacity) {
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0. The clamped value is kept even when
        // there is no usable source.
        this.opacity = Math.max(0, Math.min(100, opacity));
        if (source == null || source.isRecycled()) {
            return;
        }
        Bitmap old = bitmap;
        if (this.opacity >= 100) {
            bitmap = source;
        } else {
            // Below 100, a new ARGB_8888 bitmap of the source's size is drawn with alpha
            // opacity*255/100, e.g. 40 percent gives 102.
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(this.opacity * 255 / 100);
            new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        }
        // The previous faded copy is recycled only when it is neither the source nor the new
        // bitmap, so the source is never freed here.
        if (old != null && old != source && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    /**
     * Fits the photo to a new area. A relative photo goes to the area's top-right corner, at
     * most a third of the area; any other one keeps its place and size in proportion to the
     * area.
     */
    public void setBounds(RectF newContainer) {
        if (newContainer == null) {
            return;
        }
        // The corner branch also runs when there is no earlier area, or the earlier area has no
        // width or height, because no proportions can be taken from it.
        if (relative || containerBounds == null || containerBounds.width() <= 0 || containerBounds.height() <= 0) {
            float w = source == null ? MIN_WIDTH : source.getWidth();
            float h = source == null ? MIN_WIDTH : source.getHeight();
            // Example: a 300x150 photo in a 900x600 area gives scale min(300/300, 200/150) =
            // min(1, 1.33) = 1. It stays 300x150 and spans from right-300 to right at the area's
            // top. A small photo can also be scaled up here.
            float scale = Math.min(newContainer.width() / 3f / w, newContainer.height() / 3f / h);
            w *= scale;
            h *= scale;
            bounds.set(newContainer.right - w, newContainer.top, newContainer.right, newContainer.top + h);
        } else {
            // Each edge keeps its offset from the area's left or top, scaled per axis. For
            // example, when the area grows from 400 to 800 wide, a left edge 100 from the area's
            // left moves to 200 and the width doubles.
            float sx = newContainer.width() / containerBounds.width();
            float sy = newContainer.height() / containerBounds.height();
            bounds.set(newContainer.left + (bounds.left - containerBounds.left) * sx,
                    newContainer.top + (bounds.top - containerBounds.top) * sy,
                    newContainer.left + (bounds.right - containerBounds.left) * sx,
                    newContainer.top + (bounds.bottom - containerBounds.top) * sy);
        }
        // Stored only after bounds is computed, because the proportional branch reads the old
        // area.
        containerBounds = new RectF(newContainer);
        updateHandles();
    }

    /**
     * Same photo, tag, place and opacity; the copy is relative, so fitting it to another area puts
     * it in that area's top-right corner.
     */
    public ImageWatermarkBean copy() {
        // The source is duplicated as an immutable bitmap so that recycling one layer does not
        // free the other's pixels; a null or recycled source is passed on as it is.
        Bitmap copySource = source == null || source.isRecycled() ? source
                : source.copy(source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig(), false);
        // Passing true for relative makes the copy pin itself to the top-right corner at its next
        // setBounds.
        ImageWatermarkBean copy = new ImageWatermarkBean(copySource, path, tag, bounds, rotation, opacity, true, containerBounds);
        copy.setSelected(false);
        return copy;
    }

    /**
     * Centres a square of side 2*HANDLE_RADIUS on each of the two corners of bounds; every method
     * that changes bounds calls it afterwards.
     */
    private void updateHandles() {
        topLeftHandle.set(bounds.left - HANDLE_RADIUS, bounds.top - HANDLE_RADIUS,
                bounds.left + HANDLE_RADIUS, bounds.top + HANDLE_RADIUS);
        bottomRightHandle.set(bounds.right - HANDLE_RADIUS, bounds.bottom - HANDLE_RADIUS,
                bounds.right + HANDLE_RADIUS, bounds.bottom + HANDLE_RADIUS);
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void recycleBitmap() {
        // The drawn bitmap is freed first unless it is the source itself, so the same bitmap is
        // not recycled twice.
        if (bitmap != null && bitmap != source && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public Matrix getRotateMatrix() {
        // Turns by minus the stored rotation around the centre of bounds. The one matrix object is
        // reset on every call, so a reference a caller keeps changes on the next call.
        rotateMatrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        return rotateMatrix;
    }

    @Override
    public RectF getExtraBounds2() {
        return bounds;
    }

    @Override
    public void scaleBy(float scaleFactor) {
        // NaN, infinite, zero and negative factors are ignored, so a degenerate pinch cannot
        // collapse or flip the box.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor) || scaleFactor <= 0) {
            return;
        }
        float w = bounds.width() * scaleFactor;
        float h = bounds.height() * scaleFactor;
        // With no area there is no upper limit; otherwise the width may reach 1.5 times the area's
        // width.
        float maxWidth = containerBounds == null ? Float.MAX_VALUE : containerBounds.width() * 1.5f;
        // A step out of range is dropped, not clamped. For example, with a 400-wide area, a box
        // 580 wide scaled by 1.1 would be 638, over the 600 limit, so it stays 580.
        if (w < MIN_WIDTH || w > maxWidth) {
            return;
        }
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // Keeps the centre fixed; the height scales by the same factor, so the aspect ratio is
        // kept.
        bounds.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        relative = false;
        updateHandles();
    }

    @Override
    public void scaleInRect(RectF rect, float scaleFactor) {
        // The rectangle is ignored; scaling is always about the layer's own centre.
        scaleBy(scaleFactor);
    }

    @Override
    public void rotateBy(float degrees) {
        rotation += degrees;
        relative = false;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Scales by the change of distance from the centre and turns by the change of angle around
     * it.
     */
    @Override
    public void rotateAroundPoints(float x, float y, float x2, float y2) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        double d1 = Math.hypot(x - cx, y - cy);
        double d2 = Math.hypot(x2 - cx, y2 - cy);
        // A touch exactly on the centre would divide by zero, so then only the angle is applied.
        // Example: with the centre at (0,0), a finger moving from (100,0) to (0,200) scales by 2
        // and turns by 90 degrees.
        if (d1 > 0) {
            scaleBy((float) (d2 / d1));
        }
        double a1 = Math.toDegrees(Math.atan2(y - cy, x - cx));
        double a2 = Math.toDegrees(Math.atan2(y2 - cy, x2 - cx));
        // The turn is applied even when scaleBy rejected its factor.
        rotateBy((float) (a2 - a1));
    }

    @Override
    public void translateBy(float xOffset, float yOffset) {
        bounds.offset(xOffset, yOffset);
        relative = false;
        updateHandles();
    }

    @Override
    public void setPosition(RectF rect, float xOffset, float yOffset) {
        // The rectangle is shifted back by the offsets, e.g. a left of 50 with xOffset 10 gives
        // 40. The relative flag is not changed here.
        bounds.set(rect.left - xOffset, rect.top - yOffset, rect.right - xOffset, rect.bottom - yOffset);
        updateHandles();
    }

    @Override
    public void adjustToMatrix(RectF startRect, RectF endRect, Matrix startMatrix, Matrix endMatrix, RectF base) {
        // Maps bounds from startRect to endRect with the same per-axis proportion as setBounds.
        // The matrices and base are not used, and an empty start rectangle leaves bounds as they
        // are.
        if (startRect == null || endRect == null || startRect.width() <= 0 || startRect.height() <= 0) {
            return;
        }
        float sx = endRect.width() / startRect.width();
        float sy = endRect.height() / startRect.height();
        bounds.set(endRect.left + (bounds.left - startRect.left) * sx, endRect.top + (bounds.top - startRect.top) * sy,
                endRect.left + (bounds.right - startRect.left) * sx, endRect.top + (bounds.bottom - startRect.top) * sy);
        updateHandles();
    }

    @Override
    public void setSkewX(float skew) {
    }

    @Override
    public void setSkewY(float skew) {
    }

    @Override
    public void setPerspective(float pt) {
    }

    @Override
    public void setFlip(float t) {
    }

    @Override
    public float getScaleX() {
        return 1f;
    }

    @Override
    public float getScaleY() {
        return 1f;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public RectF getBottomRightHandle() {
        return bottomRightHandle;
    }

    @Override
    public RectF getExtraHandle() {
        return null;
    }

    @Override
    public RectF getBottomHandle() {
        return null;
    }

    @Override
    public RectF getTopLeftHandle() {
        return topLeftHandle;
    }

    @Override
    public RectF getRightHandle() {
        return null;
    }

    @Override
    public RectF getLeftHandle() {
        return bounds;
    }

    @Override
    public RectF getTopHandle() {
        return bounds;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * True while the photo is relative (pinned to the top-right corner); its saved image is then
     * drawn at its shown size.
     */
    @Override
    public boolean isLocked() {
        return relative;
    }
}
