/*
 * Text transformation that shows a view's text in upper case, using the locale read from the
 * resources when the object is built.
 */
package com.dravelor.recorder.text;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.RestrictTo;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AllCapsTransformation implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformation(Context context) {
        // The locale is read once, so a later change to the configuration locale does not affect
        // an existing instance.
        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Casing depends on the locale, e.g. Turkish maps "i" to "İ". toString drops any spans,
        // and a null source stays null.
        return source != null ? source.toString().toUpperCase(this.locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
