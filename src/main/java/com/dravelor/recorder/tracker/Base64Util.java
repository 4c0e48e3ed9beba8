/*
 * Decodes a Base64 string with Android's default flags; malformed input raises
 * IllegalArgumentException.
 */
package com.dravelor.recorder.tracker;

import android.util.Base64;

public class Base64Util {


    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
