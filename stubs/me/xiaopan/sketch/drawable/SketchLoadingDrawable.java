/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Shown while a request loads: draws the placeholder it wraps. */
public class SketchLoadingDrawable extends Drawable {
    private final Drawable wrappedDrawable;

    public SketchLoadingDrawable(Drawable wrappedDrawable) {
        this.wrappedDrawable = wrappedDrawable;
    }

    /** The placeholder shown while loading; may be null. */
    public Drawable getWrappedDrawable() {
        return wrappedDrawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrappedDrawable != null) {
            wrappedDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return wrappedDrawable != null ? wrappedDrawable.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable != null ? wrappedDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable != null ? wrappedDrawable.getIntrinsicHeight() : -1;
    }
}
