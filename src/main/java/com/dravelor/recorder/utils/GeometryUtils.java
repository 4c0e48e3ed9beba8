/*
 * Plane-geometry helpers for touch and drawing code: the angle at a vertex, a quadrant test
 * relative to a centre point, a rotation in degrees built from a line's slope and quadrant, the
 * bounding box of four points, and a point placed on a circle by angle. The methods share no
 * state. getRotationDegrees expects the quadrant number that quadrant() produces.
 */
package com.dravelor.recorder.utils;

import android.graphics.Point;
import android.graphics.RectF;

public class GeometryUtils {
  /**
   * @return 以 (x1, y1) 为顶点、分别连向 (x2, y2) 与 (x3, y3) 的两条直线的夹角(度)
   */
  public static double angleBetween(
      float x1, float y1,
      float x2, float y2,
      float x3, float y3) {
    // Law of cosines: a is the side opposite the vertex (x1, y1), and b and c are the sides
    // meeting at it. For vertex (0,0) with (1,0) and (0,1), a=√2 and b=c=1, so cos=(1+1-2)/2=0 and
    // the result is 90 degrees.
    double a = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
    double b = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));
    double c = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    double cosc = (b * b + c * c - a * a) / (b * 2.0 * c);
    // Clamping to [-1, 1] stops rounding error from pushing acos outside its domain, where it
    // would return NaN.
    cosc = Math.max(Math.min(cosc, 1), -1);
    return Math.toDegrees(Math.acos(cosc));
  }

  /**
   * 判断坐标轴所处的象限
   *
   * @param dx 某点横坐标减去坐标轴中心部分的横坐标
   * @param dy 某点纵坐标减去坐标轴中心部分的纵坐标
   * @return 象限标识
   */
  public static int quadrant(float dx, float dy) {
    // Quadrant 1 takes dy <= 0, the upper right in screen coordinates where y grows downward. Each
    // axis ray falls in exactly one quadrant, and only dx = dy = 0 returns 0; for example (3, -2)
    // gives 1 and (0, 5) gives 4.
    if (dx > 0 && dy <= 0) {
      return 1;
    } else if (dx <= 0 && dy < 0) {
      return 2;
    } else if (dx < 0 && dy >= 0) {
      return 3;
    } else if (dx >= 0 && dy > 0) {
      return 4;
    } else {
      return 0;
    }
  }

  public static double getRotationDegrees(LinearFunction linearFunction, int quadrant) {
    double degrees = 0.0;
    // For an axis-aligned line the slope is not used, and each quadrant maps to a multiple of 90
    // degrees. Quadrant 0 or any other value adds nothing and returns 0.
    if (linearFunction.isVertical() || linearFunction.isHorizontal()) {
      switch (quadrant) {
        case 1:
          degrees += 0;
          break;
        case 2:
          degrees += 90.0;
          break;
        case 3:
          degrees += 180;
          break;
        case 4:
          degrees += 270;
          break;
      }
    } else {
      // The atan of the slope's magnitude gives the acute angle to the x axis, which each quadrant
      // then mirrors. A slope of 1 in quadrant 2 gives 180 - 45 = 135 degrees, and in quadrant 4
      // gives 315.
      double degreesOfAbs = Math.abs(Math.toDegrees(Math.atan(linearFunction.getSlope())));

      switch (quadrant) {
        case 1:
        default:
          degrees += degreesOfAbs;
          break;
        case 2:
          degrees += (180 - degreesOfAbs);
          break;
        case 3:
          degrees += (180 + degreesOfAbs);
          break;
        case 4:
          degrees += (360 - degreesOfAbs);
          break;
      }
    }
    return degrees;
  }

  public static RectF unionBounds(float[] p0, float[] p1, float[] p2, float[] p3) {
    RectF rect = new RectF();
    // Starting from a zero-size rect at p0 and growing it by the other three points gives the
    // smallest axis-aligned rect that holds all four.
    rect.set(p0[0], p0[1], p0[0], p0[1]);
    rect.union(p1[0], p1[1]);
    rect.union(p2[0], p2[1]);
    rect.union(p3[0], p3[1]);

    return rect;
  }

  public static Double toRadians(float angle) {
    return angle * Math.PI / 180;
  }

  /**
   * Places a point at distance radius from (left, top): sin(angle) sets the horizontal offset and
   * cos(angle) the vertical one, and each flag subtracts its offset in place of adding it. With
   * radius 100, angle 30 and both flags false, x = left + 50 and y = top + 86 (86.6 truncated by
   * the int cast).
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
