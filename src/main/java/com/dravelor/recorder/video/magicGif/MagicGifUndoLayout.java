/*
 * LinearLayout subclass that adds nothing beyond constructors for code use and for inflation with
 * attributes.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MagicGifUndoLayout extends LinearLayout {
    public MagicGifUndoLayout(Context context) {
        super(context);
    }

    public MagicGifUndoLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
