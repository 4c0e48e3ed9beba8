/*
 * Wraps android.util.Base64 behind two static calls, so callers get single-line output and a
 * single checked exception type.
 */
package com.ox.gpuimage.util;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks) for CryptTool.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /** Decodes Base64 text; white space is skipped. Malformed input throws IOException. */
    public static byte[] decode(String s) throws IOException {
        if (s == null) {
            throw new IOException("Input string was null.");
        }
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The platform reports bad padding or characters as IllegalArgumentException;
            // rewrapping it keeps the IOException contract and keeps the cause.
            throw new IOException(e.getMessage(), e);
        }
    }
}
