/*
 * Shows or hides the soft keyboard for an EditText. hideKeyboard and showKeyboard hand a Runnable
 * to ThreadPool that holds the EditText only weakly. showKeyboardDelayed instead focuses the field
 * at once and posts the show request to the view 250 ms later. Each entry point does nothing when
 * the Context or the EditText is null.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ox.component.utils.thread.ThreadPool;

import java.lang.ref.WeakReference;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, EditText editText) {
        if (editText != null && context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null) {
                // The task runs later on a pool thread; because it holds the view weakly, a view
                // that has been collected by then is simply skipped.
                ThreadPool.execute(new HideKeyboardTask(inputMethodManager, editText));
            }
        }
    }

    public static void showKeyboardDelayed(Context context, EditText editText) {
        if (editText != null && context != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null) {
                // Focus is taken immediately, and the keyboard request is posted to the view's own
                // queue after 250 ms; the anonymous Runnable keeps a strong reference to the view
                // until it runs.
                editText.requestFocus();
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }, 250);
            }
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (editText != null && context != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null) {
                ThreadPool.execute(new ShowKeyboardTask(inputMethodManager, editText));
            }
        }
    }

    /**
     * Holds the InputMethodManager strongly and the EditText through a WeakReference, so the
     * pending task does not keep the view alive.
     */
    static class HideKeyboardTask implements Runnable {

        private WeakReference<EditText> editTextRef;
        private InputMethodManager inputMethodManager;

        public HideKeyboardTask(InputMethodManager inputMethodManager, EditText editText) {
            this.inputMethodManager = inputMethodManager;
            this.editTextRef = new WeakReference<EditText>(editText);
        }

        @Override
        public void run() {
            if (editTextRef.get() != null) {
                // Hiding works through the view's window token, with flags 0.
                inputMethodManager.hideSoftInputFromWindow(editTextRef.get().getWindowToken(), 0);
            }
        }
    }

    /**
     * Counterpart of HideKeyboardTask that asks the manager to show input for the referenced view,
     * with flags 0.
     */
    static class ShowKeyboardTask implements Runnable {

        private WeakReference<EditText> editTextRef;
        private InputMethodManager inputMethodManager;

        public ShowKeyboardTask(InputMethodManager inputMethodManager, EditText editText) {
            this.inputMethodManager = inputMethodManager;
            this.editTextRef = new WeakReference<EditText>(editText);
        }

        @Override
        public void run() {
            if (editTextRef.get() != null) {
                inputMethodManager.showSoftInput(editTextRef.get(), 0);
            }
        }
    }
}
