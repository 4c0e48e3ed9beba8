/*
 * Static plane-geometry helpers. They compute the angle at a vertex by the law of cosines, the
 * quadrant of a point, a length ratio for a rotated rectangle, a 0–360 degree angle from a line's
 * slope plus a quadrant, and the axis-aligned bounds of four corners. The methods share no state.
 * rotationAngle expects a quadrant number in the 1–4 form that quadrant returns.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.RectF;

import com.dravelor.recorder.utils.LinearFunction;

public class GeometryUtils {

	/**
	 * Returns the angle at point a, in degrees. The sides are a = |bc|, b = |ac| and c = |ab|, and
	 * cos A = (b² + c² − a²) / 2bc. For a = (0,0), b = (1,0), c = (0,1) this gives (1 + 1 − 2) / 2
	 * = 0, so the result is 90. If a coincides with b or c, the fraction is 0/0 and the result is
	 * NaN.
	 */
	public static double angleBetween(float ax, float ay, float bx, float by, float cx, float cy) {
		double a = Math.sqrt((cx - bx) * (cx - bx) + (cy - by) * (cy - by));
		double b = Math.sqrt((cx - ax) * (cx - ax) + (cy - ay) * (cy - ay));
		double c = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
		// clamp to the valid acos domain to absorb rounding errors
		return Math.toDegrees(Math.acos(Math.max(Math.min((b * b + c * c - a * a) / (b * 2.0 * c), 1.0), -1.0)));
	}
	
	/**
	 * Only the origin returns 0. Each half-axis belongs to exactly one quadrant: +x to 1, −y to 2,
	 * −x to 3 and +y to 4. For example, (−1,−1) is in quadrant 2.
	 */
	public static int quadrant(float x, float y) {
		return x > 0 && y <= 0 ? 1 : x <= 0 && y < 0 ? 2 : x < 0 && y >= 0 ? 3 : x >= 0 && y > 0 ? 4 : 0;
	}
	
	/**
	 * Projects the diagonal onto an axis turned by |rotation| and divides by the shorter side, so
	 * the sign of rotation is ignored. For 3×4 at 0° the diagonal is 5 and cos(53.13°) = 0.6, so
	 * the result is 5·0.6/3 = 1. At 53.13° the cosine is 1 and the result is 5/3.
	 */
	public static float rotatedLength(float rotation, float width, float height) {
		if (width <= height) {
			return (float) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) * Math.cos(Math.atan(height / width) - Math.toRadians(Math.abs(rotation)))) / width;
		} else {
			return (float) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) * Math.cos(Math.toRadians(90) - Math.atan(height / width) - Math.toRadians(Math.abs(rotation)))) / height;
        }
	}
	
	/**
	 * Axis-parallel lines ignore the slope and map quadrants 1–4 to 0, 90, 180 and 270. Other
	 * lines start from the acute angle |atan(slope)|. For slope −1 in quadrant 2 that is 45, which
	 * becomes 135. Any other quadrant value, such as 0, leaves d unchanged.
	 */
	public static double rotationAngle(LinearFunction function, int quadrant) {
		double d = 0;
		if (function.isVertical() || function.isHorizontal()) {
			if (quadrant == 1) {
				d += 0;
			} else if (quadrant == 2) {
				d += 90;
			} else if (quadrant == 3) {
				d += 180;
			} else if (quadrant == 4) {
				d += 270;
            }    
        } else {
			d = Math.abs(Math.toDegrees(Math.atan(function.getSlope())));
			if (quadrant == 1) {
			} else if (quadrant == 2) {
				d = 180 - d;
			} else if (quadrant == 3) {
				d += 180;
			} else if (quadrant == 4) {
				d = 360 - d;
            }    
        }
		
		return d;
	}	
	
	/**
	 * Each array holds x at index 0 and y at index 1.
	 */
	public static RectF boundingRect(float[] cornerTL, float[] cornerTR, float[] cornerBL, float[] cornerBR) {
		RectF rect = new RectF();
		// The rectangle is seeded with a real corner because union(x, y) only widens the existing
		// edges. An initial (0,0,0,0) rectangle would otherwise pull the origin into the bounds.
		rect.set(cornerTL[0], cornerTL[1], cornerTL[0], cornerTL[1]);
		rect.union(cornerTR[0], cornerTR[1]);
		rect.union(cornerBL[0], cornerBL[1]);
		rect.union(cornerBR[0], cornerBR[1]);
		return rect;
	}
}
