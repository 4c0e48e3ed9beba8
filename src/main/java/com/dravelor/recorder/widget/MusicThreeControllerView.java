/*
 * Draws one of three stroked icons, chosen by state and centred in the padded area. setProgress
 * switches to the downloading ring and clamps the value; setHasDownload switches to the check mark
 * or the arrow. The setters only change state and redraw. onDraw works out every size from the
 * smaller padded side on each pass, so the icon scales with the view. The stroke cap and join set
 * in the constructor are shared by all three drawings.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download control of an online music row, in one of three states: not downloaded (a
 * download arrow), downloading (a ring filling with the progress) and downloaded (a check mark).
 */
public class MusicThreeControllerView extends View {

    private static final int STATE_NOT_DOWNLOADED = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADED = 2;

    /**
     * Any value other than downloading or downloaded draws the arrow, through the default case.
     */
    private int state = STATE_NOT_DOWNLOADED;
    /** Download progress, 0 to 100. */
    private float progress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();

    public MusicThreeControllerView(Context context) {
        this(context, null);
    }

    public MusicThreeControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicThreeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Shows the downloading state with the given progress (0 to 100).
     */
    public void setProgress(float progress) {
        // For example, 150 becomes 100 and -5 becomes 0, so the arc never exceeds a full circle.
        this.progress = Math.max(0f, Math.min(100f, progress));
        state = STATE_DOWNLOADING;
        invalidate();
    }

    /**
     * Shows the downloaded state when true, otherwise the not-downloaded state.
     */
    public void setHasDownload(boolean hasDownload) {
        state = hasDownload ? STATE_DOWNLOADED : STATE_NOT_DOWNLOADED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The stroke is one fourteenth of the icon, but at least 2px, and the radius is reduced by
        // the stroke so the ring stays inside the view. Example: size 56 gives stroke 4 and r 24.
        float stroke = Math.max(2f, size / 14f);
        float r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        // The path is reused across draws, so it is cleared before each state adds its segments.
        path.reset();
        switch (state) {
            case STATE_DOWNLOADING:
                oval.set(cx - r, cy - r, cx + r, cy + r);
                paint.setColor(Color.LTGRAY);
                canvas.drawOval(oval, paint);
                paint.setColor(Color.DKGRAY);
                // The arc starts at the top (-90 degrees) and sweeps clockwise over the grey
                // track; progress 25 draws 90 degrees, a quarter ring.
                canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
                break;
            case STATE_DOWNLOADED:
                paint.setColor(Color.DKGRAY);
                // The check mark is two segments scaled by r, so it keeps its shape at any size.
                path.moveTo(cx - r * 0.6f, cy);
                path.lineTo(cx - r * 0.15f, cy + r * 0.45f);
                path.lineTo(cx + r * 0.65f, cy - r * 0.4f);
                canvas.drawPath(path, paint);
                break;
            default:
                paint.setColor(Color.DKGRAY);
                // The arrow is a vertical shaft, a chevron meeting the shaft's bottom tip, and a
                // separate base line below. Each piece begins with moveTo, so the pieces are not
                // joined.
                path.moveTo(cx, cy - r * 0.7f);
                path.lineTo(cx, cy + r * 0.4f);
                path.moveTo(cx - r * 0.45f, cy - r * 0.05f);
                path.lineTo(cx, cy + r * 0.4f);
                path.lineTo(cx + r * 0.45f, cy - r * 0.05f);
                path.moveTo(cx - r * 0.7f, cy + r * 0.75f);
                path.lineTo(cx + r * 0.7f, cy + r * 0.75f);
                canvas.drawPath(path, paint);
                break;
        }
    }
}
