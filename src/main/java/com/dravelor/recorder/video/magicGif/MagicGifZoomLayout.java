/*
 * LinearLayout subclass that adds nothing beyond constructors for code use and for inflation with
 * attributes.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MagicGifZoomLayout extends LinearLayout {
    public MagicGifZoomLayout(Context context) {
        super(context);
    }

    public MagicGifZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
