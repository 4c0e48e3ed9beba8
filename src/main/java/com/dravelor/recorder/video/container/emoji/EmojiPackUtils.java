/*
 * Helpers for locating emoji and sticker sources outside this app: a version check on a companion
 * emoji package and a query for activities that answer a sticker action. The static block also
 * resolves two storage directory paths and shared empty arrays.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackUtils {
    public static final String stickerPackage;
    public static final String emojiPackage;
    public static final String[] emptyNames;
    public static final String[] emptyPaths;
    public static final String[] emptyTitles;
    public static final String[] emptyIds;
    public static final int[] emptyCounts;

    static {
        stickerPackage = FileUtils.getDirectoryPath(AppContext.getAppContext(), "sticker", true);
        emojiPackage = FileUtils.getDirectoryPath(AppContext.getAppContext(), "emoji", true);
        emptyNames = new String[0];
        emptyPaths = new String[0];
        emptyTitles = new String[0];
        emptyIds = new String[0];
        emptyCounts = new int[0];
    }

    public static boolean isEmojiPackInstalled(final Context context) {
        boolean b = false;
        try {
            // True only when that package is installed with versionCode 4 or higher; a missing
            // package throws NameNotFoundException, which is swallowed and gives false.
            if (context.getPackageManager().getPackageInfo("com.photolab.camera.extra.emoji", 0).versionCode >= 4) {
                b = true;
            }
        } catch (Throwable t) {
        }
        return b;
    }

    public static List<ResolveInfo> findStickerHandlers(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Matches activities whose intent filters declare this action; flags 0 adds no extra match
        // filtering.
        final Intent intent = new Intent("com.photolab.camera.extra.sticker.others");
        List<ResolveInfo> queryIntentActivities;
        try {
            queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception ex) {
            // A failing package manager query yields an empty list, so callers get a list instead
            // of an exception.
            queryIntentActivities = new ArrayList<ResolveInfo>();
        }
        return queryIntentActivities;
    }
}
