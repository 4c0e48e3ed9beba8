package com.dravelor.recorder.utils;

import android.graphics.Point;

public class GeometryUtils2 {
    public static Double toRadians(float angle) {
        return angle * Math.PI / 180;
    }

    /**
     * Offsets (left, top) by radius*sin(angle) on x and radius*cos(angle) on y, with angle in
     * degrees. The flags choose subtraction. Example: radius 100, angle 30, (200, 200), both flags
     * true gives (150, 113), since the casts truncate toward zero.
     */
    public static Point computePoint(int radius, float angle, float left, float top, boolean isLeft, boolean isTop) {
        Point point = new Point();

        double angle1 = Math.sin(toRadians(angle));
        double angle2 = Math.cos(toRadians(angle));

        double result1 = radius * angle1;
        double result2 = radius * angle2;

        if (isLeft) {
            point.x = (int) (left - result1);
        } else {
            point.x = (int) (result1 + left);
        }

        if (isTop) {
            point.y = (int) (top - result2);
        } else {
            point.y = (int) (result2 + top);
        }

        return point;
    }
}
