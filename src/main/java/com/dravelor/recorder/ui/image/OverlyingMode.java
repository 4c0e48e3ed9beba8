/*
 * Eight blend mode names; the enum itself carries no behaviour.
 */
package com.dravelor.recorder.ui.image;

public enum OverlyingMode {
    COLOR,
    DARKEN,
    HUE,
    LIGHTEN,
    LUMINOSITY,
    SOFT_LIGHT,
    COLOR_BURN,
    MULTIPLY
}
