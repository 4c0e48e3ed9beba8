/*
 * Installs two input filters on an EditText: one drops every character listed in ILLEGAL_CHARS,
 * the other caps the length at MAX_NAME_LENGTH. setupEditText and limitLength both simply call
 * initEditText.
 */
package com.dravelor.recorder.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Sets up the name fields of the folder and video popups: at most 100 characters, and no
 * character a file or folder name cannot hold.
 */
public class EditTextUtils {

    public static final int MAX_NAME_LENGTH = 100;

    private static final String ILLEGAL_CHARS = "/\\:*?\"<>|\n\r\t";

    public static void setupEditText(EditText editText) {
        initEditText(editText);
    }

    public static void limitLength(EditText editText) {
        initEditText(editText);
    }

    public static void initEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (ILLEGAL_CHARS.indexOf(c) >= 0) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        // setFilters replaces any filters already on the field, including a maxLength set in
        // layout XML. The name filter comes first, so the length cap counts the cleaned text.
        editText.setFilters(new InputFilter[]{nameFilter, new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
    }
}
