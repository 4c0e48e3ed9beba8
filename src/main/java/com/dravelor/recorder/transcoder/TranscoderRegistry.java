package com.dravelor.recorder.transcoder;

import java.util.ArrayList;
import java.util.List;

/**
 *  TranscoderRegistry负责管理转换类型(如将资源由Bitmap转换成byte[])
 **/
public class TranscoderRegistry {
  /**
   * Entries stay in registration order and getTranscoder returns the first match, so an earlier
   * registration wins over a later one that also fits.
   */
  private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

  /**
   * 注册转码器传入资源的类型，转码后解码器处理后的类型，转码器
   * Registers the given {@link ResourceTranscoder} to handle transcoding from the given
   * {@link Class} to the given {@link Class}.
   *
   * @param <Z> The resource type to transcode from.
   * @param <R> The resource type to transcode to.
   * @param fromClass The resource class to transcode from.
   * @param toClass The resource class to transcode to.
   */
  public synchronized <Z, R> void register(Class<Z> fromClass, Class<R> toClass, ResourceTranscoder<Z, R> transcoder) {
    // Duplicates are not rejected. A second entry for the same pair is never returned by
    // getTranscoder, but getTranscodeClasses still counts it.
    this.transcoders.add(new TranscoderEntry<>(fromClass, toClass, transcoder));
  }

  /**
   * Returns an {@link ResourceTranscoder} that can convert the given resource class into the given
   * transcode class, or throws an {@link IllegalArgumentException} if no such handler exists.
   *
   * @param <Z> The type of the resource that will be transcoded from.
   * @param <R> The type of the resource that will be transcoded to.
   * @param resourceClass The type of the resource that will be transcoded from.
   * @param transcodeClass The type of the resource that will be transcoded to.
   */
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> resourceClass, Class<R> transcodeClass) {
    // 直接返回UnitTranscoder,no need for further transcoding
    if (transcodeClass.isAssignableFrom(resourceClass)) {return (ResourceTranscoder<Z, R>) UnitTranscoder.get();}

    // Reached only when the resource class is not already assignable to the target.
    for (TranscoderEntry<?, ?> entry : transcoders) {
      if (entry.getTranscoder(resourceClass, transcodeClass)) {
        return (ResourceTranscoder<Z, R>) entry.transcoder;
      }
    }

    // An empty list from getTranscodeClasses for the same pair means this call would throw, so
    // callers can check that first.
    throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass
        + " to " + transcodeClass);
  }

  /**
   * Returns the transcode class once for every registered transcoder that can convert the given
   * resource class into it, or once if no transcoding is needed.
   *
   * <p> See {@link #getTranscoder(Class, Class)} for more details.
   *
   * @param <Z> The type of the resource for the registered decoder.
   * @param <R> The type of the resource that will be transcoded to.
   * @param resourceClass The type of the resource that will be transcoded from.
   * @param transcodeClass The type of the resource that will be transcoded to.
   */
  public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
      Class<Z> resourceClass, Class<R> transcodeClass) {
    // The same class may appear several times, once per matching entry, so the size counts routes,
    // not distinct types.
    List<Class<R>> result = new ArrayList<>();

    if (transcodeClass.isAssignableFrom(resourceClass)) {
      result.add(transcodeClass);
    } else {
      for (TranscoderEntry<?, ?> entry : transcoders) {
        if (entry.getTranscoder(resourceClass, transcodeClass)) {
          result.add(transcodeClass);
        }
      }
    }
    return result;
  }

  /** Contains information about a particular transcoding class. */
  private static final class TranscoderEntry<Z, R> {
    private final Class<Z> fromClass;
    private final Class<R> toClass;
    final ResourceTranscoder<Z, R> transcoder;

    TranscoderEntry(
        Class<Z> fromClass,
        Class<R> toClass,
        ResourceTranscoder<Z, R> transcoder) {
      this.fromClass = fromClass;
      this.toClass = toClass;
      this.transcoder = transcoder;
    }

    /**
     * Matches when the registered source is the requested source or a supertype of it, and the
     * registered target is the requested target or a subtype of it. For example, an entry
     * Bitmap→BitmapDrawable answers a request for Bitmap→Drawable.
     */
    public boolean getTranscoder(
        Class<?> fromClass, Class<?> toClass) {
      return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
    }
  }
}
