/*
 * Models a text overlay for the Sticker editing canvas that can be moved, scaled and rotated. The
 * text is laid out in a centered StaticLayout no wider than maxWidth, and bounds is that layout
 * plus padding on each side. drawBounds and the close and rotate handle squares are copied or
 * derived from bounds after each change. The style, color, font and content setters end in
 * refreshBitmap, which renders the text into a fresh bitmap and re-centers bounds on its old
 * center. rotateBy, scaleBy, rotateAroundPoints and adjustToMatrix change the rotation, or rescale
 * padding, corner radius, text size and maxWidth together so the wrapping keeps its shape. At most
 * two unrecycled bitmaps are held: the current one and the one it replaced.
 */
package com.dravelor.recorder.image.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.ViewConfig;

public class TextSticker implements Sticker {
    /**
     * Upper limit on the whole box width, padding included, for any scale step; unlike maxWidth it
     * never changes.
     */
    private static final float MAX_WIDTH;
    /**
     * Padding in pixels around the text in the rendered bitmap, and the starting value of padding,
     * which scale steps then change.
     */
    private static final float BITMAP_PADDING;
    private static final float CORNER_RADIUS;
    public static final int COLOR_BLACK;
    public static final int DEFAULT_X;
    public static final int DEFAULT_Y;
    public static final int SHADOW_OFFSET;
    /**
     * Wrap width for the on-screen layout: it starts at the screen width minus 40 dp, is
     * multiplied by each accepted scale factor, and relayout resets it to the box width.
     */
    private float maxWidth;
    private SpannableString spannedText;
    private TextPaint textPaint;
    private TextPaint bitmapPaint;
    private Typeface typeface;
    private Paint bgPaint;
    private StaticLayout layout;
    /**
     * Sticker box in canvas pixels: the text layout plus padding on every side. The rescaling
     * methods replace this object with a new RectF instead of editing it.
     */
    private RectF bounds;
    private RectF originalBounds;
    private RectF bottomLeftBounds;
    private RectF bottomRightBounds;
    private RectF topLeftBounds;
    private RectF topRightBounds;
    private RectF topRightExtraBounds;
    private Matrix rotationMatrix;
    private String fontName;
    private Canvas bitmapCanvas;
    /**
     * Latest rendered text, returned by getBitmap.
     */
    private Bitmap bitmap;
    /**
     * Bitmap replaced by the latest render; it stays unrecycled until the next render or
     * recycleBitmap.
     */
    private Bitmap previousBitmap;
    private Matrix baseMatrix;
    private float cornerRadius;
    private float padding;
    private String text;
    /**
     * Displayed angle in degrees: accumulatedRotation, snapped to a multiple of 90 when it is
     * close to one.
     */
    private float rotation;
    private int zIndex;
    private boolean visible;
    private boolean locked;
    private int color;
    /**
     * Opacity as a percentage, 0..100, which percentToAlpha turns into a 0..255 alpha.
     */
    private int alpha;
    /**
     * Picks the text and background colors in applyStyle: 0, 1, 2 or 3.
     */
    private int style;
    /**
     * Copy of bounds returned by getBounds; it is set from bounds after each layout change and
     * offset together with bounds in translateBy.
     */
    private RectF drawBounds;
    /**
     * Relative-position flag read by isLocked; when it is true, resetStyle moves the box to the
     * container's top-left corner and clears the flag.
     */
    private boolean selected;
    /**
     * Selection state behind setSelected and isSelected.
     */
    private boolean editable;
    private boolean dragging;
    private boolean ready;
    private RectF containerBounds;
    /**
     * Raw sum of every rotateBy delta. It is never snapped, so further turning can pull the angle
     * back out of a snap.
     */
    private float accumulatedRotation;

    /**
     * Returns copy() instead of calling Object.clone, so no CloneNotSupportedException is thrown;
     * the result is a new sticker built from this one's text, color, bounds and size.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Builds the paints and the text, lays the box out around (centerX, centerY), then applies
     * style 0 with initColor. A null text returns right after the defaults are set, leaving
     * textPaint, bgPaint, bitmapPaint, bounds and the close and rotate handle rects null.
     */
    public TextSticker(String text, float centerX, float centerY, int initColor, RectF containerBounds) {
        super();
        this.maxWidth = (float) DensityUtil.getScreenWidth() - DensityUtil.dpToPx(40.0f);
        this.originalBounds = new RectF();
        this.bottomLeftBounds = new RectF();
        this.topRightBounds = new RectF();
        this.topRightExtraBounds = new RectF();
        this.selected = false;
        this.editable = false;
        this.cornerRadius = CORNER_RADIUS;
        this.padding = BITMAP_PADDING;
        this.rotation = 0.0f;
        this.accumulatedRotation = 0.0f;
        this.visible = true;
        this.locked = false;
        // -1 is 0xFFFFFFFF, opaque white as an ARGB int.
        this.color = -1;
        // Full opacity, as a percentage.
        this.alpha = 100;
        this.style = 0;
        this.drawBounds = new RectF();
        this.dragging = false;
        this.ready = false;
        if(text == null) {
            return;
        }

        this.containerBounds = containerBounds;
        this.textPaint = new TextPaint(1);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-1);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextSize(DensityUtil.spToPx(8f));
        this.bgPaint = new Paint(1);
        this.bgPaint.setStyle(Paint.Style.FILL);
        this.spannedText = new SpannableString(text);
        this.bounds = new RectF();
        this.bottomRightBounds = new RectF();
        this.topLeftBounds = new RectF();
        this.rotationMatrix = new Matrix();
        // Order matters here: bitmapPaint must exist before applyStyle colors it, and layoutText
        // must set bounds before refreshBitmap reads its center.
        this.initBitmapPaint();
        this.layoutText(centerX, centerY);
        this.applyStyle(initColor, 0, text);
    }

    /**
     * Gives white text and no container. Without a container a centerX or centerY of 0 cannot be
     * used, because layoutText then reads containerBounds.
     */
    public TextSticker(String text, float centerX, float centerY) {
        this(text, centerX, centerY, -1, null);
    }

    private void initBitmapPaint() {
        this.bitmapPaint = new TextPaint(1);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setColor(-1);
        this.bitmapPaint.setTextSize(DensityUtil.spToPx(8f));
    }

    /**
     * Sizes the box from the one-line width of the text, capped at maxWidth, and places it. A
     * center coordinate of 0 anchors that side to the container instead, putting the box's left or
     * top on containerBounds. Example: desired 120, padding 10 and centerX 200 give left 130 and
     * right 270.
     */
    public void layoutText(float centerX, float centerY) {
        float desired = StaticLayout.getDesiredWidth(this.spannedText, this.textPaint);
        if(desired > this.maxWidth) {
            desired = this.maxWidth;
        }

        // The width is desired + 1 cast to int, so a measured 120.4 gets 121 pixels and rounding
        // down cannot force a wrap.
        this.layout = new StaticLayout(this.spannedText, this.textPaint, ((int) (desired + 1f)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = layout.getHeight();
        if(centerX == 0.0f) {
            this.bounds.left = this.containerBounds.left;
            this.bounds.right = this.bounds.left + desired + this.padding * 2.0f;
        }
        else {
            this.bounds.left = centerX - desired / 2.0f - this.padding;
            this.bounds.right = this.bounds.left + desired + this.padding * 2.0f;
        }

        if(centerY == 0.0f) {
            this.bounds.top = this.containerBounds.top;
            this.bounds.bottom = height + this.bounds.top + this.padding * 2.0f;
        }
        else {
            this.bounds.top = centerY - height / 2.0f - this.padding;
            this.bounds.bottom = height + this.bounds.top + this.padding * 2.0f;
        }

        // The handles and drawBounds come from bounds, so they are refreshed only once bounds is
        // final.
        this.updateHandleBounds();
        this.drawBounds.set(this.bounds);
    }

    /**
     * Stores color and style, replaces the text, sets the paints for the style, then re-renders
     * and re-centers. Style 0 draws the text in color with no background. Style 1 fills the
     * background with color and draws the text black on a white fill (color -1) or white on any
     * other fill. Style 2 draws the text in color on gray, and style 3 in color on black. Any
     * other style leaves the paints unchanged.
     */
    public void applyStyle(int color, int style, String text) {
        this.style = style;
        this.color = color;
        this.spannedText = new SpannableString(text);
        switch (this.style) {
            case 0: {
                this.textPaint.setColor(this.color);
                this.bitmapPaint.setColor(color);
                // Color 0 is fully transparent, so the rounded background draws nothing.
                this.bgPaint.setColor(0);
                break;
            }
            case 0x1: {
                if(this.color == -1) {
                    this.textPaint.setColor((int) 0xFF000000);
                    this.bitmapPaint.setColor((int) 0xFF000000);
                }
                else {
                    this.textPaint.setColor(-1);
                    this.bitmapPaint.setColor(-1);
                }

                this.bgPaint.setColor(this.color);
                break;
            }
            case 0x2: {
                this.textPaint.setColor(this.color);
                this.bitmapPaint.setColor(this.color);
                this.bgPaint.setColor(0xFF888888);
                break;
            }
            case 0x3: {
                this.textPaint.setColor(this.color);
                this.bitmapPaint.setColor(this.color);
                this.bgPaint.setColor((int) 0xFF000000);
                break;
            }
        }

        this.refreshBitmap(true);
    }

    /**
     * Sets the text and background colors directly, bypassing the style; the style field keeps its
     * old value.
     */
    public void setColors(int textColor, int bgColor) {
        this.color = textColor;
        this.textPaint.setColor(textColor);
        this.bitmapPaint.setColor(textColor);
        this.bgPaint.setColor(bgColor);
        this.refreshBitmap(true);
    }

    /**
     * Changes the typeface of both paints, which changes the text width, so refreshBitmap resizes
     * the box about its center. It does not store the typeface field that resetStyle reapplies;
     * setTypeface does that.
     */
    public void setFont(Typeface typeface, String fontName) {
        this.textPaint.setTypeface(typeface);
        this.bitmapPaint.setTypeface(typeface);
        this.fontName = fontName;
        this.refreshBitmap(true);
    }

    /**
     * Only stores the typeface; it reaches the paints at the next resetStyle.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Keeps the current text RGB and replaces its alpha. Example: alpha 50 gives 127 (127.5
     * truncated), and opaque 0xFF3366CC masked by 0x7FFFFFFF becomes 0x7F3366CC. The background is
     * set to transparent as a side effect.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        int alphaValue = this.percentToAlpha(alpha);
        int oldColor = this.toOpaque(this.textPaint.getColor());
        this.setColors(this.alphaMask(alphaValue) & oldColor, 0);
    }

    // Converts a 0..100 percentage to a 0..255 alpha value.
    private int percentToAlpha(int percent) {
        return (int) (percent / 100.0f * 255.0f);
    }

    /**
     * Sets the alpha byte to 0xFF and keeps RGB; ~0 is all ones, so the AND changes nothing.
     * Example: 0x80123456 becomes 0xFF123456.
     */
    private int toOpaque(int color) {
        return color & ~0 | 0xFF000000;
    }

    // Mask that keeps the RGB channels and replaces the alpha channel.
    private int alphaMask(int alphaValue) {
        // Example: 127 gives 0x7FFFFFFF; ANDed with an opaque color, it swaps in 0x7F as the alpha
        // byte.
        return alphaValue << 24 | 0xFFFFFF;
    }

    /**
     * Only records the style; the paints change only through applyStyle.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Negative values are ignored and the previous z-index is kept.
     */
    public void setZIndex(int zindex) {
        if(zindex >= 0) {
            this.zIndex = zindex;
        }
    }

    public int getZIndex() {
        return this.zIndex;
    }

    /**
     * Renders the bitmap first, from bitmapPaint at its own size. Then it rebuilds the on-screen
     * layout from textPaint and resizes bounds about its current center, so a longer text grows
     * evenly on both sides. Example: center (200, 100), desired 150, height 40 and padding 10 give
     * left 115, right 285, top 70 and bottom 130.
     */
    private void refreshBitmap(boolean isText) {
        if(this.isTextMode()) {
            this.renderTextBitmap();
        }

        float desired = StaticLayout.getDesiredWidth(this.spannedText, this.textPaint);
        if(desired > this.maxWidth) {
            desired = this.maxWidth;
        }

        this.layout = new StaticLayout(this.spannedText, this.textPaint, ((int) (desired + 1.0f)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = ((float) this.layout.getHeight());
        // The center is read before bounds is rewritten; writing left first would shift it.
        float centerX = this.bounds.centerX();
        float centerY = this.bounds.centerY();
        this.bounds.left = centerX - desired / 2.0f - this.padding;
        this.bounds.top = centerY - height / 2.0f - this.padding;
        this.bounds.right = this.bounds.left + desired + this.padding * 2.0f;
        this.bounds.bottom = height + this.bounds.top + this.padding * 2.0f;
        this.updateHandleBounds();
        this.drawBounds.set(this.bounds);
        if(!this.isTextMode()) {
            if(this.bitmap != null) {
                this.bitmap.recycle();
            }

            int bw = ((int) this.bounds.width());
            int bh = ((int) this.bounds.height());
            bw = bw < 1 ? 1 : bw;
            bh = bh < 1 ? 1 : bh;
            this.previousBitmap = this.bitmap;
            this.bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            this.bitmapCanvas = new Canvas(this.bitmap);
            this.bitmapCanvas.drawRoundRect(new RectF(0.0f, 0.0f, ((float) bw), ((float) bh)), this.cornerRadius, this.cornerRadius, this.bgPaint);
            this.bitmapCanvas.translate(this.padding, this.padding);
            this.layout.draw(this.bitmapCanvas);
        }
    }

    /**
     * Draws the text with bitmapPaint into a new bitmap padded by BITMAP_PADDING on every side. It
     * uses the static padding and radius and bitmapPaint's own text size, so scaleBy and
     * applyScale do not change this bitmap's size. A measured width of 100.7 px is rounded up to
     * 101, giving a bitmap 101 + 2 * padding wide.
     */
    private void renderTextBitmap() {
        int intWidth = ((int) (StaticLayout.getDesiredWidth(this.spannedText, this.bitmapPaint) + 1.0f));
        // Text longer than maxWidth wraps, and the bitmap grows taller instead of wider.
        if(((float) intWidth) > this.maxWidth) {
            intWidth = ((int) this.maxWidth);
        }

        StaticLayout bitmapLayout = new StaticLayout(this.spannedText, this.bitmapPaint, intWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int intHeight = bitmapLayout.getHeight();
        // A zero-size bitmap cannot be created, so an empty text still gets at least 1 by 1 pixels
        // plus padding.
        int w = intWidth < 1 ? 1 : intWidth;
        int h = intHeight < 1 ? 1 : intHeight;
        // Frees the bitmap from two renders ago, then moves the current one to previousBitmap.
        if(this.previousBitmap != null) {
            this.previousBitmap.recycle();
        }

        this.previousBitmap = this.bitmap;
        this.bitmap = Bitmap.createBitmap(((int) (BITMAP_PADDING * 2.0f)) + w, ((int) (BITMAP_PADDING * 2.0f)) + h, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(this.bitmap);
        textCanvas.drawRoundRect(new RectF(0.0f, 0.0f, ((float) (((int) (BITMAP_PADDING * 2.0f)) + w)), ((float) (((int) (BITMAP_PADDING * 2.0f)) + h))), CORNER_RADIUS, CORNER_RADIUS, this.bgPaint);
        textCanvas.translate(BITMAP_PADDING, BITMAP_PADDING);
        bitmapLayout.draw(textCanvas);
    }

    @Override
    public void setSelected(boolean selected) {
        this.editable = selected;
    }

    @Override
    public boolean isSelected() {
        return this.editable;
    }

    /**
     * Rebuilds the shared matrix on each call as a rotation by -rotation degrees about the box
     * center. The returned object is reused, so a caller that keeps it sees later calls change it.
     */
    @Override
    public Matrix getRotateMatrix() {
        this.rotationMatrix.setRotate(-this.rotation, this.bounds.centerX(), this.bounds.centerY());
        return this.rotationMatrix;
    }

    /**
     * Returns the live bounds object, not a copy; editing it moves the sticker but leaves its
     * handles and drawBounds where they were.
     */
    @Override
    public RectF getExtraBounds2() {
        return this.bounds;
    }

    public RectF getRect() {
        return this.getExtraBounds2();
    }

    /**
     * Adds the delta to the raw angle, then sets rotation to that angle, snapped to a multiple of
     * 90 when it lies within 3 degrees of one on either side.
     */
    @Override
    public void rotateBy(float angleDelta) {
        float prevAccumulated = this.accumulatedRotation;
        float prevRotation = this.rotation;
        this.accumulatedRotation += angleDelta;
        // Snap to the nearest multiple of 90 degrees when within 3 degrees of it.
        float remainder = this.accumulatedRotation % 90.0f;
        // Examples: raw 92 leaves remainder 2 and snaps to 90; raw 88 has remainder 88, above 87,
        // giving 88 + 90 - 88 = 90; raw -88 gives -88 - 90 + 88 = -90; raw 45 stays 45.
        if(Math.abs(remainder) >= 0.0f) {
            if(Math.abs(remainder) < 3.0f) {
                this.rotation = this.accumulatedRotation - remainder;
                return;
            }

            if(Math.abs(remainder) > 87.0f) {
                if(remainder > 0.0f) {
                    this.rotation = this.accumulatedRotation + 90.0f - remainder;
                }
                else {
                    this.rotation = this.accumulatedRotation - 90.0f - remainder;
                }

                return;
            }
        }

        this.rotation = this.accumulatedRotation;
    }

    @Override
    public float getRotation() {
        return this.rotation;
    }

    public float getDegree() {
        return this.getRotation();
    }

    /**
     * Turns a drag from (startX, startY) to (endX, endY) into a scale and a rotation about the box
     * center. The scale is the ratio of the two distances from the center, so 50 px to 75 px gives
     * 1.5. scaleBy's width limits can reject the scale while the rotation still applies.
     */
    @Override
    public void rotateAroundPoints(float startX, float startY, float endX, float endY) {
        float cx = this.bounds.centerX();
        float cy = this.bounds.centerY();
        float startDx = startX - cx;
        float startDy = startY - cy;
        float endDx = endX - cx;
        float endDy = endY - cy;
        float scale = ((float) (Math.sqrt(endDx * endDx + endDy * endDy) / Math.sqrt(startDx * startDx + startDy * startDy)));
        double startAngle = GeometryUtils.angleBetween(cx, cy, startX, startY, cx + 1.0f, cy);
        double endAngle = GeometryUtils.angleBetween(cx, cy, endX, endY, cx + 1.0f, cy);
        int startQuad = GeometryUtils.quadrant(startDx, startDy);
        int endQuad = GeometryUtils.quadrant(endDx, endDy);
        // The angles from angleBetween are measured against the point one pixel right of the
        // center and negated when quadrant reports 1 or 2, so both share one sign convention
        // before they are subtracted.
        if(endQuad == 1 || endQuad == 2) {
            endAngle = -endAngle;
        }

        if(startQuad == 1 || startQuad == 2) {
            startAngle = -startAngle;
        }

        double angleDelta = endAngle - startAngle;
        // Scaling goes first; it is about the center, so the center used for the rotation does not
        // move.
        this.scaleBy(scale);
        this.rotateBy(((float) angleDelta));
    }

    /**
     * Scales the box about its center only when the new width lies within
     * MIN_STICKER_WIDTH..MAX_WIDTH; otherwise nothing changes. Padding, corner radius, text size
     * and maxWidth are all multiplied by the same factor, so the text wraps as before. Example:
     * width 200 and factor 1.1 give 220, and a 40 px text size becomes 44.
     */
    @Override
    public void scaleBy(float scaleFactor) {
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleFactor, scaleFactor, this.bounds.centerX(), this.bounds.centerY());
        RectF newBounds = new RectF();
        scaleMatrix.mapRect(newBounds, this.bounds);
        GatedLogger.info("TextBean", "before SR " + this.bounds.toString() + "    scale= " + scaleFactor);
        if(newBounds.width() >= ViewConfig.MIN_STICKER_WIDTH && newBounds.width() <= MAX_WIDTH) {
            this.padding *= scaleFactor;
            this.cornerRadius *= scaleFactor;
            this.textPaint.setTextSize(this.textPaint.getTextSize() * scaleFactor);
            this.maxWidth *= scaleFactor;
            float desired = StaticLayout.getDesiredWidth(this.spannedText, this.textPaint);
            if(desired > this.maxWidth) {
                desired = this.maxWidth;
            }

            this.layout = new StaticLayout(this.spannedText, this.textPaint, ((int) (desired + 1.0f)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // bounds becomes a new object, so a RectF taken earlier from getExtraBounds2 or
            // getRect no longer follows the sticker.
            this.bounds = newBounds;
            GatedLogger.info("TextBean", "after SR " + this.bounds.toString());
            this.updateHandleBounds();
            this.drawBounds.set(this.bounds);
            if(!this.isTextMode()) {
                if(this.previousBitmap != null) {
                    this.previousBitmap.recycle();
                }

                this.previousBitmap = this.bitmap;
                this.bitmap = Bitmap.createBitmap(((int) this.bounds.width()), ((int) this.bounds.height()), Bitmap.Config.ARGB_8888);
                this.bitmapCanvas = new Canvas(this.bitmap);
                this.bitmapCanvas.drawRoundRect(new RectF(0.0f, 0.0f, this.bounds.width(), this.bounds.height()), this.cornerRadius, this.cornerRadius, this.bgPaint);
                this.bitmapCanvas.translate(this.padding, this.padding);
                this.layout.draw(this.bitmapCanvas);
            }
        }
    }

    /**
     * Sets bounds to transformedRect scaled by bottomSpace about the current center. Text size,
     * padding and drawBounds are left as they were, so getBounds still reports the old box until a
     * later layout call.
     */
    @Override
    public void scaleInRect(RectF transformedRect, float bottomSpace) {
        Matrix m = new Matrix();
        m.setScale(bottomSpace, bottomSpace, this.bounds.centerX(), this.bounds.centerY());
        m.mapRect(this.bounds, transformedRect);
        this.updateHandleBounds();
    }

    @Override
    public void setSkewX(float skewX) {
    }

    @Override
    public void setSkewY(float skewY) {
    }

    @Override
    public void setPerspective(float perspective) {
    }

    @Override
    public void setFlip(float flip) {
    }

    /**
     * Copies the values into its own matrix, so later changes to the argument do not reach this
     * sticker.
     */
    public void setBaseMatrix(Matrix matrix) {
        if(this.baseMatrix == null) {
            this.baseMatrix = new Matrix();
        }

        this.baseMatrix.set(matrix);
    }

    /**
     * Follows a change in the content's transform by rescaling and moving the box, without
     * rotating it. With a base matrix, it composes the inverse of the last contentMatrix with the
     * new one to get only the change since the last call: a base scale of 2 and a new scale of 3
     * give 1.5. Without one, the mapping of refRect onto dest serves as the base. target receives
     * the resulting uniform scale about the box center, in content-local coordinates.
     */
    @Override
    public void adjustToMatrix(RectF refRect, RectF dest, Matrix contentMatrix, Matrix target, RectF contentRect) {
        if(this.baseMatrix == null) {
            RectF result = new RectF();
            RectF cBounds = new RectF(this.bounds);
            // Works in content-local coordinates, with contentRect's top-left as the origin, and
            // offsets back at the end.
            cBounds.offset(-contentRect.left, -contentRect.top);
            RectF destCopy = new RectF(dest);
            destCopy.offset(-contentRect.left, -contentRect.top);
            float destScale = destCopy.width() / refRect.width();
            Matrix refMatrix = new Matrix();
            // refMatrix maps refRect onto dest: it scales by the width ratio about refRect's
            // center, then moves the centers together. Inverting it undoes that mapping before
            // contentMatrix is applied.
            refMatrix.postScale(destScale, destScale, refRect.centerX(), refRect.centerY());
            refMatrix.postTranslate(destCopy.centerX() - refRect.centerX(), destCopy.centerY() - refRect.centerY());
            refMatrix.invert(refMatrix);
            Matrix matrix = new Matrix(contentMatrix);
            matrix.preConcat(refMatrix);
            matrix.mapRect(result, cBounds);
            // Only the width ratio and the center shift are kept, and the box is rebuilt from
            // them, so it stays axis-aligned and evenly scaled whatever the matrix holds.
            float resultScale = result.width() / cBounds.width();
            float tx = result.centerX() - cBounds.centerX();
            float ty = result.centerY() - cBounds.centerY();
            target.reset();
            target.setScale(resultScale, resultScale, cBounds.centerX(), cBounds.centerY());
            target.mapRect(result, cBounds);
            result.offset(contentRect.left, contentRect.top);
            result.offset(tx, ty);
            // The scale is applied only while the scaled width lies within
            // MIN_STICKER_WIDTH..MAX_WIDTH. baseMatrix is updated either way, so a skipped step is
            // not applied again on the next call.
            if(result.width() >= ViewConfig.MIN_STICKER_WIDTH && result.width() <= MAX_WIDTH) {
                this.applyScale(result, resultScale);
            }

            this.baseMatrix = new Matrix();
            this.baseMatrix.set(contentMatrix);
        }
        else {
            RectF result = new RectF();
            RectF cBounds = new RectF(this.bounds);
            cBounds.offset(-contentRect.left, -contentRect.top);
            // Inverts in place; baseMatrix is overwritten with the new contentMatrix at the end,
            // so the inverse is not left stored.
            this.baseMatrix.invert(this.baseMatrix);
            Matrix matrix = new Matrix(contentMatrix);
            matrix.preConcat(this.baseMatrix);
            matrix.mapRect(result, cBounds);
            float destScale = result.width() / cBounds.width();
            float tx = result.centerX() - cBounds.centerX();
            float ty = result.centerY() - cBounds.centerY();
            target.reset();
            target.setScale(destScale, destScale, cBounds.centerX(), cBounds.centerY());
            target.mapRect(result, cBounds);
            result.offset(contentRect.left, contentRect.top);
            result.offset(tx, ty);
            if(result.width() >= ViewConfig.MIN_STICKER_WIDTH && result.width() <= MAX_WIDTH) {
                this.applyScale(result, destScale);
            }

            this.baseMatrix.set(contentMatrix);
        }
    }

    /**
     * Scales the same way as scaleBy but takes a box computed by the caller. It does not check the
     * width limits itself; adjustToMatrix checks them before calling.
     */
    private void applyScale(RectF newBounds, float scale) {
        this.padding *= scale;
        this.cornerRadius *= scale;
        this.textPaint.setTextSize(this.textPaint.getTextSize() * scale);
        this.maxWidth *= scale;
        float desired = StaticLayout.getDesiredWidth(this.spannedText, this.textPaint);
        if(desired > this.maxWidth) {
            desired = this.maxWidth;
        }

        this.layout = new StaticLayout(this.spannedText, this.textPaint, ((int) (desired + 1.0f)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.bounds = newBounds;
        this.updateHandleBounds();
        this.drawBounds.set(this.bounds);
        if(!this.isTextMode()) {
            if(this.bitmap != null) {
                this.bitmap.recycle();
            }

            this.bitmap = Bitmap.createBitmap(((int) this.bounds.width()), ((int) this.bounds.height()), Bitmap.Config.ARGB_8888);
            this.bitmapCanvas = new Canvas(this.bitmap);
            this.bitmapCanvas.drawRoundRect(new RectF(0.0f, 0.0f, this.bounds.width(), this.bounds.height()), this.cornerRadius, this.cornerRadius, this.bgPaint);
            this.bitmapCanvas.translate(this.padding, this.padding);
            this.layout.draw(this.bitmapCanvas);
        }
    }

    /**
     * Callers scale the drawn sticker by this; a text sticker has no extra scale.
     */
    @Override
    public float getScaleX() {
        return 1.0f;
    }

    @Override
    public float getScaleY() {
        return 1.0f;
    }

    /**
     * Offsets bounds, both handles and drawBounds by the same amount; a pure move needs no
     * relayout.
     */
    @Override
    public void translateBy(float dx, float dy) {
        this.bounds.offset(dx, dy);
        this.bottomRightBounds.offset(dx, dy);
        this.topLeftBounds.offset(dx, dy);
        this.drawBounds.offset(dx, dy);
    }

    /**
     * Takes its size and place from baseRect, shifted by -dx and -dy: a baseRect left of 100 with
     * dx 30 gives left 70.
     */
    @Override
    public void setPosition(RectF baseRect, float dx, float dy) {
        this.bounds.left = baseRect.left - dx;
        this.bounds.right = baseRect.right - dx;
        this.bounds.top = baseRect.top - dy;
        this.bounds.bottom = baseRect.bottom - dy;
        this.updateHandleBounds();
        this.drawBounds.set(this.bounds);
    }

    private boolean isTextMode() {
        return true;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Returns the live drawBounds object, not a copy.
     */
    @Override
    public RectF getBounds() {
        return this.drawBounds;
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Releases only the previous bitmap; the one returned by getBitmap stays usable.
     * recycleCurrentBitmap releases that one.
     */
    @Override
    public void recycleBitmap() {
        if(this.previousBitmap != null && (!this.previousBitmap.isRecycled())) {
            this.previousBitmap.recycle();
        }
    }

    /**
     * Afterwards getBitmap returns a recycled bitmap until the next render creates a new one.
     */
    public void recycleCurrentBitmap() {
        if(this.bitmap != null && (!this.bitmap.isRecycled())) {
            this.bitmap.recycle();
        }
    }

    /**
     * Builds two squares of side 2 × HANDLE_RADIUS, centered on the bottom-right and top-left
     * corners of bounds. Example: radius 20 and a bottom-right corner at (300, 200) give 280..320
     * by 180..220.
     */
    private void updateHandleBounds() {
        this.bottomRightBounds.left = this.bounds.right - ViewConfig.HANDLE_RADIUS;
        this.bottomRightBounds.top = this.bounds.bottom - ViewConfig.HANDLE_RADIUS;
        this.bottomRightBounds.right = this.bounds.right + ViewConfig.HANDLE_RADIUS;
        this.bottomRightBounds.bottom = this.bounds.bottom + ViewConfig.HANDLE_RADIUS;
        this.topLeftBounds.left = this.bounds.left - ViewConfig.HANDLE_RADIUS;
        this.topLeftBounds.top = this.bounds.top - ViewConfig.HANDLE_RADIUS;
        this.topLeftBounds.right = this.bounds.left + ViewConfig.HANDLE_RADIUS;
        this.topLeftBounds.bottom = this.bounds.top + ViewConfig.HANDLE_RADIUS;
    }

    @Override
    public RectF getBottomRightHandle() {
        return this.bottomRightBounds;
    }

    /** The same as getBottomRightHandle(), the rotate handle, under the name the text canvas gives it. */
    public RectF getRotateRect() {
        return this.getBottomRightHandle();
    }

    @Override
    public RectF getExtraHandle() {
        return null;
    }

    @Override
    public RectF getTopLeftHandle() {
        return this.topLeftBounds;
    }

    /** The same as getTopLeftHandle(), the close handle, under the name the text canvas gives it. */
    public RectF getCloseRect() {
        return this.getTopLeftHandle();
    }

    @Override
    public RectF getLeftHandle() {
        return this.originalBounds;
    }

    @Override
    public RectF getTopHandle() {
        return this.bottomLeftBounds;
    }

    @Override
    public RectF getRightHandle() {
        return this.topRightBounds;
    }

    @Override
    public RectF getBottomHandle() {
        return this.topRightExtraBounds;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isLocked2() {
        return this.locked;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Reports the flag set by setRelative and copy(), not the locked field.
     */
    @Override
    public boolean isLocked() {
        return this.selected;
    }

    public void setRelative(boolean relative) {
        this.selected = relative;
    }

    /**
     * Forces the alpha byte to 0xFF: 0x7F3366CC gives 0xFF3366CC.
     */
    public int getOpaqueColor() {
        return this.color | 0xFF000000;
    }

    public int getAlpha() {
        return this.alpha;
    }

    /**
     * Sets only the tag returned by getTag; the displayed text comes from setContent or
     * applyStyle.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getTag() {
        return this.text;
    }

    public RectF getContainerBounds() {
        return this.containerBounds;
    }

    /**
     * Changes only textPaint; the box and layout stay as they are until the next layout or
     * refresh.
     */
    public void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    public int getStyle() {
        return this.style;
    }

    public String getPlainText() {
        return this.spannedText.toString();
    }

    public String getText() {
        return this.getPlainText();
    }

    /**
     * Stores the value only; the paints keep their colors until applyStyle or resetStyle.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stores the percentage only; resetStyle applies it to the color.
     */
    public void setOpacity(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Adopts the given object as bounds without copying it and without updating the handles or
     * drawBounds.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * Reapplies the stored state: the color becomes the text paint's RGB with an alpha from the
     * opacity percentage, the background turns transparent, and the stored typeface goes to both
     * paints. A relative sticker is first moved to the container's top-left corner, keeping its
     * size. relayout then wraps the text to the current box width, and refreshBitmap re-centers
     * the box on that layout.
     */
    public void resetStyle(RectF containerBounds) {
        // Example: opacity 40 gives alpha 102, so an opaque text color 0xFF3366CC becomes
        // 0x663366CC.
        int alp = this.percentToAlpha(this.alpha);
        int oldColor = this.toOpaque(this.textPaint.getColor());
        this.color = this.alphaMask(alp) & oldColor;
        this.textPaint.setColor(this.color);
        GatedLogger.info("TextBean", "reInitData ------ color ------ " + this.color);
        this.bitmapPaint.setColor(this.color);
        this.bgPaint.setColor(0);
        // A null typeface here gives the paints the default typeface.
        this.textPaint.setTypeface(this.typeface);
        this.bitmapPaint.setTypeface(this.typeface);
        this.containerBounds = containerBounds;
        if(this.selected) {
            float w = this.bounds.width();
            float h = this.bounds.height();
            this.bounds.left = this.containerBounds.left;
            this.bounds.right = w + this.containerBounds.left;
            this.bounds.top = this.containerBounds.top;
            this.bounds.bottom = h + this.containerBounds.top;
            this.selected = false;
        }

        this.relayout();
        this.refreshBitmap(true);
    }

    /**
     * Sets maxWidth to the full box width so the text wraps inside the current box, then resyncs
     * the handles and drawBounds from bounds.
     */
    private void relayout() {
        this.maxWidth = this.bounds.width();
        float desired = StaticLayout.getDesiredWidth(this.spannedText, this.textPaint);
        if(desired > this.maxWidth) {
            desired = this.maxWidth;
        }

        this.layout = new StaticLayout(this.spannedText, this.textPaint, ((int) (desired + 1f)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.updateHandleBounds();
        this.drawBounds.set(this.bounds);
        if(!this.isTextMode()) {
            if(this.bitmap != null) {
                this.bitmap.recycle();
            }

            this.bitmap = Bitmap.createBitmap(((int) this.bounds.width()), ((int) this.bounds.height()), Bitmap.Config.ARGB_8888);
            this.bitmapCanvas = new Canvas(this.bitmap);
            this.bitmapCanvas.drawRoundRect(new RectF(0.0f, 0.0f, this.bounds.width(), this.bounds.height()), this.cornerRadius, this.cornerRadius, this.bgPaint);
            this.bitmapCanvas.translate(this.padding, this.padding);
            this.layout.draw(this.bitmapCanvas);
        }
    }

    /**
     * Replaces the text and re-renders it; the box resizes about its current center.
     */
    public void setContent(String content) {
        this.spannedText = new SpannableString(content);
        this.refreshBitmap(true);
    }

    public String getFontName() {
        return this.fontName;
    }

    /** The text is drawn with fake bold (set when the sticker is made). */
    public boolean isBold() {
        return this.textPaint.isFakeBoldText();
    }

    /** No style of a text sticker draws a text shadow. */
    public boolean isShadow() {
        return false;
    }

    public boolean isReady() {
        return this.ready;
    }

    /** A sticker with text to show; CanvasEditTextView drops the others (a text the user cleared). */
    public boolean isValid() {
        return this.spannedText != null && this.spannedText.length() > 0;
    }

    /**
     * Creates a sticker at (0, 0), so layoutText anchors it to the corner of a copy of this
     * container, then overwrites its bounds with a copy of this sticker's bounds. rotateBy on the
     * fresh sticker starts its raw angle at this sticker's snapped rotation. The copy has style 0
     * and gets only the font name, not the typeface. setTextSize does not relayout, and
     * setRelative(true) makes the next resetStyle move the copy to the container's corner.
     */
    public TextSticker copy() {
        TextSticker result = new TextSticker(this.getPlainText(), 0.0f, 0.0f, this.getColor(), new RectF(this.containerBounds));
        result.rotateBy(this.getRotation());
        result.setOpacity(this.getAlpha());
        result.setBounds(new RectF(this.getExtraBounds2()));
        result.setTextSize(this.getTextSize());
        result.setFontName(this.getFontName());
        result.setRelative(true);
        result.setColor(this.getColor());
        result.setText(this.getTag());
        return result;
    }

    static {
        MAX_WIDTH = ImageQuery.BASE_SIZE * 1.5f;
        // These values are computed once, when the class loads.
        BITMAP_PADDING = DensityUtil.dpToPx(4.0f);
        CORNER_RADIUS = DensityUtil.dpToPx(2.0f);
        COLOR_BLACK = Color.rgb(0, 0, 0);
        DEFAULT_X = DensityUtil.dpToPx(0.0f);
        DEFAULT_Y = DensityUtil.dpToPx(0.0f);
        SHADOW_OFFSET = DensityUtil.dpToPx(5.0f);
    }
}
