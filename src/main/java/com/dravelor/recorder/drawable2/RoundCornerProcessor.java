/*
 * Turns a drawable into a RoundCornerDrawable using an eight-value radius array, with the alpha
 * step inherited from DrawableProcessor.
 */
package com.dravelor.recorder.drawable2;

import android.graphics.drawable.Drawable;

import com.ox.component.ui.widget.drawable.RoundCornerDrawable;

public class RoundCornerProcessor extends DrawableProcessor {

    private float[] radii;

    public RoundCornerProcessor(float radius) {
        setRadius(radius);
    }
    public RoundCornerProcessor(float[] radii) {
        this.radii = radii;
        uniformRadius = true;
    }

    private boolean uniformRadius;

    public void setRadius(float radius) {
        // The single radius is repeated into all eight slots.
        this.radii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        uniformRadius = false;
    }
    @Override
    public Drawable transform(Drawable drawable) {
        // A null or short array returns the input unchanged.
        if (radii == null || radii.length < 8) {
            return drawable;
        }
        return new RoundCornerDrawable(drawable, radii);
    }
}
