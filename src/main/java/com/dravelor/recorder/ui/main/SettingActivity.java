/*
 * Hosts SettingsFragment in the layout's settings frame; the activity holds no state of its own,
 * and back simply finishes it.
 */
package com.dravelor.recorder.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.ui.settings.SettingsFragment;

public class SettingActivity extends XActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Reuses a fragment already in the frame, e.g. one restored after recreation, so a second
        // copy is not added on top.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_setting);
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // transaction.add runs while the arguments are evaluated, so VdsAgent is told of an
            // add already queued on the transaction; commit follows.
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.frameLayout_setting, settingsFragment,
                    transaction.add(R.id.frameLayout_setting, settingsFragment));
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of going through the default back handling.
        finish();
    }
}
