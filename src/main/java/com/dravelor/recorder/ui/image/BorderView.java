/*
 * Draws nothing of its own. On each draw it walks its siblings in the parent and strokes a frame
 * along each MagazineChildRectfView's viewRect, converted to this view's coordinates. The cell
 * rects are read at draw time, so changes show on this view's next redraw.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;

/**
 * An overlay of a MagazineCollageRelativeLayout, not a cell: draws a white frame of
 * image_magazinecollage_border_width inside each MagazineChildRectfView of its parent, so the
 * cells stand apart.
 */
public class BorderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is centred on the path, so the draw loop insets by half of it to keep the
        // whole border inside a cell. For example, a 4 px width shrinks the rect by 2 px on each
        // side.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.image_magazinecollage_border_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a ViewGroup parent there are no cells to frame.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        float half = paint.getStrokeWidth() / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View c = parent.getChildAt(i);
            if (c instanceof MagazineChildRectfView) {
                // viewRect is in the parent's coordinates; this view's own offset is taken off,
                // and the stroke is kept inside the cell.
                rect.set(((MagazineChildRectfView) c).viewRect);
                rect.offset(-getLeft(), -getTop());
                rect.inset(half, half);
                canvas.drawRect(rect, paint);
            }
        }
    }
}
