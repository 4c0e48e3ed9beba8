/*
 * Builds an ellipse-shaped Path for a Lottie layer from animated size and position values, and
 * caches it until an animation changes. The constructor registers both animations with the layer
 * and listens to them. onValueChanged marks the cache stale and invalidates the drawable. The next
 * getPath rebuilds the curve, offsets it and applies any trim path picked up by setContents.
 * addValueCallback lets callers override size or position through Lottie property keys.
 */
package com.dravelor.recorder.shapes;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dravelor.recorder.utils.KeyPathResolver;
import com.dravelor.recorder.utils.PathUtils;

import java.util.List;

public class RectangleContent implements PathContent, ContentsListener, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();

    private final String name;
    private final LottieDrawable drawable;
    private final com.airbnb.lottie.model.content.CircleShape shapeData;
    private final BaseKeyframeAnimation<?, PointF> size;
    private final BaseKeyframeAnimation<?, PointF> position;

    private TrimPath trimPath;
    /**
     * While true, getPath returns the cached path untouched. It becomes false again whenever
     * onValueChanged runs.
     */
    private boolean pathValid;

    public RectangleContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.BaseLayer layer,
                            com.airbnb.lottie.model.content.CircleShape rectangleShape) {
        this.name = rectangleShape.getName();
        this.drawable = drawable;
        this.size = rectangleShape.getSize().createAnimation();
        this.position = rectangleShape.getPosition().createAnimation();
        this.shapeData = rectangleShape;
        // The layer holds these animations, and the listeners added below route each of their
        // updates into onValueChanged.
        layer.addAnimation(size);
        layer.addAnimation(position);
        size.addUpdateListener(this);
        position.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    /**
     * Drops the cached path and asks for a redraw. The rebuild itself waits until the next getPath
     * call.
     */
    private void invalidate() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only trim paths that come earlier in the list and use Simultaneously mode apply. If
        // several match, the last one is kept, but every match still gets this as a listener.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPath) {
                TrimPath trimPath = (TrimPath) content;
                if (trimPath.getType() == ShapeTrimPath.Type.Simultaneously) {
                    this.trimPath = trimPath;
                    this.trimPath.addListener(this);
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();

        PointF size = this.size.getValue();
        // Half sizes centre the ellipse on the origin. A size of 100 by 60 spans x from -50 to 50
        // and y from -30 to 30 before the offset.
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;

        // 0.55228 is the usual cubic Bezier factor for a quarter ellipse. With halfWidth 50, the
        // horizontal control arm is about 27.6.
        float cpW = halfWidth * 0.55228f;
        float cpH = halfHeight * 0.55228f;

        // Four cubic segments approximating an ellipse; a reversed shape is drawn in the opposite direction.
        path.reset();
        if (shapeData.isReversed()) {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 - cpW, -halfHeight, -halfWidth, 0 - cpH, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 + cpH, 0 - cpW, halfHeight, 0, halfHeight);
            path.cubicTo(0 + cpW, halfHeight, halfWidth, 0 + cpH, halfWidth, 0);
            path.cubicTo(halfWidth, 0 - cpH, 0 + cpW, -halfHeight, 0, -halfHeight);
        } else {
            // The normal direction starts at the top (0, -halfHeight) and goes right, bottom, left
            // and back to the top. The reversed branch goes left first.
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 + cpW, -halfHeight, halfWidth, 0 - cpH, halfWidth, 0);
            path.cubicTo(halfWidth, 0 + cpH, 0 + cpW, halfHeight, 0, halfHeight);
            path.cubicTo(0 - cpW, halfHeight, -halfWidth, 0 + cpH, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 - cpH, 0 - cpW, -halfHeight, 0, -halfHeight);
        }


        PointF position = this.position.getValue();
        // Position is applied last as a translation, so a position of (200, 120) moves the centre
        // there without changing the shape.
        path.offset(position.x, position.y);

        path.close();


        // Trimming comes after the offset and close, so it works on the complete outline.
        PathUtils.applyTrimPath(path, trimPath);
        pathValid = true;
        return path;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                               KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        // Keys other than ELLIPSE_SIZE and POSITION are ignored. The unchecked casts rely on the
        // caller pairing each key with a PointF callback.
        if (property == com.airbnb.lottie.LottieProperty.ELLIPSE_SIZE) {
            size.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POSITION) {
            position.setValueCallback((LottieValueCallback<PointF>) callback);
        }
    }
}
