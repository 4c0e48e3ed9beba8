package com.dravelor.recorder.drawable2;

import android.graphics.drawable.Drawable;

public abstract class DrawableProcessor {

    /**
     * -1 means no alpha is applied, because process only sets alpha when it is above zero, so 0 is
     * skipped as well.
     */
    private int alpha = -1;

    /**
     * Thực hiện xử lý đối với drawable.
     * @param drawable drawable
     * @return drawable mới nếu có thay đổi, nếu không trả lại drawable cũ
     */
    public final Drawable process(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable drawableNew = transform(drawable);
        if (alpha > 0 && drawableNew != null) {
            drawableNew.setAlpha(alpha);
        }
        // A null from transform falls back to the input, so a non-null input never yields null.
        return drawableNew != null ? drawableNew : drawable;
    }

    /**
     * Biến đổi logic, có thể trả lại null
     */
    public abstract Drawable transform(Drawable drawable);

}
