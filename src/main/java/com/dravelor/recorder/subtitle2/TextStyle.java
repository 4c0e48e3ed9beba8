/*
 * A mutable set of optional properties that inherit merges, where a value that is already set
 * always wins over later ones.
 */
package com.dravelor.recorder.subtitle2;

/**
 * The styling of a span of subtitle text. Each property may be unset; inherit fills the unset
 * ones from another style, which is how referenced and inline styles are chained.
 */
public final class TextStyle {

    String fontFamily;
    /**
     * Any int is a valid color, 0 included, so hasFontColor rather than the value says whether a
     * color is set. The background pair works the same way.
     */
    int fontColor;
    boolean hasFontColor;
    int backgroundColor;
    boolean hasBackgroundColor;
    /** -1 unset, 0 off, 1 on. */
    int bold = -1;
    int italic = -1;
    int underline = -1;
    int linethrough = -1;

    /** Takes every property that is unset here from other. */
    TextStyle inherit(TextStyle other) {
        if (other == null) {
            return this;
        }
        if (!hasFontColor && other.hasFontColor) {
            fontColor = other.fontColor;
            hasFontColor = true;
        }
        if (!hasBackgroundColor && other.hasBackgroundColor) {
            backgroundColor = other.backgroundColor;
            hasBackgroundColor = true;
        }
        // Copies other's value even when that value is also -1, which leaves the property unset.
        if (bold == -1) {
            bold = other.bold;
        }
        if (italic == -1) {
            italic = other.italic;
        }
        if (underline == -1) {
            underline = other.underline;
        }
        if (linethrough == -1) {
            linethrough = other.linethrough;
        }
        if (fontFamily == null) {
            fontFamily = other.fontFamily;
        }
        // Returns this, so calls chain: a.inherit(b).inherit(c) fills from b first, then from c.
        return this;
    }
}
