/*
 * Applies the app typeface right after construction, choosing the bold variant when the typeface
 * resolved from the XML attributes is bold. The layout editor skips the helper entirely.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dravelor.recorder.utils.TypefaceHelper;

/**
 * A TextView in the app's typeface: the bold face when the text style asks for bold, the default
 * face otherwise.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        // At this point getTypeface reflects the attributes just applied; a null or non-bold
        // typeface gets the default face.
        Typeface current = getTypeface();
        if (current != null && current.isBold()) {
            TypefaceHelper.applyBold(this);
        } else {
            TypefaceHelper.applyDefault(this);
        }
    }
}
