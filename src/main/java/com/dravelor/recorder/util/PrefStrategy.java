/*
 * Static entry points for two named preference files, a common one and a request-data one. Reads
 * go through multi-process SharedPreferences. The save methods write through PrefsHelper's cached
 * instance of the same file, and each commits with an asynchronous apply.
 */
package com.dravelor.recorder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStrategy {
    public static SharedPreferences getCommonPreferences(Context context) {
        // Opened in multi-process mode on every call rather than through the PrefsHelper cache.
        return PrefsHelper.getMultiProcessPreferences(context, "pref_strategy_common");
    }

    public static SharedPreferences getReqDataPreferences(Context context) {
        return PrefsHelper.getMultiProcessPreferences(context, "pref_strategy_req_data");
    }

    public static void saveCommonString(Context context, String name, String value) {
        PrefsHelper.getInstance(context, "pref_strategy_common").saveString(name, value);
    }

    public static void saveCommonLong(Context context, String name, long value) {
        PrefsHelper.getInstance(context, "pref_strategy_common").saveLong(name, value);
    }

    public static void saveCommonInt(Context context, String name, int value) {
        PrefsHelper.getInstance(context, "pref_strategy_common").saveInt(name, value);
    }

    public static void saveReqDataString(Context context, String name, String value) {
        PrefsHelper.getInstance(context, "pref_strategy_req_data").saveString(name, value);
    }

    /**
     * Removes every key in the request-data file in one editor, not only values written by
     * saveReqDataString.
     */
    public static void clearReqData(Context context) {
        SharedPreferences.Editor editor = getReqDataPreferences(context).edit();
        editor.clear();
        applyEditor(editor);
    }

    /**
     * apply writes to disk in the background and reports no failure to the caller.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
