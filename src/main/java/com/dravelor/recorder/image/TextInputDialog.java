/*
 * Builds one AlertDialog with a multi-line EditText on the first call to show and reuses it
 * afterwards, so each later call only refills the field and shows the dialog again. The confirm
 * button reads the field when it is clicked and passes that text to the callback. Cancel has no
 * listener and only closes the dialog.
 */
package com.dravelor.recorder.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravelor.recorder.R;

/**
 * Asks for the text of a text layer. show(text) opens it with the current text; confirming hands
 * the typed text (possibly empty) to the callback, cancelling hands nothing.
 */
public class TextInputDialog {

    public interface TextInputCallback {
        void onTextInput(String text);
    }

    private final Activity activity;
    private final TextInputCallback callback;
    private AlertDialog dialog;
    private EditText input;

    public TextInputDialog(Activity activity, TextInputCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(String text) {
        // The request is dropped rather than opening a window on an activity that is going away.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            input = new EditText(activity);
            input.setSingleLine(false);
            dialog = new AlertDialog.Builder(activity)
                    .setView(input)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (callback != null) {
                                callback.onTextInput(input.getText().toString());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Asks for the soft keyboard to open as soon as the dialog window appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        input.setText(text == null ? "" : text);
        // Puts the cursor after the prefilled text, e.g. at index 3 for "abc", so typing appends
        // to it.
        input.setSelection(input.getText().length());
        input.requestFocus();
        dialog.show();
    }
}
