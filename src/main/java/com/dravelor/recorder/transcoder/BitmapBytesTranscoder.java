/*
 * Compresses a Glide bitmap resource into a byte-array resource in a set format and quality, JPEG
 * at 100 by default.
 */
package com.dravelor.recorder.transcoder;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.dravelor.recorder.data.ByteArrayData;

import java.io.ByteArrayOutputStream;

/**
 * An {@link com.dravelor.recorder.transcoder.ResourceTranscoder} that converts
 * {@link android.graphics.Bitmap}s into byte arrays using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]>{
  private final Bitmap.CompressFormat compressFormat;
  private final int quality;

  public BitmapBytesTranscoder() {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
    this.compressFormat = compressFormat;
    this.quality = quality;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Bitmap> bitmapResource,
      Options options) {
    Bitmap bitmap = bitmapResource.get();
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(compressFormat, quality, os);
    bitmapResource.recycle();
    return new ByteArrayData(os.toByteArray());
  }
}
