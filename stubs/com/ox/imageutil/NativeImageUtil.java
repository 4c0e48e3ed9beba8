/*
 * Stand-in for the maker's native com.ox.imageutil NativeImageUtil (not served by any registry).
 * The only member callers use is getOxString(), the key StoreLoader hands to CryptTool for the
 * store data and its cache. Here the key is a setting: the system property KEY_PROPERTY, empty
 * when unset (CryptTool then only Base64-codes the text).
 */
package com.ox.imageutil;

public class NativeImageUtil {
    /** Setting: the system property holding the store-data key. */
    public static final String KEY_PROPERTY = "com.ox.imageutil.key";

    private NativeImageUtil() {
    }

    public static String getOxString() {
        return System.getProperty(KEY_PROPERTY, "");
    }
}
