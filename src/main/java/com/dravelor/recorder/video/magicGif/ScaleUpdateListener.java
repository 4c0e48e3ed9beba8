/*
 * Applies each animated scale value to the container's transformer item for rect, then asks the
 * container to redraw. rect, container and container.transformer must all be set before the
 * animator starts.
 */
package com.dravelor.recorder.video.magicGif;

import android.animation.ValueAnimator;
import android.graphics.RectF;

class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    RectF rect;
    GifContainerView container;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float currentScale = (Float) animation.getAnimatedValue();
        container.transformer.applyScale(rect, currentScale);
        container.scheduleRedraw();
    }
}
