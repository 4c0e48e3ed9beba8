/*
 * Draws a row of star bitmaps, centered horizontally, that shows a rating as full, half and empty
 * stars. onMeasure stores the measured size and recomputes the star size through setMaxRating.
 * onDraw lays the stars out left to right using that size. setRating stores the value and requests
 * a redraw. The rating starts at maxRating, so all stars are full by default.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

public class RatingBar extends View {
    private Bitmap emptyStar;
    private Bitmap fullStar;
    private Bitmap halfStar;

    private int measuredWidth;
    private int measuredHeight;
    private int starSize;
    private int starSpacing = 4;//px
    private int maxRating = 5;
    private float rating = maxRating;

    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    private Rect starSrc;
    private Rect starDest;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * 初始化资源
     */
    private void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // Adds anti-aliasing and bitmap filtering while drawing, which smooths the scaled star
        // bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        fullStar = BitmapFactory.decodeResource(getResources(), R.drawable.commercialize_ad_star);
        halfStar = BitmapFactory.decodeResource(getResources(), R.drawable.commercialize_star_half);
        emptyStar = BitmapFactory.decodeResource(getResources(), R.drawable.commercialize_star_blank);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        setMaxRating(maxRating);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null source rect draws each star bitmap whole, scaled into starDest.
        starSrc = null;
        starDest = new Rect(0, 0, starSize, starSize);

        canvas.setDrawFilter(drawFilter);

        // 初始化起始位置
        starDest.left = (measuredWidth - starSize * maxRating - starSpacing * (maxRating - 1)) / 2;
        starDest.right = starDest.left + starSize;

        // With a width of 200, five 36 px stars and 4 px spacing, the row is 196 px wide, so the
        // first star starts at x = 2.
        for (int i = 0; i < maxRating; i++) {
            if (i > 0) {
                starDest.left = starDest.right + starSpacing;
                starDest.right = starDest.left + starSize;
            }

            // A star is full when i + 1 <= rating, half when rating lies in [i + 0.5, i + 1), and
            // empty otherwise. A rating of 3.7 gives three full stars, one half and one empty; 3.4
            // gives three full and two empty.
            if (i + 0.5f <= rating) {
                if ((i + 1) > rating) {
                    canvas.drawBitmap(halfStar, starSrc, starDest, paint);
                } else {
                    canvas.drawBitmap(fullStar, starSrc, starDest, paint);
                }

            } else {
                canvas.drawBitmap(emptyStar, starSrc, starDest, paint);
            }
        }
    }

    public void setRating(float rating) {
        this.rating = rating;
        // postInvalidate allows this to be called off the UI thread.
        postInvalidate();
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;

        // Gives the largest square that fits maxRating stars plus spacing into the width, capped
        // by the height. Width 200 and height 40 give min((200 - 16) / 5, 40) = 36. Uses the size
        // saved by the last onMeasure.
        starSize = Math.min(((measuredWidth - (this.maxRating - 1) * starSpacing)) / this.maxRating, measuredHeight);
    }
}
