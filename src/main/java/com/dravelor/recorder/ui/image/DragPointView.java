/*
 * Draws a square resize-handle bitmap centred on each DragPoint in the list, turned 90 degrees for
 * horizontal points. It also finds the handle nearest to a touch point within a fixed snap
 * distance. The list is held by reference, so changes made to it later show only after the next
 * invalidate.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ScreenMetrics;

import java.util.List;

/**
 * view to draw Drag circle
 */
public class DragPointView extends View {

    private Paint paint;

    private List<DragPoint> dragPoints;

    private Bitmap handleBitmap;

    /**
     * Half the handle size, so each handle is drawn as a 2×radius square centred on its point.
     */
    private static final int handleRadius = ScreenMetrics.dpToPx(10);

    /**
     * Largest distance in pixels at which a touch still counts as grabbing a handle.
     */
    private static final int snapDistance = ScreenMetrics.dpToPx(20);

    public DragPointView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_layout_resize);
        // Scaled to exactly 2×handleRadius per side so the translate by handleRadius in onDraw
        // centres it.
        handleBitmap = Bitmap.createScaledBitmap(handleBitmap, 2*handleRadius, 2*handleRadius, false);
    }

    public void setDragPointList(List<DragPoint> dragPoints) {
        this.dragPoints = dragPoints;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragPoints == null || dragPoints.size() <= 0) return;
        for (DragPoint p : dragPoints) {
            canvas.save();
            canvas.translate(p.x - handleRadius, p.y - handleRadius);
            if (p.orientation == DragPoint.Orientation.horizontal) {
                // Rotating 90 degrees about the top-left corner swings the bitmap into negative x.
                // Translating by -2×radius in the rotated frame moves it back onto the same
                // square.
                canvas.rotate(90);
                canvas.translate(0, - 2 * handleRadius);
            }
            canvas.drawBitmap(handleBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Measures the straight-line distance to every point, and on a tie keeps the first index
     * because the comparison is strict. Example with snapDistance 20: a touch at (100,100) and a
     * point at (110,100) gives distance 10, so velocity becomes (10,0) and the index is returned.
     * A null argument, an empty list or a nearest distance above snapDistance returns -1 and
     * leaves velocity unchanged.
     */
    public int findNearestPoint(Point point, FloatPoint velocity) {
        if (point == null || velocity == null) return -1;
        float distance = -1;
        int index = -1;
        if (dragPoints != null && dragPoints.size() > 0) {
            for (int i = 0; i < dragPoints.size(); i++) {
                float offset = (float)Math.sqrt(Math.pow(Math.abs(point.x - dragPoints.get(i).x), 2) + Math.pow(Math.abs(point.y - dragPoints.get(i).y), 2));
                if (distance == -1 || offset < distance) {
                    distance = offset;
                    index = i;
                }
            }
        }
        if (distance <= snapDistance && index != -1) {
            velocity.set(dragPoints.get(index).x - point.x, dragPoints.get(index).y - point.y);
            return index;
        }
        return -1;
    }
}
