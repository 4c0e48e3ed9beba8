/*
 * Draws a full-width white strip with a circular hole, using a circle cut from a drawable as the
 * eraser. Each constructor builds that mask with toCircle, puts it half over the strip's top edge,
 * and copies the duration from TabAnimConfig. animateDrop animates the mask's vertical offset and
 * invalidates on every frame so onDraw redraws the hole, while slideView moves the whole view by
 * its own height.
 */
package com.dravelor.recorder.widget.bottomlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ScreenMetrics;

public class XTabView extends View {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Bitmap maskBitmap;
    /**
     * Sized to the screen width and to the circle diameter in pixels. The static circleDiameter is
     * already set when this runs, but ScreenMetrics must hold positive sizes, or createBitmap
     * throws.
     */
    Bitmap fillBitmap = Bitmap.createBitmap(ScreenMetrics.screenWidth, ScreenMetrics.dpToPx(circleDiameter), Bitmap.Config.ARGB_8888);
    Bitmap sourceBitmap;
    /**
     * Top of the mask within the view. Starting at minus half the mask width puts the circle's
     * lower half over the strip.
     */
    private float offsetY;
    private ValueAnimator animator;
    private static float circleDiameter = 76.0f;
    private long duration;

    public XTabView(Context context) {
        super(context);
        fillBitmap.eraseColor(Color.parseColor("#ffffff"));
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.batman);
        maskBitmap = toCircle(sourceBitmap);
        offsetY = -(float) maskBitmap.getWidth() / 2;
        duration=TabAnimConfig.DURATION;
    }

    public XTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillBitmap.eraseColor(Color.parseColor("#ffffff"));
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.batman);
        maskBitmap = toCircle(sourceBitmap);
        offsetY = -(float) maskBitmap.getWidth() / 2;
        duration=TabAnimConfig.DURATION;
    }

    public XTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillBitmap.eraseColor(Color.parseColor("#ffffff"));
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.batman);
        maskBitmap = toCircle(sourceBitmap);
        offsetY = -(float) maskBitmap.getWidth() / 2;
        duration=TabAnimConfig.DURATION;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer makes DST_OUT erase only the white fill, not what lies beneath this
        // view. restoreToCount then composites the strip with its hole.
        int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(fillBitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, getWidth() / 2.0f - (float) (maskBitmap.getWidth()) / 2, offsetY, paint);
        // Cleared so the next frame draws the fill normally instead of erasing.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    /**
     * The first call creates the animator and plays it forward, whatever animReverse says; later
     * calls play it forward or in reverse. offsetY goes from minus half to minus the full mask
     * height, which lifts the circle until its bottom meets the top edge and closes the hole;
     * reverse reopens it.
     */
    public void animateDrop(boolean animReverse) {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(-(float) maskBitmap.getHeight() / 2, -(float) maskBitmap.getHeight());
            animator.setDuration(duration);
            animator.setRepeatCount(0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offsetY = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            if (!animReverse) {
                animator.start();
            } else {
                animator.reverse();
            }
        }
        slideView(animReverse, this);
    }

    private void slideView(boolean animReverse, View contentView) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, animReverse ? 1.0f: 0.0f , Animation.RELATIVE_TO_SELF,
                animReverse ? 0.0f : 1.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        contentView.animate().setDuration(duration);
    }

    /**
     * Paints the source's top-left area, unscaled, into a circle whose diameter is
     * dpToPx(circleDiameter), although the local is named radius; CLAMP repeats edge pixels. A 228
     * px diameter gives center (114, 114) and radius 114.
     */
    public Bitmap toCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = ScreenMetrics.dpToPx(circleDiameter);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//设置画笔无锯齿
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output); //初始化画布绘制的图像到output上
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);   //建立着色器
        paint.setShader(shader);
        canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint); //画圆圈

        return output;
    }
}
