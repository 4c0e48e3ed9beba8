/*
 * A radio button drawn as a round swatch in place of the platform button: a filled colour circle,
 * a resource bitmap, or a circle filled with that bitmap as a pattern, chosen by type. Colour,
 * type, image and the highlight flag come from XML attributes. The checked state shows as a ring
 * drawn with a static Paint that all instances share. The static paints are built once in the
 * class initializer.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;

public class ColorRadioButton extends RadioButton {

    private static Paint highlightPaint;
    private static Paint overlayPaint;
    /**
     * The static initializer reads this value; declaring it above that block means it is set
     * before the block runs.
     */
    public static final int strokeWidth = DensityUtil.dpToPx(3);

    private int color;
    private int type;
    private int imageResId;
    private Bitmap bitmap;

    private Paint colorPaint;
    private Paint bitmapPaint;

    private boolean showHighlight;
    private static Rect insetBounds;
    private static Rect fullBounds;

    /**
     * The defaults set here are overwritten right away by initAttributes, which takes its own
     * defaults from the typed array.
     */
    public ColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint();
        color = 0xFF000000;
        type = 0;
        imageResId = -1;
        initAttributes(context, attrs);
    }

    public ColorRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapPaint = new Paint();
        color = 0xFF000000;
        type = 0;
        imageResId = -1;
        initAttributes(context, attrs);
    }

    static {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.highlight_color));
            highlightPaint.setStrokeJoin(Paint.Join.ROUND);
            highlightPaint.setStrokeWidth(strokeWidth);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setAntiAlias(true);
        }

        if (overlayPaint == null) {
            overlayPaint = new Paint();
            // setAlpha then replaces this colour's zero alpha byte, leaving the paint at alpha 179
            // over the same RGB values.
            overlayPaint.setColor(0x455A64);
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setAntiAlias(true);
            overlayPaint.setAlpha(179);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // colorPaint is created in initAttributes, which each constructor runs, so it is non-null
        // here.
        this.colorPaint.setColor(color);
        super.invalidate();
    }

    public int getType() {
        return type;
    }

    public int getImage() {
        return imageResId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // postInvalidate allows this setter to be called from a non-UI thread.
        super.postInvalidate();
    }

    public void setType(int type) {
        // Changes the drawing mode without requesting a redraw.
        this.type = type;
    }

    public ColorRadioButton(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Indices 0 to 3 follow the ColorRadioButton styleable order: colour, type, image and
        // highlight flag. type defaults to -1, which onDraw draws as a plain colour circle.
        TypedArray tA = context.obtainStyledAttributes(attrs, R.styleable.ColorRadioButton);
        this.color = tA.getColor(0, 0xB3455A64);
        this.type = tA.getInt(1, -1);
        this.imageResId = tA.getResourceId(2, -1);
        this.bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        this.showHighlight = tA.getBoolean(3, true);
        this.colorPaint = new Paint();
        this.colorPaint.setColor(color);
        this.colorPaint.setStyle(Paint.Style.FILL);
        this.colorPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        tA.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        // Invalidates so the highlight ring appears or disappears as soon as the checked state
        // changes.
        super.setChecked(checked);
        super.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // These rectangles are static, so they take the size of whichever button draws first, and
        // every instance shares them.
        if (insetBounds == null) {
            insetBounds = new Rect(2, 2, getWidth() - 2, getHeight() - 2);
        }
        if (fullBounds == null) {
            fullBounds = new Rect(0, 0, getWidth() - 1, getHeight() - 1);
        }

        // type -1 draws a solid circle in color, type 0 draws the bitmap scaled into a square
        // inset 4 px, and any other type fills a circle with the bitmap as a shader.
        if (this.type == -1) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - 4, this.colorPaint);
           if (this.color == -1) {
                // White swatch: draw a dark ring so it stays visible, then restore the highlight paint.
                highlightPaint.setColor(0xFF262626);
                highlightPaint.setStrokeWidth(this.strokeWidth - 1.5f);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (this.getWidth() / 2) - this.strokeWidth / 2 - .5f, highlightPaint);
                highlightPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.highlight_color));
                highlightPaint.setStrokeWidth(this.strokeWidth);
            }
        } else if (this.type == 0) {
            if (this.bitmap != null)
                canvas.drawBitmap(this.bitmap, null, new Rect(4, 4, getWidth() - 4, getHeight() - 4), null);
        } else {
            if (this.bitmap != null) {
                // REPEAT tiles the bitmap horizontally and MIRROR flips alternate tiles
                // vertically; with a null bitmap the circle uses bitmapPaint as it stands, which
                // is plain black unless an earlier draw set a shader.
                BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                bitmapPaint.setShader(shader);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - 4, bitmapPaint);
        }

        if (this.isChecked() && this.showHighlight) {
            // The radius keeps the stroke inside the view: width 48 and strokeWidth 6 give radius
            // 20.5, so the stroke covers 17.5 to 23.5 from the centre.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - this.strokeWidth / 2 - .5f, highlightPaint);
        }
    }
}
