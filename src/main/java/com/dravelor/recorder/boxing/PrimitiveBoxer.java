/*
 * Wraps each primitive type in its boxed wrapper with an explicit constructor call, so every call
 * returns a new object typed as Object and never a cached instance.
 */
package com.dravelor.recorder.boxing;

public final class PrimitiveBoxer {

  public static Object box (int x) {
    return new Integer(x);
  }

  public static Object box (short x) {
    return new Short(x);
  }

  public static Object box (byte x) {
    return new Byte(x);
  }

  public static Object box (long x) {
    return new Long(x);
  }

  public static Object box (float x) {
    return new Float(x);
  }

  public static Object box (double x) {
    return new Double(x);
  }

  public static Object box (boolean x) {
    return new Boolean(x);
  }

}
