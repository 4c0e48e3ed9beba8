/*
 * Mutable float x/y point with exact and approximate comparison.
 */
package com.dravelor.recorder.ui.image;

public class FloatPoint {
  public float x;
  public float y;

  public FloatPoint() {
  }
  public FloatPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public FloatPoint(FloatPoint p) {
    this.x = p.x;
    this.y = p.y;
  }

  public void set(FloatPoint p) {
    this.x = p.x;
    this.y = p.y;
  }

  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void offset(float dx, float dy) {
    x += dx;
    y += dy;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof FloatPoint)) {
      return false;
    } else if (o == this) {
      return true;
    } else {
      FloatPoint p = (FloatPoint) o;
      return x == p.x && y == p.y;
    }
  }

  /**
   * Like equals, but each coordinate may differ by less than 0.013: (1.0, 2.0) matches (1.01, 2.0)
   * but not (1.02, 2.0).
   */
  public boolean approxEquals(Object o) {
    if (o == null || !(o instanceof FloatPoint)) {
      return false;
    } else if (o == this) {
      return true;
    } else {
      FloatPoint p = (FloatPoint) o;
      return (Math.abs(x - p.x) < 0.013F) && (Math.abs(y - p.y) < 0.013F);
    }
  }

  @Override
  public String toString() {
    return "x = " + x + "  y = " + y;
  }

  /**
   * clone delegates here, so it returns a fresh independent point and never throws
   * CloneNotSupportedException.
   */
  protected FloatPoint copy() {
    return new FloatPoint(x, y);
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return copy();    
  }
}
