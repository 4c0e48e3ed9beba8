/*
 * Turns a TrimPath's percent and degree values into the fractions Lottie's trim helper takes, and
 * lets that helper change the given Path.
 */
package com.dravelor.recorder.utils;

import android.graphics.Path;

import com.airbnb.lottie.utils.Utils;
import com.dravelor.recorder.shapes.TrimPath;

/**
 * Cuts a shape's path to the part its trim keeps.
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * Without a trim the path stays whole. The trim's start and end are percentages and its offset
     * degrees; Lottie takes them as fractions of the path and of a full turn.
     */
    public static void applyTrimPath(Path path, TrimPath trimPath) {
        if (trimPath == null) {
            return;
        }
        // For example start 25, end 75 and offset 90 become 0.25, 0.75 and 0.25.
        Utils.applyTrimPathIfNeeded(path, trimPath.getStart().getValue() / 100f,
                trimPath.getEnd().getValue() / 100f, trimPath.getOffset().getValue() / 360f);
    }
}
