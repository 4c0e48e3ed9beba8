/*
 * Sends the user to the screen for granting this app's permissions. MIUI and Meizu go to their
 * vendor screens through RomUtils, and the method returns right after. Every other system gets the
 * standard app-details page for this package.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dravelor.recorder.utils.RomUtils;

/**
 * Opens the screen where the user can grant this app's permissions: the vendor permission editor
 * on MIUI and Meizu (which fall back to the app details page themselves), else the app details
 * settings page.
 */
public class PermissionSettingsLauncher {

    public static void launch(Activity activity) {
        if (RomUtils.isMiui()) {
            RomUtils.openMiuiPermissionEditor(activity);
            return;
        }
        if (RomUtils.isMeizu()) {
            RomUtils.openMeizuSecurityCenter(activity);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // If no activity can show the page, or the system refuses the launch, nothing happens and
        // the user stays where they are.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }
    }
}
