/*
 * Stand-in for the maker's com.ox.graffiti ColorRadioButton (not served by any registry): a round
 * swatch in a RadioGroup. It carries a colour type (see GraffitoView: 0 image, 1 colour, 2+
 * mosaic), a colour and an image resource, and draws a ring around itself when checked.
 */
package com.ox.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ColorRadioButton extends RadioButton {
    private int type;
    private int color;
    private int image;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public ColorRadioButton(Context context, int type, int color, int image) {
        super(context);
        this.type = type;
        this.color = color;
        this.image = image;
        init();
    }

    public ColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = Attrs.getInt(attrs, "type", GraffitoView.COLOR_TYPE_COLOR);
        color = Attrs.getColor(context, attrs, "color", Color.RED);
        image = Attrs.getResource(attrs, "image", 0);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setText(null);
        int size = (int) Attrs.dp(getContext(), 36);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public int getImage() {
        return image;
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
        float outer = Math.min(cx, cy) - Attrs.dp(getContext(), 2);
        float inner = outer - Attrs.dp(getContext(), isChecked() ? 5 : 3);
        if (isChecked()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Attrs.dp(getContext(), 2));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, outer, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        int save = canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(clip);
        if (type == GraffitoView.COLOR_TYPE_IMAGE && image != 0) {
            Drawable d = ContextCompat.getDrawable(getContext(), image);
            if (d != null) {
                d.setBounds((int) (cx - inner), (int) (cy - inner), (int) (cx + inner), (int) (cy + inner));
                d.draw(canvas);
            }
        } else if (type >= 2) {
            // Mosaic swatch: a grey checker board.
            int cells = 4;
            float cell = inner * 2 / cells;
            for (int i = 0; i < cells; i++) {
                for (int j = 0; j < cells; j++) {
                    paint.setColor(((i + j) & 1) == 0 ? 0xff9e9e9e : 0xff616161);
                    float left = cx - inner + i * cell;
                    float top = cy - inner + j * cell;
                    canvas.drawRect(left, top, left + cell, top + cell, paint);
                }
            }
        } else {
            paint.setColor(color);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        canvas.restoreToCount(save);
    }
}
