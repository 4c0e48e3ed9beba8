/*
 * Static helpers that start Glide loads of a path into an ImageView, optionally with a placeholder
 * drawable, or of a single video frame decoded as a bitmap. Each call takes the request scope from
 * the activity, the given context or the view's own context. init warms Glide up with the
 * application context once.
 */
package com.dravelor.recorder.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravelor.recorder.app.AppContext;

/**
 * Loads images, thumbnails and video frames into views through Glide.
 */
public final class ImageLoader {

    /**
     * Set before Glide.get runs, so later init calls return at once; volatile makes the flag
     * visible across threads.
     */
    private static volatile boolean initialized;

    private ImageLoader() {
    }

    /** Gets Glide ready (its registries and caches) before the first load; runs once. */
    public static void init() {
        if (!initialized) {
            initialized = true;
            Glide.get(AppContext.getAppContext());
        }
    }

    public static void load(Activity activity, String path, int placeholder, ImageView view) {
        // A finishing activity gets no new load, since its views are being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Glide.with(activity).load(path).apply(RequestOptions.placeholderOf(placeholder)).into(view);
    }

    public static void load(String path, ImageView view) {
        Glide.with(view.getContext()).load(path).into(view);
    }

    public static void loadImage(String path, ImageView view) {
        Glide.with(view.getContext()).load(path).into(view);
    }

    public static void loadImage(String path, int placeholder, ImageView view) {
        Glide.with(view.getContext()).load(path).apply(RequestOptions.placeholderOf(placeholder)).into(view);
    }

    /** The frame of the video at timeUs (microseconds). */
    public static void loadVideoFrame(Context context, String videoPath, ImageView view, long timeUs) {
        // asBitmap with frameOf makes Glide decode one still frame at timeUs, e.g. 2000000 for the
        // frame at two seconds.
        Glide.with(context).asBitmap().load(videoPath).apply(RequestOptions.frameOf(timeUs)).into(view);
    }

    /** The frame of the video at timeUs (microseconds). */
    public static void loadFrame(Context context, String videoPath, ImageView view, long timeUs) {
        // Same as loadVideoFrame; every argument passes through unchanged.
        loadVideoFrame(context, videoPath, view, timeUs);
    }
}
