/*
 * Hosts a CheckAudioDialog: the activity applies the stored locale to its context, shows the
 * dialog as soon as it is created, and dismisses and drops it when destroyed.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.widget.CheckAudioDialog;

public class AudioCheckActivity extends Activity {

    private CheckAudioDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before super so every resource lookup through this activity uses
        // the chosen language.
        newBase = LanguageUtil.applyLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new CheckAudioDialog(this);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity that owns it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
