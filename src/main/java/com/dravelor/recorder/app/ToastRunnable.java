/*
 * Shows message as a long toast in context, then passes the same toast to VdsAgent.showToast; both
 * fields must be set before run.
 */
package com.dravelor.recorder.app;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

final class ToastRunnable implements Runnable {
    Context context;

    CharSequence message;

    @Override
    public void run() {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
