/*
 * Pure string helpers with no state, used on store paths and on store text.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

/**
 * Turns the relative paths of the store data into full addresses, and cleans the downloaded store
 * text before it is parsed.
 */
public class UrlResolver {

    /**
     * Joins a path to a base address with exactly one '/' between them. A path that is already a
     * full address (has a scheme) is returned as it is.
     */
    public static String resolve(String base, String path) {
        if (path == null) {
            path = "";
        }
        // A path holding "://" anywhere counts as absolute, and an empty or null base leaves the
        // path untouched.
        if (path.contains("://") || TextUtils.isEmpty(base)) {
            return path;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        // Examples: ("store/", "/a.png") gives "store/a.png", ("store", "a.png") gives
        // "store/a.png", and ("store", "") gives "store" with no slash added.
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        if (!baseSlash && !pathSlash && !path.isEmpty()) {
            return base + "/" + path;
        }
        return base + path;
    }

    /** The decrypted store text without a byte-order mark and surrounding white space. */
    public static String resolveContent(String content) {
        if (content == null) {
            return null;
        }
        String text = content;
        // Only one leading byte-order mark is removed; trim then drops control characters and
        // spaces at both ends.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }
}
