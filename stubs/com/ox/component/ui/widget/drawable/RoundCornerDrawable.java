/*
 * Stand-in for the maker's com.ox.component RoundCornerDrawable (not served by any registry):
 * wraps a drawable and draws it with rounded corners. radii holds eight values, an x/y pair for
 * each corner (top-left, top-right, bottom-right, bottom-left), as in Path.addRoundRect.
 * Bitmap content is drawn through a BitmapShader (anti-aliased edges); anything else is clipped.
 */
package com.ox.component.ui.widget.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RoundCornerDrawable extends Drawable implements Drawable.Callback {
    private final Drawable drawable;
    private final float[] radii;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap shaderBitmap;

    public RoundCornerDrawable(Drawable drawable, float[] radii) {
        this.drawable = drawable;
        this.radii = radii;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
        rect.set(bounds);
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        updateShader();
    }

    private void updateShader() {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            shaderBitmap = null;
            paint.setShader(null);
            return;
        }
        if (bitmap != shaderBitmap) {
            shaderBitmap = bitmap;
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        Rect b = getBounds();
        shaderMatrix.reset();
        shaderMatrix.setScale(b.width() / (float) bitmap.getWidth(), b.height() / (float) bitmap.getHeight());
        shaderMatrix.postTranslate(b.left, b.top);
        paint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != shaderBitmap) {
                updateShader();
            }
        }
        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
            canvas.drawPath(path, paint);
        } else {
            int save = canvas.save();
            canvas.clipPath(path);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return drawable != null && drawable.setState(state);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
