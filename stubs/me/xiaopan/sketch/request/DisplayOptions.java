/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

import me.xiaopan.sketch.shaper.ImageShaper;

/** Options of a request that shows its image in a view. */
public class DisplayOptions extends LoadOptions {
    /**
     * Nothing here sets these, so both stay null, unlike Sketch.
     */
    private ShapeSize shapeSize;
    private ImageShaper shaper;

    /** The size to show the image at, or null for the bitmap's own. */
    public ShapeSize getShapeSize() {
        return shapeSize;
    }

    /** The outline to show the image in, or null for a plain rectangle. */
    public ImageShaper getShaper() {
        return shaper;
    }
}
