/*
 * Represents the straight line through two points and evaluates y for a given x and x for a given
 * y. Horizontal and vertical lines are stored as flags with a fixed coordinate, so neither
 * evaluation divides by zero.
 */
package com.dravelor.recorder.utils;

public class LinearFunction {
    private boolean horizontal = false;
    private boolean vertical = false;
    private float horizontalY;
    private float verticalX;
    private float slope;
    private float intercept; 

    public LinearFunction(float x1, float y1, float x2, float y2) {
        // Horizontal is tested first, so two identical points count as a horizontal line at that
        // y.
        if (y1 == y2) {
            horizontal = true;
            horizontalY = y1;
        }
        else if (x1 == x2) {
            vertical = true;
            verticalX = x1;
        }
        else {
            // For (0,1) and (2,5): slope = 4 / 2 = 2 and intercept = 1 - 0 = 1, so yAt(3) = 7 and
            // xAt(5) = 2.
            slope = (y2 - y1) / (x2 - x1);
            intercept = y1 - slope * x1;
        }
    }
    
    public float getSlope() {
        return slope;
    }
    
    public boolean isHorizontal() {
        return horizontal;
    }
    
    public boolean isVertical() {
        return vertical;
    }

    public float yAt(float x) {
        // A vertical line has no single y, and 0 is returned for every x.
        return horizontal ? horizontalY :
                    vertical ? 0 :
                        slope * x + intercept;
    }
    
    public float xAt(float y) {
        // A horizontal line has no single x, and 0 is returned for every y.
        return horizontal ? 0 :
                    vertical ? verticalX :
                        (y -  intercept) / slope;
    }
}
