/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.dravelor.recorder.ui.image;

public interface Marker {
}
