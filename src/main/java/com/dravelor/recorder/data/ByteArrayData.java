/*
 * Holds a non-null byte array as a Glide Resource. get and getBytes return the same array, the
 * size is its length, and recycle does nothing, so the array is never released here.
 */
package com.dravelor.recorder.data;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Resource} that can provide access to the byte[]
 */
public class ByteArrayData implements Resource<byte[]> {
  private final byte[] bytes;

  @Override
  public byte[] get() {
    return bytes;
  }

  public ByteArrayData(byte[] bytes) {
    this.bytes = Preconditions.checkNotNull(bytes);
  }


  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  public byte[] getBytes(){
    return bytes;
  }

  @Override
  public int getSize() {
    return bytes.length;
  }

  @Override
  public void recycle() {

  }
}
