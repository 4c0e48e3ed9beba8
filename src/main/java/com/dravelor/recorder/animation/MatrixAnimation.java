/*
 * Animates a view's matrix between two matrices by blending each of the nine entries on its own,
 * in straight lines, with the animation's interpolated time. The endpoints are copied in when set,
 * so they can be changed after construction. The last frame's matrix stays in place once the
 * animation ends.
 */
package com.dravelor.recorder.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a matrix from one value to another: each frame's transformation matrix is the
 * interpolation of the nine values.
 */
public class MatrixAnimation extends Animation {

    /**
     * Each array holds the nine entries in the order Matrix.getValues gives them; current is
     * reused for every frame rather than allocated.
     */
    private final float[] from = new float[9];
    private final float[] to = new float[9];
    private final float[] current = new float[9];

    public MatrixAnimation(Matrix fromMatrix, Matrix toMatrix) {
        setFromMatrix(fromMatrix);
        setToMatrix(toMatrix);
        setFillAfter(true);
    }

    public void setFromMatrix(Matrix matrix) {
        matrix.getValues(from);
    }

    public void setToMatrix(Matrix matrix) {
        matrix.getValues(to);
    }

    /** setFromMatrix and setToMatrix under the names the image view uses. */
    public void setStartMatrix(Matrix matrix) {
        setFromMatrix(matrix);
    }

    public void setEndMatrix(Matrix matrix) {
        setToMatrix(matrix);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < 9; i++) {
            // Example: an entry going from 1 to 3 at interpolatedTime 0.5 gives 1 + (3 - 1) * 0.5
            // = 2.
            current[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(current);
    }
}
