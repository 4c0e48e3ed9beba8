/*
 * Adds an optional animated change of image matrix to PhotoView. setAnimationImageMatrix starts a
 * 250 ms MatrixAnimation from the current image matrix to the target. Each onDraw then samples it
 * at the current animation time and sets the result as the image matrix until it ends.
 * setAnimationEnable(true) must come first: it creates the Transformation that onDraw fills, and
 * while disabled the target matrix is ignored.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.dravelor.recorder.animation.MatrixAnimation;
import com.dravelor.recorder.image.PhotoView;

public class RotatableImageView extends PhotoView {

    private boolean animationEnabled = false;
    private boolean animating = false;
    private MatrixAnimation animation = null;
    private Transformation transformation = null;

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEnable(boolean enable) {
        animationEnabled = enable;

        if (enable && transformation == null) {
            transformation = new Transformation();
        }
    }

    public void setAnimationImageMatrix(Matrix matrix) {
        if (animationEnabled) {
            animating = true;

            // One animation object is reused; each call resets its start and end matrices, so a
            // new call restarts from wherever the image is now.
            if (animation == null) {
                animation = new MatrixAnimation(getImageMatrix(), matrix);
                animation.setDuration(250);
            }

            animation.setStartMatrix(getImageMatrix());
            animation.setEndMatrix(matrix);
            animation.start();

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animationEnabled) {
            if (animation != null && !animation.hasEnded()) { // 非停止动画中
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                // A sample equal to the current matrix only asks for another frame.
                if (transformation.getMatrix().equals(getImageMatrix())) invalidate();
                else setImageMatrix(transformation.getMatrix());
            } else { // 动画已结束
                animating = false;
            }
        }
    }

}
