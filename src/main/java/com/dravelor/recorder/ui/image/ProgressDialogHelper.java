/*
 * Builds and shows a spinning dialog that neither back nor a touch outside can dismiss; the caller
 * gets it already showing and must dismiss it when the work is done.
 */
package com.dravelor.recorder.ui.image;

import android.app.ProgressDialog;
import android.content.Context;


/**
 * Shows the indeterminate, non-cancelable "saving" dialog.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
