/*
 * Builds a star or regular polygon Path for a Lottie layer from animated point count, position,
 * rotation, radii and roundness, and caches it until any of these change. The constructor creates
 * one animation per shape property, creating inner radius and inner roundness only for stars. It
 * registers each animation with the layer and listens to it. onValueChanged clears the cache.
 * getPath then dispatches on the shape type to a builder, closes the result and applies the
 * simultaneous trim path picked up by setContents. addValueCallback routes Lottie property
 * overrides to the matching animation.
 */
package com.dravelor.recorder.shapes;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dravelor.recorder.utils.KeyPathResolver;
import com.dravelor.recorder.utils.PathUtils;

import java.util.List;

public class StarPolygonContent implements PathContent, ContentsListener, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();
    private final LottieDrawable drawable;
    private final String name;
    /**
     * Fixed at construction. It decides which animations exist and which builder getPath calls.
     */
    private final PolystarShape.Type type;

    private final BaseKeyframeAnimation<?, Float> points;
    private final BaseKeyframeAnimation<?, PointF> position;
    private final BaseKeyframeAnimation<?, Float> rotation;
    /**
     * Both inner animations are null for polygons, so any use of them must be limited to the Star
     * type or null-checked.
     */
    private final BaseKeyframeAnimation<?, Float> innerRadius;
    private final BaseKeyframeAnimation<?, Float> outerRadius;
    private final BaseKeyframeAnimation<?, Float> innerRoundness;
    private final BaseKeyframeAnimation<?, Float> outerRoundness;

    /**
     * getPath rebuilds only when this is false, and onValueChanged resets it to false.
     */
    private boolean pathValid;
    private TrimPath trimPath;

    public StarPolygonContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.BaseLayer layer, PolystarShape polystarShape) {
        this.drawable = drawable;
        this.name = polystarShape.getName();
        this.type = polystarShape.getType();

        this.points = polystarShape.getPoints().createAnimation();
        this.position = polystarShape.getPosition().createAnimation();
        this.rotation = polystarShape.getRotation().createAnimation();
        this.outerRadius =  polystarShape.getOuterRadius().createAnimation();
        this.outerRoundness = polystarShape.getOuterRoundedness().createAnimation();
        // Only stars have an inner ring of vertices. Every later use of the inner animations is
        // guarded by the type check or a null check.
        if (type == PolystarShape.Type.Star) {
            this.innerRadius = polystarShape.getInnerRadius().createAnimation();
            this.innerRoundness = polystarShape.getInnerRoundedness().createAnimation();
        } else {
            this.innerRadius = null;
            this.innerRoundness = null;
        }

        layer.addAnimation(points);
        layer.addAnimation(position);
        layer.addAnimation(rotation);
        layer.addAnimation(outerRadius);
        layer.addAnimation(outerRoundness);
        if (type == PolystarShape.Type.Star) {
            layer.addAnimation(this.innerRadius);
            layer.addAnimation(this.innerRoundness);
        }

        // Listening on every animation means any change to any property marks the path stale
        // through onValueChanged.
        points.addUpdateListener(this);
        position.addUpdateListener(this);
        rotation.addUpdateListener(this);
        outerRadius.addUpdateListener(this);
        outerRoundness.addUpdateListener(this);
        if (type == PolystarShape.Type.Star) {
            // noinspection ConstantConditions
            innerRadius.addUpdateListener(this);
            innerRoundness.addUpdateListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    private void invalidate() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only earlier trim paths in Simultaneously mode count. The last match is kept, and each
        // match gets this as a listener.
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
    public Path getPath() {
        if (pathValid) {
            return path;
        }
        // The same Path object is reset and refilled, so a caller still holding an earlier return
        // value sees the new shape.
        path.reset();

        // An unexpected type leaves the path empty, but it is still closed, trimmed and cached.
        switch (type) {
            case Star:
                createStarPath();
                break;
            case Polygon:
                createPolygonPath();
                break;
            default:
                break;
        }

        path.close();
        // Trimming runs on the fully built and closed outline.
        PathUtils.applyTrimPath(path, trimPath);
        pathValid = true;
        return path;
    }

    @Override
    public String getName() {
        return name;
    }

    private void createStarPath() {
        // The point count is kept fractional. For 5.4, the whole part gives five full points and
        // the fraction gives a smaller extra point.
        float points = this.points.getValue();

        // Start at "point" 0.
        double currentAngle = Math.toRadians((rotation == null ? 0.0 : rotation.getValue()) - 90.0);
        // For 5 points each point spans 72 degrees, so outer and inner vertices alternate every 36
        // degrees.
        float anglePerPoint = (float) (2 * Math.PI / points);
        float halfAnglePerPoint = anglePerPoint / 2f;
        // For 5.4 points, partialPointAmount is about 0.4 and hasPartialPoint is true. For a whole
        // count it is exactly 0.
        float partialPointAmount = points - (int) points;
        boolean hasPartialPoint = partialPointAmount != 0;
        if (hasPartialPoint) {
            // Advances the start by the missing share of half a step. For 5.4 points, half a step
            // is about 33.3 degrees and 0.6 of it is 20 degrees.
            currentAngle += (1.0f - partialPointAmount) * halfAnglePerPoint;
        }

        // Radius to the "outer" points
        float outerRadius = this.outerRadius.getValue();
        // Radius to the "inner" points
        float innerRadius = this.innerRadius.getValue();
        // Roundedness, 0 to 1
        float innerRoundedness = 0;
        // Roundness arrives as a percentage, so 50 becomes 0.5. A missing animation leaves the
        // value at 0, which means sharp corners.
        if (this.innerRoundness != null) {
            innerRoundedness = this.innerRoundness.getValue() / 100f;
        }
        float outerRoundedness = 0;
        if (this.outerRoundness != null) {
            outerRoundedness = this.outerRoundness.getValue() / 100f;
        }

        float x;
        float y;
        float partialPointRadius = 0;
        if (hasPartialPoint) {
            // The partial point sits between the two radii in proportion to the fraction. Outer
            // 100, inner 40 and fraction 0.4 give 40 + 60 * 0.4 = 64.
            partialPointRadius = (outerRadius - innerRadius) * partialPointAmount + innerRadius;
            x = (float) (partialPointRadius * Math.cos(currentAngle));
            y = (float) (partialPointRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            // After a partial start, the angle moves on by only half the fraction of a step
            // instead of the full half step used for a whole count.
            currentAngle += anglePerPoint * partialPointAmount / 2f;
        } else {
            x = (float) (outerRadius * Math.cos(currentAngle));
            y = (float) (outerRadius * Math.sin(currentAngle));
            path.moveTo(x, y);
            currentAngle += halfAnglePerPoint;
        }

        // Actual points in each "loop"
        double numPoints = Math.ceil(points) * 2;

        // numPoints is ceil(points) * 2, one inner and one outer vertex per point, so 5.4 points
        // give 12 segments. longSegment starts false, so the first vertex reached lies on the
        // inner radius.
        boolean longSegment = false;
        for (int i = 0; i < numPoints; i++) {
            float previousX = x;
            float previousY = y;
            // Radius of the point
            float r = longSegment ? outerRadius : innerRadius;
            // Each step normally turns half a point. When a partial radius was set, the
            // second-to-last step is shortened and the last vertex uses the partial radius,
            // matching the partial start.
            float dTheta = halfAnglePerPoint;
            if (partialPointRadius != 0 && i == numPoints - 2) {
                // The second to last point.
                dTheta = anglePerPoint * partialPointAmount / 2f;
            }
            if (partialPointRadius != 0 && i == numPoints - 1) {
                r = partialPointRadius;
            }
            // X and Y coordinates of the point.
            x = (float) (r * Math.cos(currentAngle));
            y = (float) (r * Math.sin(currentAngle));
            // With both roundness values at 0 the edges are straight lines. Any non-zero roundness
            // turns every segment into a cubic curve.
            if (innerRoundedness == 0 && outerRoundedness == 0) {
                path.lineTo(x, y);
            } else {
                // Each control direction is the vertex's angle minus 90 degrees, perpendicular to
                // its radius line, so the curve runs tangent to the circle through that vertex.
                float cp1Theta = (float) (Math.atan2(previousY, previousX) - Math.PI / 2f);
                float cp1Dx = (float) Math.cos(cp1Theta);
                float cp1Dy = (float) Math.sin(cp1Theta);
                float cp2Theta = (float) (Math.atan2(y, x) - Math.PI / 2f);
                float cp2Dx = (float) Math.cos(cp2Theta);
                float cp2Dy = (float) Math.sin(cp2Theta);

                // The vertex just left and the one being reached lie on opposite rings, so radius
                // and roundness swap with longSegment. Going outward, the previous vertex is
                // inner.
                float previousPointRoundedness = longSegment ? innerRoundedness : outerRoundedness;
                float currentPointRoundedness = longSegment ? outerRoundedness : innerRoundedness;
                float previousPointRadius = longSegment ? innerRadius : outerRadius;
                float currentPointRadius = longSegment ? outerRadius : innerRadius;

                // Control point offsets, scaled by radius and roundedness.
                float cp1x = cp1Dx * (previousPointRadius * previousPointRoundedness * 0.47829f);
                // Arm length scales with both radius and roundness. With either at 0, that end of
                // the curve collapses onto its vertex.
                float cp1y = previousPointRadius * previousPointRoundedness * 0.47829f * cp1Dy;
                float cp2x = currentPointRadius * currentPointRoundedness * 0.47829f * cp2Dx;
                float cp2y = currentPointRadius * currentPointRoundedness * 0.47829f * cp2Dy;

                // The partial first and last vertices get their arms scaled by the same fraction,
                // for example to 0.4 of normal length.
                if (hasPartialPoint) {
                    if (i == 0) {
                        // First point
                        cp1y *= partialPointAmount;
                        cp1x *= partialPointAmount;
                    } else if (i == numPoints - 1) {
                        // Last point
                        cp2y *= partialPointAmount;
                        cp2x *= partialPointAmount;
                    }
                }

                // Subtracting the first arm and adding the second makes the curve leave the
                // previous vertex heading forward around the centre and reach the current vertex
                // from behind.
                path.cubicTo(previousX - cp1x, previousY - cp1y, cp2x + x, cp2y + y,
                        x, y);
            }

            // The angle advances after drawing, so each vertex sits at the angle left by the
            // previous step.
            currentAngle += dTheta;

            longSegment = !longSegment;
        }

        // The outline is built around the origin and then moved to the animated position.
        PointF position = this.position.getValue();
        path.offset(position.x, position.y);
        path.close();
    }

    private void createPolygonPath() {
        // Polygons drop any fraction, so 5.9 points draws a pentagon.
        int points = (int) Math.floor(this.points.getValue());

        // Start at "point" 0.
        double currentAngle = Math.toRadians((rotation == null ? 0.0 : rotation.getValue()) - 90.0);

        // For a hexagon each step is 60 degrees. With rotation 0, starting at minus 90 degrees
        // puts the first vertex straight up in screen coordinates.
        float anglePerPoint = (float) (2 * Math.PI / points);

        float outerRoundedness = outerRoundness.getValue() / 100f;
        float radius = outerRadius.getValue();
        float x;
        float y;
        float previousX;
        float previousY;
        // Initial starting points.
        x = (float) (radius * Math.cos(currentAngle));
        y = (float) (radius * Math.sin(currentAngle));
        path.moveTo(x, y);
        // Add points.
        currentAngle += anglePerPoint;
        // Draws one edge per vertex. The last edge ends a full turn after the start angle, back at
        // the first vertex.
        for (int i = 0; i < Math.ceil(points); i++) {
            previousX = x;
            previousY = y;
            x = (float) (radius * Math.cos(currentAngle));
            y = (float) (radius * Math.sin(currentAngle));

            // Zero roundness gives straight edges. Otherwise each edge is a cubic whose arms are a
            // quarter of radius times roundness, so radius 80 with roundness 50 gives arms of 10.
            if (outerRoundedness != 0) {
                // Control directions are perpendicular to each vertex's radius line, as in the
                // star builder.
                float cp1Theta = (float) (Math.atan2(previousY, previousX) - Math.PI / 2f);
                float cp1dX = (float) Math.cos(cp1Theta);
                float cp1dY = (float) Math.sin(cp1Theta);

                float cp2Theta = (float) (Math.atan2(y, x) - Math.PI / 2f);
                float cp2dX = (float) Math.cos(cp2Theta);
                float cp2dY = (float) Math.sin(cp2Theta);

                // Scale by radius and roundedness.
                float cp1x = radius * outerRoundedness * 0.25f;
                float cp2x = radius * outerRoundedness * 0.25f;

                path.cubicTo(previousX - cp1dX * cp1x, previousY - cp1dY * cp1x,
                        x + cp2dX * cp2x, y + cp2dY * cp2x, x, y);
            } else {
                path.lineTo(x, y);
            }

            currentAngle += anglePerPoint;
        }

        PointF position = this.position.getValue();
        path.offset(position.x, position.y);
        path.close();
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                               KeyPath currentPartialKeyPath) {
        KeyPathResolver.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        // Each Lottie property key maps to one animation. Inner radius and inner roundness keys
        // are ignored for polygons because those animations are null, and unknown keys do nothing.
        if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_POINTS) {
            points.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_ROTATION) {
            rotation.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POSITION) {
            position.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_INNER_RADIUS && innerRadius != null) {
            innerRadius.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_OUTER_RADIUS) {
            outerRadius.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_INNER_ROUNDEDNESS && innerRoundness != null) {
            innerRoundness.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == com.airbnb.lottie.LottieProperty.POLYSTAR_OUTER_ROUNDEDNESS) {
            outerRoundness.setValueCallback((LottieValueCallback<Float>) callback);
        }
    }
}
