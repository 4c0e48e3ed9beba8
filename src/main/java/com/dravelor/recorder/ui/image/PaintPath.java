/*
 * Pairs a Path with the Paint used to draw it, both set in the constructor.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintPath {

    private Path path;

    private Paint paint;

    public PaintPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
