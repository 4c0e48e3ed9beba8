/*
 * View that draws one stroked circle in the highlight colour, inset so the stroke stays inside the
 * view. The Paint is static, so all instances share it; the first attach creates it from the
 * application Context, and every instance therefore uses the same colour.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;

public class ArcBgView extends View {

    public static final int STROKE_WIDTH = DensityUtil.dpToPx(3);
    private static Paint strokePaint;

    public ArcBgView(Context context) {
        super(context);
    }

    public ArcBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        super.onAttachedToWindow();
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.highlight_color));
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(STROKE_WIDTH);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        // The radius subtracts half the stroke plus half a pixel; e.g. width 100 px and a 9 px
        // stroke give 50 - 4 - 0.5 = 45.5, so the stroke's outer edge sits at 50.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - STROKE_WIDTH / 2 - 0.5F , strokePaint);
    }
}
