/*
 * Stand-in for the maker's com.ox.graffiti BrushWidthRadioButtonOld (not served by any registry): a radio item for a
 * brush width (px; from app:brushWidth in layouts) that shows a dot of that width, ringed when
 * checked.
 */
package com.ox.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BrushWidthRadioButtonOld extends RadioButton {
    private float brushWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushWidthRadioButtonOld(Context context, float brushWidth) {
        super(context);
        this.brushWidth = brushWidth;
        init();
    }

    public BrushWidthRadioButtonOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushWidth = Attrs.getDimension(context, attrs, "brushWidth", Attrs.dp(context, 12));
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setText(null);
    }

    public float getBrushWidth() {
        return brushWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Attrs.dp(getContext(), 36);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy) - Attrs.dp(getContext(), 4);
        float r = Math.min(max, Math.max(Attrs.dp(getContext(), 1.5f), brushWidth / 2f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? Color.WHITE : 0xffaaaaaa);
        canvas.drawCircle(cx, cy, r, paint);
        if (isChecked()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Attrs.dp(getContext(), 1.5f));
            canvas.drawCircle(cx, cy, max + Attrs.dp(getContext(), 2), paint);
        }
    }
}
