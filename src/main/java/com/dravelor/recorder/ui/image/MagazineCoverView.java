package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An overlay, not a cell. onDraw uses bitmap, rect and paint exactly as they are set.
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap,null,rect,paint);
    }
}
