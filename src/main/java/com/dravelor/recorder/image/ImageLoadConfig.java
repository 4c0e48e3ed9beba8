/*
 * Immutable holder that pairs a Glide memory cache, bitmap pool and decode format with a Handler
 * for the main looper. All of these are fixed at construction.
 */
package com.dravelor.recorder.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class ImageLoadConfig {
    private final BitmapPool bitmapPool;
    private final DecodeFormat decodeFormat;
    private final MemoryCache container;
    /**
     * Bound to the main looper whichever thread builds this object, so work posted to it runs on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoadConfig(MemoryCache container, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this.container = container;
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
    }
}
