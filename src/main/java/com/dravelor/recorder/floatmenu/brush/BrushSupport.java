/*
 * An empty class that declares no fields or methods.
 */
package com.dravelor.recorder.floatmenu.brush;

public class BrushSupport {
}
