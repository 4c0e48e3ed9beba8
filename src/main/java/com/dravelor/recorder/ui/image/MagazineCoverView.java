package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An overlay, not a cell. onDraw uses bitmap, rect and paint exactly as they are set; setCover sets
 * the first two, and a null paint draws the bitmap as it is.
 */
public class MagazineCoverView extends View {
    Bitmap bitmap;
    private Paint paint;
    private RectF rect;

    public MagazineCoverView(Context context) {
        super(context);
    }

    public MagazineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cover picture and where it is stretched to, in this view's coordinates. */
    public void setCover(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        this.rect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,null,rect,paint);
        }
    }
}
