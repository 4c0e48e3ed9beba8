/*
 * Draws an inline image vertically centred on the text's ascent-to-descent band. getSize widens
 * the line metrics so a tall image fits, and draw moves the image so its middle meets the middle
 * of that band. Both read width and height from getBounds, so the drawable's bounds must be set
 * before the span is laid out.
 */
package com.dravelor.recorder.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn centred on the text line instead of sitting on the baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        android.graphics.Rect bounds = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int center = textMetrics.ascent + textHeight / 2;
            // Line metrics only grow, never shrink. For example, ascent -30 and descent 10 give
            // center -10; a 60px image needs -40 to 20, so ascent becomes -40 and descent 20.
            fm.ascent = Math.min(textMetrics.ascent, center - bounds.height() / 2);
            fm.descent = Math.max(textMetrics.descent, center + bounds.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is bounds.right, which equals the image width when the bounds start at 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // (descent + ascent) / 2 is the band's middle as an offset from the baseline y. For
        // example, y 100, ascent -30 and descent 10 give textCenter 90, so a 40px image is drawn
        // from 70.
        int textCenter = y + (metrics.descent + metrics.ascent) / 2;
        int transY = textCenter - drawable.getBounds().height() / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
