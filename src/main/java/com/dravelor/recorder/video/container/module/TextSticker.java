/*
 * Lays out a string into a padded box on the screen, renders it into a bitmap in one of four color
 * styles, and keeps that box, its corner handles and a snapped rotation in step as the sticker is
 * moved, scaled or rotated. textBounds is the working rectangle. centerAt and updateBitmap size it
 * from a StaticLayout around a centre. scaleBy and adjustToMatrix replace it with a scaled copy
 * and scale padding, corner radius, text size and wrap width by the same factor. The handles, and
 * in most paths bounds, are refreshed from it, but the bitmap is redrawn only through
 * updateBitmap, so moving or scaling alone does not re-render it.
 */
package com.dravelor.recorder.video.container.module;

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
import com.dravelor.recorder.utils.GeometryUtils;

public class TextSticker implements Sticker {
    /**
     * Layout of the text with textPaint at the current wrap width, rebuilt by centerAt,
     * updateBitmap, scaleBy and adjustToMatrix.
     */
    private StaticLayout layout;
    /**
     * Text paint whose size is multiplied on every accepted scale, while plainPaint stays at 38sp.
     */
    private TextPaint textPaint;
    /**
     * Paint for the rounded background; the style mode sets its color, which is transparent in
     * style 0.
     */
    private Paint fillPaint;

    private SpannableString text;

    /**
     * Working box in screen coordinates: the text plus padding on each side. getExtraBounds2 hands
     * out this same object, but scaleBy and adjustToMatrix replace it with a new one, so
     * references taken earlier stop following the sticker.
     */
    private RectF textBounds;
    private RectF bottomRightHandle;
    private RectF topRightHandle;
    private RectF topLeftHandle;

    /**
     * Nothing in this class writes these four rectangles, so getExtraHandle, getTopHandle,
     * getRightHandle and getLeftHandle return empty ones.
     */
    private RectF extraHandle = new RectF();

    private RectF extraBounds = new RectF();

    private RectF bottomLeftHandle = new RectF();
    private RectF rotateBounds = new RectF();

    private boolean selected = false;

    /**
     * Reused by getRotateMatrix on each call.
     */
    private Matrix rotateMatrix;

    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Copy of startmatrix from the previous adjustToMatrix call; it is null until the first call,
     * which takes a different path.
     */
    private Matrix baseMatrix;

    /**
     * Width at which text wraps: the screen width less 40dp. It is scaled along with the text
     * size, so a scaled sticker breaks its lines at about the same words.
     */
    private float maxTextWidth = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(40.0f);
    /**
     * Upper limit, 1.5 screen widths, on the box width that scaleBy and adjustToMatrix accept;
     * ViewConfig.minSize is the lower limit.
     */
    private static final float maxWidth = DensityUtil.getScreenWidth() * 1.5f;
    /**
     * Values at the initial size. padding and cornerRadius start from them and scale with the
     * sticker, while renderText always uses these base values.
     */
    private static final float basePadding = DensityUtil.dpToPx(8.0f);
    private static final float baseCornerRadius = DensityUtil.dpToPx(4.0f);

    private float cornerRadius = baseCornerRadius;
    private float padding = basePadding;

    /**
     * rotateBy snaps totalRotation to a nearby multiple of 90 degrees to get rotation. The raw sum
     * is kept so that a later small turn can leave the snap.
     */
    private float rotation = 0;
    private float totalRotation = 0;

    private boolean enabled = true;
    private boolean dirty = false;



    private String fontName;

    private TextPaint plainPaint;

    // the ARGB color stored as a hex AARRGGBB value
    private int color = 0xffffffff;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public boolean isLocked() {
        return false;
    }


    public static final int BLACK = Color.rgb(0, 0, 0);
    public static final int ZERO_OFFSET = DensityUtil.dpToPx(0.0f);
    public static final int HANDLE_SIZE = DensityUtil.dpToPx(0.0f);
    public static final int EDGE_WIDTH = DensityUtil.dpToPx(5.0f);


    // styles:
    // 0 - text in the chosen color, no background
    // 1 - black or white text on a rectangle of the chosen color
    // 2 - text in the chosen color on a gray rectangle
    // 3 - text in the chosen color on a black rectangle
    private int styleMode = 0;

    /**
     * Copy of textBounds returned by getBounds. centerAt, updateBitmap, scaleBy, translateBy and
     * accepted adjustToMatrix steps keep it in step; scaleInRect and setPosition do not.
     */
    private RectF bounds = new RectF();

    /**
     * Lays the text out at the default 38sp bold size, centred on (x, y), in style 0, so color
     * becomes the text color. A null text returns before anything is created and leaves the paints
     * and rectangles null.
     */
    public TextSticker(String text, float x, float y, int color) {
        if (text == null) {
            return;
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DensityUtil.spToPx(38.0f));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        this.text = new SpannableString(text);

        textBounds = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        rotateMatrix = new Matrix();

        initPaints();


        // centerAt must come first, because updateBitmap, reached through applyStyle, returns
        // without drawing while textBounds is still empty.
        centerAt(x, y);
        applyStyle(color, 0, text);

    }


    /**
     * Rebuilds a sticker centred on rect and as wide as rect, with the given rotation, style and
     * font. Example: if the default layout gives a 232px box and rect is 464px wide, scaleBy(2)
     * doubles the padding, corner radius, text size and wrap width. A factor that takes the width
     * outside minSize or maxWidth is ignored, and the default size is kept.
     */
    public TextSticker(String text, RectF rect, float rotation, int color, Typeface typeface, String fontName, int style) {
        if (text == null) {
            return;
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DensityUtil.spToPx(38.0f));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        this.text = new SpannableString(text);


        textBounds = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        rotateMatrix = new Matrix();

        initPaints();

        // The angle is taken as given, without the 90-degree snap.
        this.rotation = rotation;
        this.totalRotation = rotation;

        this.styleMode = style;

        // This sets only colors and font. It has to come before centerAt, which measures the text
        // with the typeface it sets.
        applyStyleWithFont(color, style, text, typeface, fontName);
        // With an empty rect, textBounds stays empty, so updateBitmap below returns and the
        // sticker has no bitmap.
        if (!rect.isEmpty()) {
            centerAt(rect.centerX(), rect.centerY());
            scaleBy(rect.width() / textBounds.width());
        }

        updateBitmap(true);
    }


    /**
     * plainPaint follows textPaint's color and typeface but not its bold flag or later size
     * changes; renderText draws with it.
     */
    private void initPaints() {
        plainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        plainPaint.setAntiAlias(true);
        plainPaint.setColor(0xFFFFFFFF);
        plainPaint.setTextSize(DensityUtil.spToPx(38.0f));
    }

    /**
     * Measures the text on one line and caps that width at maxTextWidth, so longer text wraps. It
     * then builds a box of that width and the layout's height, plus padding on every side, centred
     * on (x, y). Example: width 200, height 100 and padding 16 at (500, 300) give left 384, top
     * 234, right 616, bottom 366.
     */
    public void centerAt(float x, float y) {
        float width = StaticLayout.getDesiredWidth(text, textPaint);

        if (width > maxTextWidth) {
            width = maxTextWidth;
        }

        // The extra pixel stops the cast to int from making the layout narrower than the measured
        // line, which would wrap it.
        layout = new StaticLayout(text, textPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = layout.getHeight();

        textBounds.left = x - (width / 2f) - padding;
        textBounds.top = y - (height / 2f) - padding;
        textBounds.right = textBounds.left + width + padding * 2;
        textBounds.bottom = textBounds.top + height + padding * 2;

        updateHandles();
        bounds.set(textBounds);
    }

    /**
     * Replaces the text, color and style, then re-renders around the current centre. In style 1
     * the chosen color fills the box and the text is black on white and white on anything else:
     * 0xFFFFFFFF gives black text, 0xFFFF0000 gives white text. An unknown style is stored, but
     * all paint colors stay as they were.
     */
    public void applyStyle(int color, int style, String text) {
        styleMode = style;
        this.color = color;

        this.text = new SpannableString(text);

        switch (styleMode) {
            case 1:
                if (this.color == 0xFFFFFFFF) {
                    textPaint.setColor(0xFF000000);
                    plainPaint.setColor(0xFF000000);
                } else {
                    textPaint.setColor(0xFFFFFFFF);
                    plainPaint.setColor(0xFFFFFFFF);
                }
                fillPaint.setColor(this.color);
                break;
            case 2:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(0xFF888888);
                break;
            case 3:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(0xFF000000);
                break;
            case 0:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }

        updateBitmap(true);
    }

    /**
     * Sets the same colors as applyStyle, plus a typeface when one is given and the font name, but
     * does no re-layout or re-render. updateBitmap must follow, as it does in the second
     * constructor.
     */
    public void applyStyleWithFont(int color, int style, String text, Typeface typeface, String fontName) {

        styleMode = style;
        this.color = color;

        this.text = new SpannableString(text);

        switch (styleMode) {
            case 1:
                if (this.color == 0xFFFFFFFF) {
                    textPaint.setColor(0xFF000000);
                    plainPaint.setColor(0xFF000000);
                } else {
                    textPaint.setColor(0xFFFFFFFF);
                    plainPaint.setColor(0xFFFFFFFF);
                }
                fillPaint.setColor(this.color);
                break;
            case 2:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(0xFF888888);
                break;
            case 3:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(0xFF000000);
                break;
            case 0:
                textPaint.setColor(this.color);
                plainPaint.setColor(this.color);
                fillPaint.setColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }

        if (typeface != null) {
            textPaint.setTypeface(typeface);
            plainPaint.setTypeface(typeface);
        }

        this.fontName = fontName;

    }

    /**
     * Unlike applyStyleWithFont, this passes a null typeface to both paints instead of skipping
     * it. The sticker is then laid out and rendered again.
     */
    public void setFont(Typeface typeface, String fontName) {
        textPaint.setTypeface(typeface);
        plainPaint.setTypeface(typeface);
        this.fontName = fontName;

        updateBitmap(true);
    }

    /**
     * Rebuilds the layout for the current text and paint and refits textBounds around its current
     * centre, so a longer text grows evenly in both directions, then redraws the bitmap. Nothing
     * changes while textBounds is empty, as it is before the first centerAt. The previous bitmap
     * is recycled, so a bitmap taken from an earlier getBitmap must not be drawn after this call.
     */
    public void updateBitmap(boolean isCache) {

        if (textBounds.isEmpty()) {
            return;
        }

        float width = StaticLayout.getDesiredWidth(text, textPaint);

        if (width > maxTextWidth) {
            width = maxTextWidth;
        }

        layout = new StaticLayout(text, textPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float height = layout.getHeight();

        float centerX = textBounds.centerX();
        float centerY = textBounds.centerY();
        textBounds.left = centerX - (width / 2f) - padding;
        textBounds.top = centerY - (height / 2f) - padding;
        textBounds.right = textBounds.left + width + padding * 2;
        textBounds.bottom = textBounds.top + height + padding * 2;

        updateHandles();

        bounds.set(textBounds);

        // Text with any character that isPrintable accepts goes to renderText, which draws at the
        // base size and padding with plainPaint. Other text is drawn here at the sticker's current
        // scale.
        if (hasPrintableText()) {
            renderText();
        } else {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // The bitmap matches the scaled box and is at least 1×1, so createBitmap never gets
            // zero.
            int w = (int) textBounds.width();
            int h = (int) textBounds.height();
            w = Math.max(1, w);
            h = Math.max(1, h);

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            RectF rect = new RectF(0, 0, w, h);
            canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, fillPaint);
            // The layout is drawn inside the padding, on top of the rounded background.
            canvas.translate(padding, padding);
            layout.draw(canvas);
        }
    }

    /**
     * Draws the text unscaled: plainPaint stays at 38sp, and the box uses basePadding and
     * baseCornerRadius. The bitmap size therefore does not follow scaleBy; only the wrap width,
     * capped by the scaled maxTextWidth, does.
     */
    private void renderText() {

        int width = (int) (StaticLayout.getDesiredWidth(text, plainPaint) + 1);
        if (width > maxTextWidth) {
            width = (int) maxTextWidth;
        }

        StaticLayout staticLayout = new StaticLayout(text, plainPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, false);
        int height = staticLayout.getHeight();

        width = Math.max(1, width);
        height = Math.max(1, height);

        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(width + (int) (basePadding * 2), height + (int) (basePadding * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        RectF rect = new RectF(0, 0, width + (int) (basePadding * 2), height + (int) (basePadding * 2));
        canvas.drawRoundRect(rect, baseCornerRadius, baseCornerRadius, fillPaint);

        canvas.translate(TextSticker.basePadding, TextSticker.basePadding);
        staticLayout.draw(canvas);
    }


    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Rotates by the negated snapped angle about the centre of textBounds. The same Matrix object
     * is returned every time, so a caller who keeps it sees it overwritten by the next call.
     */
    @Override
    public Matrix getRotateMatrix() {
        rotateMatrix.setRotate(-rotation, textBounds.centerX(), textBounds.centerY());
        return rotateMatrix;
    }


    @Override
    public RectF getExtraBounds2() {
        return textBounds;
    }

    /**
     * Skew, perspective and flip requests leave a text sticker unchanged.
     */
    @Override
    public void setSkewX(float x) {

    }

    @Override
    public void setSkewY(float y) {

    }

    @Override
    public void setPerspective(float x) {

    }

    private boolean flipped = false;
    private boolean mirrored = false;

    @Override
    public void setFlip(float x) {

    }


    /**
     * Adds angle to the raw total and derives the shown rotation from it. Examples: a total of 88
     * has remainder 88, which is above 87, so rotation becomes 88 + 90 − 88 = 90. A total of −2
     * becomes 0, 45 stays 45, and −89 becomes −89 − 90 + 89 = −90.
     */
    @Override
    public void rotateBy(float angle) {
        totalRotation += angle;

        float mod = totalRotation % 90;

        // snap to a multiple of 90 degrees when within 3 degrees of it
        if (Math.abs(mod) >= 0 && Math.abs(mod) < 3) {
            rotation = totalRotation - mod;
        } else if (Math.abs(mod) > 87) {
            if (mod > 0) {
                rotation = totalRotation + 90 - mod;
            } else {
                rotation = totalRotation - 90 - mod;
            }
        } else {
            rotation = totalRotation;
        }
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Turns a drag from (x1, y1) to (x2, y2) into a scale and a turn about the box centre. The
     * scale is the ratio of the two points' distances from the centre, so a move from 50px out to
     * 100px out gives 2. Each point's angle comes from GeometryUtils.angleBetween, measured
     * against a reference point one pixel right of the centre. It is negated when
     * GeometryUtils.quadrant reports 1 or 2, and the turn is the second angle minus the first.
     */
    @Override
    public void rotateAroundPoints(float x1, float y1, float x2, float y2) {
        float centerX = textBounds.centerX();
        float centerY = textBounds.centerY();

        // find vectors
        float mdx = x1 - centerX;
        float mdy = y1 - centerY;
        float adx = x2 - centerX;
        float ady = y2 - centerY;

        // scale
        float ratio = (float) (Math.sqrt(adx * adx + ady * ady) / Math.sqrt(mdx * mdx + mdy * mdy));

        // angle
        double fixedAngle = GeometryUtils.angleBetween(centerX, centerY, x1, y1, centerX + 1, centerY);
        double movedAngle = GeometryUtils.angleBetween(centerX, centerY, x2, y2, centerX + 1, centerY);

        int quad1 = GeometryUtils.quadrant(mdx, mdy);
        int quad2 = GeometryUtils.quadrant(adx, ady);

        double diff = movedAngle;
        if (quad2 == 1 || quad2 == 2) {
            diff = -diff;
        }
        if (quad1 == 1 || quad1 == 2) {
            fixedAngle = -fixedAngle;
        }
        diff -= fixedAngle;

        // scaleBy may refuse the factor, but the rotation is applied either way.
        scaleBy(ratio);
        rotateBy((float) diff);
    }

    /**
     * Scales textBounds about its centre, and changes nothing if the result would be narrower than
     * ViewConfig.minSize or wider than maxWidth. Otherwise padding, corner radius, text size and
     * wrap width are multiplied by the same factor, so a factor of 2 on a 232px box gives 464px
     * and twice the text size. The bitmap is not redrawn here.
     */
    @Override
    public void scaleBy(float factor) {
        Matrix geometryMatrix = new Matrix();
        geometryMatrix.setScale(factor, factor, textBounds.centerX(), textBounds.centerY());

        RectF rect = new RectF();
        geometryMatrix.mapRect(rect, textBounds);

        if (rect.width() < ViewConfig.minSize) {
            return;
        }
        if (rect.width() > maxWidth) {
            return;
        }

        padding *= factor;
        cornerRadius *= factor;
        textPaint.setTextSize(textPaint.getTextSize() * factor);

        maxTextWidth *= factor;

        float width = StaticLayout.getDesiredWidth(text, textPaint);

        if (width > maxTextWidth) {
            width = maxTextWidth;
        }

        layout = new StaticLayout(text, textPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // textBounds becomes the new rect object, so references taken earlier from getExtraBounds2
        // keep the old box.
        textBounds = rect;

        updateHandles();
        bounds.set(textBounds);
    }

    /**
     * Writes into the existing textBounds object the given rect scaled by scaleFactor about the
     * current box centre. Padding, text size, bounds and the bitmap are left as they were.
     */
    @Override
    public void scaleInRect(RectF rect, float scaleFactor) {
        Matrix geometryMatrix = new Matrix();
        geometryMatrix.setScale(scaleFactor, scaleFactor, textBounds.centerX(), textBounds.centerY());
        geometryMatrix.mapRect(textBounds, rect);

        updateHandles();
    }

    /**
     * Moves and scales the sticker to follow a change in a base matrix, with textBounds handled in
     * coordinates relative to the top-left of clipRect. The change is startmatrix combined with
     * the inverse of a reference matrix. On the first call the reference is the step that scales
     * endRect to the width of endClipRect and moves it to the centre of endClipRect; on later
     * calls it is the startmatrix saved by the previous call. The mapped box gives a scale and a
     * centre shift, and endMatrix is overwritten with that scale about the box centre.
     */
    @Override
    public void adjustToMatrix(RectF endRect, RectF endClipRect, Matrix startmatrix, Matrix endMatrix, RectF clipRect) {
        if (baseMatrix == null) {
            RectF rect = new RectF();

            RectF startRect = new RectF(textBounds);
            startRect.offset(-clipRect.left, -clipRect.top);
            RectF endRect2 = new RectF(endClipRect);
            endRect2.offset(-clipRect.left, -clipRect.top);

            // Example: endRect 400 wide and endClipRect 800 wide give a ratio of 2, so the
            // inverted step halves sizes before startmatrix is applied.
            float ratio = endRect2.width() / endRect.width();

            Matrix adjustMatrix = new Matrix();
            adjustMatrix.postScale(ratio, ratio, endRect.centerX(), endRect.centerY());
            adjustMatrix.postTranslate(endRect2.centerX() - endRect.centerX(), endRect2.centerY() - endRect.centerY());

            adjustMatrix.invert(adjustMatrix);

            Matrix transformMatrix = new Matrix(startmatrix);
            transformMatrix.preConcat(adjustMatrix);
            transformMatrix.mapRect(rect, startRect);

            float scale = rect.width() / startRect.width();

            float diffX = rect.centerX() - startRect.centerX();
            float diffY = rect.centerY() - startRect.centerY();

            endMatrix.reset();
            endMatrix.setScale(scale, scale, startRect.centerX(), startRect.centerY());
            endMatrix.mapRect(rect, startRect);

            // Back to screen coordinates, then moved by the centre shift of the mapped box, since
            // the scale above was applied about the unmoved centre.
            rect.offset(clipRect.left, clipRect.top);
            rect.offset(diffX, diffY);

            // The size limits are tested on the scaled bounds, before the scale is applied.
            if (rect.width() >= ViewConfig.minSize && rect.width() <= maxWidth) {
                padding *= scale;
                cornerRadius *= scale;
                textPaint.setTextSize(textPaint.getTextSize() * scale);

                maxTextWidth *= scale;

                float width = StaticLayout.getDesiredWidth(text, textPaint);

                if (width > maxTextWidth) {
                    width = maxTextWidth;
                }

                layout = new StaticLayout(text, textPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

                textBounds = rect;

                updateHandles();
                bounds.set(textBounds);
            }

            // Saved after the step even when the size limits rejected it, so later calls measure
            // from this matrix.
            baseMatrix = new Matrix();
            baseMatrix.set(startmatrix);

        } else {
            RectF rect = new RectF();

            RectF startRect = new RectF(textBounds);
            startRect.offset(-clipRect.left, -clipRect.top);
            // baseMatrix is inverted in place; the end of this branch overwrites it with
            // startmatrix, so each call applies only the change since the previous one.
            baseMatrix.invert(baseMatrix);

            Matrix transformMatrix = new Matrix(startmatrix);
            transformMatrix.preConcat(baseMatrix);
            transformMatrix.mapRect(rect, startRect);

            float ratio = rect.width() / startRect.width();

            float diffX = rect.centerX() - startRect.centerX();
            float diffY = rect.centerY() - startRect.centerY();

            endMatrix.reset();
            endMatrix.setScale(ratio, ratio, startRect.centerX(), startRect.centerY());
            endMatrix.mapRect(rect, startRect);

            rect.offset(clipRect.left, clipRect.top);
            rect.offset(diffX, diffY);

            // Same limits and scaling as in the first branch, using the ratio of the mapped width
            // to the current width.
            if (rect.width() >= ViewConfig.minSize && rect.width() <= maxWidth) {
                padding *= ratio;
                cornerRadius *= ratio;
                textPaint.setTextSize(textPaint.getTextSize() * ratio);

                maxTextWidth *= ratio;

                float width = StaticLayout.getDesiredWidth(text, textPaint);

                if (width > maxTextWidth) {
                    width = maxTextWidth;
                }

                layout = new StaticLayout(text, textPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

                textBounds = rect;

                updateHandles();
                bounds.set(textBounds);
            }

            baseMatrix.set(startmatrix);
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
     * Moves textBounds, bounds and the three corner handles by the same offset without recomputing
     * them; the layout and the bitmap do not depend on position.
     */
    @Override
    public void translateBy(float x, float y) {
        textBounds.offset(x, y);

        this.bottomRightHandle.offset(x, y);
        this.topLeftHandle.offset(x, y);
        this.topRightHandle.offset(x, y);
        this.bounds.offset(x, y);
    }

    /**
     * Places textBounds at rect shifted back by the offsets, taking rect's size as well. For
     * example, rect (100, 100, 300, 200) with offsets (20, 10) gives (80, 90, 280, 190). bounds is
     * not refreshed.
     */
    @Override
    public void setPosition(RectF rect, float xOffset, float yOffset) {
        textBounds.left = rect.left - xOffset;
        textBounds.right = rect.right - xOffset;
        textBounds.top = rect.top - yOffset;
        textBounds.bottom = rect.bottom - yOffset;

        updateHandles();
    }

    /**
     * Returns true as soon as one character passes isPrintable; an empty text gives false.
     */
    private boolean hasPrintableText() {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (isPrintable(c)) {
                return true;
            }
        }
        return false;
    }

    // true for control characters, surrogates and other characters outside the XML character range
    private boolean isPrintable(char c) {
        // A char never exceeds 65535, so the last test always holds. The result is true for
        // characters below a space other than 0, tab, newline and return, for U+D800 to U+DFFF,
        // and for U+FFFE and U+FFFF.
        return c != 0 &&
                c != '\t' &&
                c != '\n' &&
                c != '\r' &&
                ((c < ' ') || (c > '\ud7ff')) &&
                ((c < '\ue000') || (c > '\ufffd')) &&
                ((c < 65536) || (c > 1114111));
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The field is not cleared, so getBitmap keeps returning the recycled bitmap until
     * updateBitmap makes a new one.
     */
    @Override
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Each handle is a square with sides of 2 × ViewConfig.handleSize, centred on the
     * bottom-right, top-left or top-right corner of textBounds. The handles are rebuilt from
     * textBounds rather than offset, so they follow a box that has been replaced or resized.
     */
    private void updateHandles() {
        bottomRightHandle.left = textBounds.right - ViewConfig.handleSize;
        bottomRightHandle.top = textBounds.bottom - ViewConfig.handleSize;
        bottomRightHandle.right = textBounds.right + ViewConfig.handleSize;
        bottomRightHandle.bottom = textBounds.bottom + ViewConfig.handleSize;

        topLeftHandle.left = textBounds.left - ViewConfig.handleSize;
        topLeftHandle.top = textBounds.top - ViewConfig.handleSize;
        topLeftHandle.right = textBounds.left + ViewConfig.handleSize;
        topLeftHandle.bottom = textBounds.top + ViewConfig.handleSize;

        topRightHandle.left = textBounds.right - ViewConfig.handleSize;
        topRightHandle.top = textBounds.top - ViewConfig.handleSize;
        topRightHandle.right = textBounds.right + ViewConfig.handleSize;
        topRightHandle.bottom = textBounds.top + ViewConfig.handleSize;

    }

    @Override
    public RectF getBottomRightHandle() {
        return bottomRightHandle;
    }

    @Override
    public RectF getExtraHandle() {
        return extraHandle;
    }

    @Override
    public RectF getTopLeftHandle() {
        return topLeftHandle;
    }

    @Override
    public RectF getLeftHandle() {
        return rotateBounds;
    }


    @Override
    public RectF getTopHandle() {
        return extraBounds;
    }

    @Override
    public RectF getRightHandle() {
        return bottomLeftHandle;
    }


    /**
     * The bottom handle is the top-right corner square from updateHandles.
     */
    @Override
    public RectF getBottomHandle() {
        return topRightHandle;
    }

    public int getStyleMode() {
        return styleMode;
    }

    /**
     * Returns the current text as a plain String, without spans.
     */
    public String getText() {
        return text.toString();
    }

    public String getFontName() {
        return this.fontName;
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public int getColor() {
        return color;
    }

}
