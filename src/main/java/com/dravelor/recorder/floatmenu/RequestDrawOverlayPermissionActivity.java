/*
 * Sends the user to the system page that grants drawing over other apps, and finishes itself once
 * that page returns or cannot be opened. onCreate picks the page, first the one for this package
 * and then the general list, and onActivityResult closes the activity when the request code
 * matches.
 */
package com.dravelor.recorder.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dravelor.recorder.utils.LanguageUtil;

/**
 * Opens the system page where the user lets the app draw over other apps, and closes when the
 * user comes back. The float ball is shown by the screens that check the permission on resume.
 */
public class RequestDrawOverlayPermissionActivity extends Activity {
    private static final int REQUEST_OVERLAY = 102;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated after the settings page was already
        // started, so starting it again would stack a second page.
        if (savedInstanceState != null) {
            return;
        }
        // Below API 23 the overlay grant comes with installation, so there is nothing to ask and
        // the activity just closes.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            finish();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (Exception e) {
            // Some ROMs have no such page for a single package: open the general list.
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), REQUEST_OVERLAY);
            } catch (Exception e2) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the user chose; callers re-check Settings.canDrawOverlays themselves
        // rather than reading resultCode.
        if (requestCode == REQUEST_OVERLAY) {
            finish();
        }
    }
}
