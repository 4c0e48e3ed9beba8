/*
 * Stores installed animation style ids in the "profile_setting" store under one string key, each
 * id followed by '#'. Every call reads the string fresh, and add and remove write the edited
 * string back. It also unpacks the bundled style archive into the "magic" directory, and
 * isDownloaded and removeDownloaded simply forward to the membership calls.
 */
package com.dravelor.recorder.video.magicGif;

import android.text.TextUtils;

import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.vx.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AnimStyleStore {

    // Installed style ids are kept as one '#'-terminated list
    public static String getAnimStyleSetting() {
        SettingsStore settings = SettingsStore.getInstance("profile_setting");
        return settings.getString("ALL_INCALL_ANIM_STYLE", "");
    }

    public static String[] getAnimStyleList() {
        String settingStr = AnimStyleStore.getAnimStyleSetting();
        // An empty setting splits into a single empty string, and the trailing '#' adds no extra
        // element, so "a#b#" gives {"a", "b"}.
        return settingStr.split("#");
    }

    public static boolean containsAnimStyle(String animStyleId) {
        String[] animStyles = AnimStyleStore.getAnimStyleList();
        for (String animStyle : animStyles) {
            // TextUtils.equals compares exactly and treats two nulls as equal, so ids must match
            // character for character.
            if (TextUtils.equals(animStyleId, animStyle)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDownloaded(String animStyleId) {
        return containsAnimStyle(animStyleId);
    }

    public static void addAnimStyle(String animStyleId) {
        String settingStr = AnimStyleStore.getAnimStyleSetting();
        // Ids already present are skipped, so each id is listed once; with "a#" stored, adding "b"
        // writes "a#b#".
        if (!containsAnimStyle(animStyleId)) {
            SettingsStore settings = SettingsStore.getInstance("profile_setting");
            settings.put("ALL_INCALL_ANIM_STYLE", settingStr + animStyleId + "#");
        }
    }

    public static void removeAnimStyle(String animStyleId) {
        String settingStr = AnimStyleStore.getAnimStyleSetting();
        String removeStr = "#" + animStyleId + "#";
        // Prefixing '#' lets the first id match the same "#id#" pattern as the rest: for "a#b#"
        // and id "a", "#a#b#" becomes "#b#", and substring(1) drops the added '#' to leave "b#".
        if (("#" + settingStr).contains(removeStr)) {
            settingStr = ("#" + settingStr).replace(removeStr, "#").substring(1);
            SettingsStore settings = SettingsStore.getInstance("profile_setting");
            settings.put("ALL_INCALL_ANIM_STYLE", settingStr);
        }
    }

    public static void removeDownloaded(String animStyleId) {
        removeAnimStyle(animStyleId);
    }

    // Copies the bundled style archive out of the assets and unpacks it
    public static void extractBundledGif() {
        String rootPath = FileUtils.getDirectoryPath(
                AppContext.getAppContext(), "magic", true);
        // The id is recorded only after extraction, so a failed copy or unzip leaves it unlisted
        // and the next call tries again.
        if (!containsAnimStyle("100200")) {
            try {
                String zipFile = rootPath + File.separator + "100200.zip";
                InputStream is = RecordApplication.getInstance().getResources()
                        .getAssets().open("100200.zip");
                OutputStream os = new FileOutputStream(zipFile);
                // Copies in chunks of up to 1 MB until read reports no more bytes.
                byte[] buffer = new byte[1024 * 1024];
                int length = 0;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
                ZipUtils.extractZip(new File(zipFile), rootPath);
                addAnimStyle("100200");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
