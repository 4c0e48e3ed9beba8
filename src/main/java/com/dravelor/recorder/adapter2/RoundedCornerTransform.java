/*
 * This Glide bitmap transformation first center-crops the image to the requested size, then paints
 * it into an ARGB_8888 bitmap with rounded corners. transform does the crop and hands the result
 * to createRoundBitmap, which draws the rounded copy. updateDiskCacheKey adds the radius to
 * Glide's cache key, so images with different radii are cached separately.
 */
package com.dravelor.recorder.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornerTransform(Context context, int radius) {
        super();
        // The radius is given in dp and scaled by the system display density, so 12 at density 3.0
        // becomes 36 px.
        this.radius = (float) radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return createRoundBitmap(pool, source);
    }

    private Bitmap createRoundBitmap(BitmapPool bitmapPool, Bitmap source) {
        if (source == null) return null;
        // A pooled bitmap of the same size is reused when the pool has one, and a new bitmap is
        // allocated only if the pool returns null.
        Bitmap resultBitmap = bitmapPool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (resultBitmap == null) {
            resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        // The CLAMP shader fills the rounded rectangle with the source pixels, and the corner
        // areas outside it get no paint.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
        return resultBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The fixed string plus the radius forms the cache identity, so 12 and 16 dp produce
        // different keys, and changing the string stops earlier cached results from matching.
        messageDigest.update(("com.dravelor.recorder.adapter.GlideRoundTransform" + radius).getBytes(CHARSET));
    }
}
