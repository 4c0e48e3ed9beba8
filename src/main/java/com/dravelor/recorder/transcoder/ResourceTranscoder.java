package com.dravelor.recorder.transcoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for converting one type of resource to another. For example,
 * one might use a {@link com.dravelor.recorder.transcoder.ResourceTranscoder} to convert between a
 * {@link android.graphics.Bitmap} resource and an {@link android.graphics.drawable.BitmapDrawable}.
 *
 * @param <Z> The type to transcode from.
 * @param <R> The type to transcode to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Converts the given resource to a new resource of type R.
   *
   * @return The converted resource.
   */
  Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
