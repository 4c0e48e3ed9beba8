/*
 * Adapts the banner library's page loader to Glide. The item object is passed straight to
 * Glide.load, which chooses how to fetch it from its type, and the request is tied to the given
 * context's lifecycle.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner page loader: each item (a resource id, uri, file or url) is loaded into its page with
 * Glide.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
