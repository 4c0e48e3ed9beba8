/*
 * resolveStyle gives the merged TextStyle that applyStyle turns into spans over a character range.
 * endParagraph and normalizeText shape the text those spans cover.
 */
package com.dravelor.recorder.subtitle2;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.Map;

/**
 * Text helpers for CueNode: whitespace normalisation, paragraph ends, and turning a node's styles
 * into spans.
 */
final class SubtitleRenderUtil {

    private SubtitleRenderUtil() {
    }

    /**
     * The node's own style, with the referenced global styles (in order) filling what it leaves
     * unset. Null when there is no style at all.
     */
    static TextStyle resolveStyle(TextStyle style, String[] styleIds, Map<String, TextStyle> globalStyles) {
        if (styleIds == null || styleIds.length == 0 || globalStyles == null) {
            // With no referenced ids, the inline style comes back as the same object, not a copy,
            // and it may be null.
            return style;
        }
        TextStyle resolved = new TextStyle();
        if (style != null) {
            // The inline style goes in first, so its set properties win, and each referenced style
            // only fills what is still unset. Example: inline bold unset and ids {"a","b"}, with
            // a.bold 0 and b.bold 1, gives bold 0.
            resolved.inherit(style);
        }
        boolean any = style != null;
        for (String id : styleIds) {
            TextStyle referenced = globalStyles.get(id);
            if (referenced != null) {
                resolved.inherit(referenced);
                any = true;
            }
        }
        // Ids missing from the map are skipped. If none is found and there was no inline style,
        // the result is null rather than an all-unset style.
        return any ? resolved : null;
    }

    static void applyStyle(SpannableStringBuilder builder, int start, int end, TextStyle style) {
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        // Only the value 1 turns a flag on; 0 and -1 both add no span. Bold and italic together
        // give one StyleSpan with BOLD_ITALIC.
        int typeface = (style.bold == 1 ? Typeface.BOLD : 0) | (style.italic == 1 ? Typeface.ITALIC : 0);
        if (typeface != Typeface.NORMAL) {
            builder.setSpan(new StyleSpan(typeface), start, end, flags);
        }
        if (style.linethrough == 1) {
            builder.setSpan(new StrikethroughSpan(), start, end, flags);
        }
        if (style.underline == 1) {
            builder.setSpan(new UnderlineSpan(), start, end, flags);
        }
        if (style.hasFontColor) {
            builder.setSpan(new ForegroundColorSpan(style.fontColor), start, end, flags);
        }
        if (style.hasBackgroundColor) {
            builder.setSpan(new BackgroundColorSpan(style.backgroundColor), start, end, flags);
        }
        if (style.fontFamily != null) {
            builder.setSpan(new TypefaceSpan(style.fontFamily), start, end, flags);
        }
    }

    /** Ends a paragraph with one line break, unless the text is empty or already ends in one. */
    static void endParagraph(SpannableStringBuilder builder) {
        int last = builder.length() - 1;
        // Trailing spaces are skipped for the check but left in place. "ab  " becomes "ab  \n",
        // and "ab\n " gets no second break; empty or all-space text gets nothing.
        while (last >= 0 && builder.charAt(last) == ' ') {
            last--;
        }
        if (last >= 0 && builder.charAt(last) != '\n') {
            builder.append('\n');
        }
    }

    /**
     * Raw text as subtitle markup treats it: line breaks become spaces, and runs of spaces and tabs
     * collapse to one space.
     */
    static String normalizeText(String text) {
        // Expects non-null text. Example: "a \r\n  b\t\tc" becomes "a\nb\t\tc", then "a b\t\tc",
        // then "a b c". Leading and trailing runs are not removed but shrink to one space each.
        String s = text.replaceAll("\r\n", "\n");
        s = s.replaceAll(" *\n *", "\n");
        s = s.replaceAll("\n", " ");
        return s.replaceAll("[ \t\\x0B\f\r]+", " ");
    }
}
