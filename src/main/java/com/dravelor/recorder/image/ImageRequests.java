/*
 * Hands back Glide's RequestManager for a context or an activity, so callers chain load, options
 * and into themselves; the activity overload ties the requests to that activity's lifecycle.
 */
package com.dravelor.recorder.image;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image requests, the app's front to Glide: with(...).load(...).placeholder(...).into(...).
 */
public final class ImageRequests {

    private ImageRequests() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
