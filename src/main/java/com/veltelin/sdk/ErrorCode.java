/*
 * Immutable error value holding a numeric code, a short message and a detail string. The shared
 * constants act as templates, and withDetail copies one with a request-specific detail.
 */
package com.veltelin.sdk;

import android.text.TextUtils;

public class ErrorCode {

    public static final ErrorCode NETWORK_ERROR = new ErrorCode(1000, "Network Error");
    public static final ErrorCode SERVER_ERROR = new ErrorCode(2000, "Server Error");
    public static final ErrorCode INTERNAL_ERROR = new ErrorCode(2001, "Internal Error");
    public static final ErrorCode FREQUENCY_ERROR = new ErrorCode(2002, "request to frequency");

    private final int code;
    private final String message;
    private final String detail;

    public ErrorCode(int code, String message) {
        this(code, message, "unknown");
    }

    /**
     * An empty or null message or detail is replaced by "unknown err", so the stored values are
     * never empty.
     */
    public ErrorCode(int code, String message, String detail) {
        if (TextUtils.isEmpty(message)) {
            message = "unknown err";
        }
        if (TextUtils.isEmpty(detail)) {
            detail = "unknown err";
        }
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * For example, withDetail(NETWORK_ERROR, "network faild") gives code 1000, message "Network
     * Error" and detail "network faild".
     */
    public static final ErrorCode withDetail(ErrorCode error, String detail) {
        return new ErrorCode(error.code, error.message, detail);
    }

}
