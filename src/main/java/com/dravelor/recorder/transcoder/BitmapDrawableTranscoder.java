/*
 * Turns a bitmap resource into a BitmapDrawable resource by wrapping it in Glide's
 * LazyBitmapDrawableResource, using the given Resources and BitmapPool.
 */
package com.dravelor.recorder.transcoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

/**
 * An {@link com.dravelor.recorder.transcoder.ResourceTranscoder} that converts
 * {@link android.graphics.Bitmap}s into
 * {@link android.graphics.drawable.BitmapDrawable}s for use as transitionable resources.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;
  private final BitmapPool bitmapPool;

  /**
   * checkNotNull makes a null argument fail here at construction rather than later during a
   * transcode.
   */
  public BitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
    this.resources = Preconditions.checkNotNull(resources);
    this.bitmapPool = Preconditions.checkNotNull(bitmapPool);
  }

  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
    // Hands over the raw bitmap; the lazy resource builds the drawable later instead of here.
    return LazyBitmapDrawableResource.obtain(resources, bitmapPool, toTranscode.get());
  }
}
