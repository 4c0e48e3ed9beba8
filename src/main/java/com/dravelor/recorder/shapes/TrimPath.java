/*
 * Wraps a Lottie ShapeTrimPath as a content. Its start, end and offset become keyframe animations
 * that the owning layer advances, and the trim listens to all three. Any change to one of them is
 * passed on to the listeners that path contents register through addListener, which then read the
 * current values through the getters.
 */
package com.dravelor.recorder.shapes;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The trim of a shape group: the animated start and end (percent of the path length) and offset
 * (degrees) that cut the paths of the contents after it. Each change is passed on to the listeners.
 */
public class TrimPath implements Content, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final ShapeTrimPath.Type type;
    /**
     * Filled by addListener and notified in the order the listeners were added.
     */
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
    private final BaseKeyframeAnimation<?, Float> start;
    private final BaseKeyframeAnimation<?, Float> end;
    private final BaseKeyframeAnimation<?, Float> offset;

    public TrimPath(BaseLayer layer, ShapeTrimPath trimPath) {
        name = trimPath.getName();
        type = trimPath.getType();
        start = trimPath.getStart().createAnimation();
        end = trimPath.getEnd().createAnimation();
        offset = trimPath.getOffset().createAnimation();
        // Adding the animations to the layer lets the layer set their progress as the animation
        // plays.
        layer.addAnimation(start);
        layer.addAnimation(end);
        layer.addAnimation(offset);
        // The trim listens to each of the three itself, so a single listener added through
        // addListener hears changes to any of them.
        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // Uses an indexed loop over the list rather than an iterator.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // A trim acts on the contents; it takes nothing from them.
    }

    @Override
    public String getName() {
        return name;
    }

    public ShapeTrimPath.Type getType() {
        return type;
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return start;
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return end;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return offset;
    }
}
