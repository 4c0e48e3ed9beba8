package com.dravelor.recorder.data;

import com.dravelor.recorder.rewind.DataRewinder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A data datasource that can "rewind" itself by setting {@link
 * java.nio.ByteBuffer#position(int)} to 0 to allow cycling through the bytes multiple times.
 */
@SuppressWarnings("WeakerAccess")
public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
  /**
   * Shared with the caller, not copied; every rewind hands out this same instance.
   */
  private final ByteBuffer buffer;

  @Override
  public ByteBuffer getData() throws IOException {
    return rewind();
  }

  /** Factory for producing {@link ByteBufferRewinder}s from {@link ByteBuffer}s. */
  public static class Factory implements DataRewinder.Factory<ByteBuffer> {

    @Override
    public DataRewinder<ByteBuffer> wrap(ByteBuffer byteBuffer) {
      return new ByteBufferRewinder(byteBuffer);
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }
  }

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  /**
   * Only position moves; limit is untouched, and a mark beyond 0 is discarded per Buffer rules.
   */
  public ByteBuffer rewind() throws IOException {
    ((Buffer) buffer).position(0);
    return buffer;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
