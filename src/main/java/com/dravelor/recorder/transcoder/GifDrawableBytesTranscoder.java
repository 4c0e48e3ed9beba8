/*
 * Turns a GifDrawable resource into a byte-array resource that holds the bytes of the GIF's source
 * buffer.
 */
package com.dravelor.recorder.transcoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dravelor.recorder.data.ByteArrayData;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * An {@link com.dravelor.recorder.transcoder.ResourceTranscoder} that converts {@link GifDrawable}s into byte arrays.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
  @Override
  public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode,
      Options options) {
    GifDrawable gifData = toTranscode.get();
    // ByteBufferUtil.toBytes reads the drawable's buffer into a byte array that is wrapped as the
    // result.
    return new ByteArrayData(ByteBufferUtil.toBytes(gifData.getBuffer()));
  }
}
