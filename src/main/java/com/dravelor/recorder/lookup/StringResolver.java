package com.dravelor.recorder.lookup;

import android.text.TextUtils;

import com.dravelor.recorder.prefs.SettingsStore;

/**
 * The remote string table: values by id (product ids under "2001" and "2002", trial labels under
 * "vip_free_day_monthly" and "vip_free_day_yearly"), kept in the "string_table" preferences.
 * An id with no value resolves to null, so callers fall back to their built-in text.
 */
public class StringResolver {

    private static final String TABLE = "string_table";

    private static StringResolver instance;

    private StringResolver() {
    }

    public static synchronized StringResolver getInstance() {
        if (instance == null) {
            instance = new StringResolver();
        }
        return instance;
    }

    public String resolve(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return SettingsStore.getInstance(TABLE).getString(id, null);
    }
}
