/*
 * A content whose geometry others can take as an android.graphics.Path.
 */
package com.dravelor.recorder.shapes;

import android.graphics.Path;

/**
 * A content that gives its shape as a path (an ellipse, a star...), for the group to fill, stroke
 * or clip with.
 */
public interface PathContent extends Content {
    Path getPath();
}
