/*
 * Shows a transparency checkerboard behind the eraser area. createBackground replaces any previous
 * bitmap with a new one the size of the given rectangle and fills it by tiling the grid drawable.
 * onDraw scales that bitmap into the stored bounds only when it exists, is not recycled and the
 * bounds are non-empty. setBounds moves or resizes the drawn area without rebuilding the bitmap.
 * reset hides the view and frees the bitmap, so createBackground must run again before anything
 * shows.
 */
package com.dravelor.recorder.ui.image.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.R;

public class EraserBgView extends View {

    private Paint paint;
    private Bitmap bgBitmap;
    private RectF bounds;

    public EraserBgView(Context context) {
        this(context, null);
    }

    public EraserBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EraserBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            if (!bounds.isEmpty()) {
                // A null source rectangle draws the whole bitmap, stretched to fit the bounds if
                // setBounds changed them after the bitmap was made.
                canvas.drawBitmap(bgBitmap, null, bounds, paint);
            }
        }
    }

    // Renders a tiled transparency grid into a bitmap sized to the given bounds.
    public void createBackground(RectF bounds) {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        this.bounds.set(bounds);
        // Casting truncates, so bounds of 200.7 by 99.9 give a 200x99 bitmap. A zero width or
        // height makes createBitmap throw.
        int width = (int) this.bounds.width();
        int height = (int) this.bounds.height();
        bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);
        Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_grid);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, width, height, p);
        invalidate();
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
        invalidate();
    }

    public Bitmap getTransparentBgBitmap() {
        return bgBitmap;
    }

    public void reset() {
        setVisibility(GONE);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        this.bounds.setEmpty();
    }
}
