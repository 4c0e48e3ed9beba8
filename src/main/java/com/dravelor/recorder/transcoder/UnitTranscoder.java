package com.dravelor.recorder.transcoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * A no-op transcoder that simply returns the given resource.
 *
 * @param <Z> The type of the resource passed to and returned from {@link #transcode(Resource, Options)}.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * One shared instance serves every type, since transcode keeps no state and returns its argument
   * unchanged.
   */
  private static final UnitTranscoder<?> instance = new UnitTranscoder<>();

  /**
   * Returns the singleton transcoder. The compiler thinks that we may need any type and
   * Transcoder type, but we won't and verify that by looking at the method implementation.
   */
  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> get() {
    return (UnitTranscoder<Z>) instance;
  }

  @Override
  public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
    // Returns the same resource object, so ownership and recycling stay with the caller.
    return toTranscode;
  }
}
