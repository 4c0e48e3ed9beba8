/*
 * Stand-in for the maker's com.ox.graffiti BrushWidthRadioButtonOld (not served by any registry): the
 * older name of the brush-width radio item, used by the brush popup; it behaves as BrushWidthRadioButton.
 */
package com.ox.graffiti;

import android.content.Context;
import android.util.AttributeSet;

public class BrushWidthRadioButtonOld extends BrushWidthRadioButton {

    public BrushWidthRadioButtonOld(Context context, float brushWidth) {
        super(context, brushWidth);
    }

    public BrushWidthRadioButtonOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
