/*
 * processUrl turns null or empty into an empty string and otherwise passes the URL to
 * addSignature, which only trims it.
 */
package com.dravelor.recorder.utils;

import android.text.TextUtils;

/**
 * Prepares store and server URLs before they are requested. The servers this app talks to take
 * plain URLs, so no access signature is added: a URL is only trimmed, and an empty one stays
 * empty.
 */
public class DeviceKeyUtils {

    public static String processUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return addSignature(url);
    }

    public static String addSignature(String url) {
        // Unlike processUrl, this keeps null as null.
        return url == null ? null : url.trim();
    }
}
