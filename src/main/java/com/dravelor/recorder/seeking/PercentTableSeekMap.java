/*
 * Reads a frame-count header with an optional table of contents and maps time to byte position by
 * percent of the duration. Flag 0x01 must be set for a frame count; 0x02 and 0x04 together add a
 * data size and the table, without which the map only reports a duration. Table values run 0 to
 * 256, each a fraction of dataSize reached at a given percent, and both lookups interpolate
 * linearly between adjacent percents.
 */
package com.dravelor.recorder.seeking;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.dravelor.recorder.audio.TrackFormat;

final class PercentTableSeekMap implements Mp3Extractor.SMap {

  public static PercentTableSeekMap create(TrackFormat format, ParsableByteArray headerBuffer, long firstFramePosition, long inputLength) {
    int numFrames = format.samplesPerFrame;
    int sampleRate = format.sampleRate;
    long firstFrameBytePosition = firstFramePosition + format.frameSize;

    int flags = headerBuffer.readInt();
    if ((flags & 0x01) != 0x01) {
      // Header is missing the frame count.
      return null;
    }
    int frameCount = headerBuffer.readUnsignedIntToInt();
    if (frameCount == 0) {
      return null;
    }
    // Example: 1000 frames of 1152 samples at 44100 Hz give about 26,122,448 us.
    long durationUs = Util.scaleLargeTimestamp(frameCount, 1000000L * numFrames, sampleRate);

    if ((flags & 0x06) != 0x06) {
      // Without data size and TOC the stream is not seekable.
      return new PercentTableSeekMap(firstFrameBytePosition, durationUs, inputLength);
    }

    long dataSize = headerBuffer.readUnsignedIntToInt();
    // After the skipped byte, seekTable[i] holds the value for percent i + 1; percent 0 is taken
    // as 0 by both lookups.
    headerBuffer.skipBytes(1); // Skip a byte.
    long[] tocValues = new long[TABLE_SIZE - 1];
    for (int i = 0; i < tocValues.length; i++) {
      tocValues[i] = headerBuffer.readUnsignedByte();
    }
    // frameSize is passed as delaySamples, so when endPosition is -1 the clamp in getPosition
    // works out to firstFramePosition + dataSize - 1.
    return new PercentTableSeekMap(firstFrameBytePosition, durationUs, inputLength, tocValues, dataSize, format.frameSize);
  }

  private static final int TABLE_SIZE = 100;

  /** Position of the stream in bytes, at the start of which seeking can be performed. */
  private final long startPosition;
  /** Duration of the stream, in microseconds. */
  private final long durationUs;
  /**
   * Total end position of a stream, in bytes. If -1 then the seek position is limited by the
   * data size instead.
   */
  private final long endPosition;
  /**
   * Table of seek point percentages, when divided by 256, corresponding to each percentage of the
   * duration.
   */
  private final long[] seekTable;
  /**
   * Size of the stream data in bytes, as given by the header.
   */
  private final long dataSize;
  private final int delaySamples;

  /**
   * @param startPosition Position of stream in bytes, at the start of which seeking can be performed.
   * @param durationUs Duration in microseconds of the stream.
   * @param endPosition Position of the stream end in bytes. May be -1 if unknown.
   * @see Mp3Extractor.SMap
   */
  private PercentTableSeekMap(long startPosition, long durationUs, long endPosition) {
    this(startPosition, durationUs, endPosition, null, 0, 0);
  }

  /**
   * @param startPosition Position of stream in bytes, at the start of which seeking can be performed.
   * @param durationUs Duration in microseconds of the stream.
   * @param endPosition Position of the stream end in bytes. May be -1 if unknown.
   * @param tableOfContents TOC values.
   * @see Mp3Extractor.SMap
   */
  private PercentTableSeekMap(long startPosition, long durationUs, long endPosition, long[] tableOfContents, long dataSize, int delaySamples) {
    this.startPosition = startPosition;
    this.durationUs = durationUs;
    this.endPosition = endPosition;
    this.seekTable = tableOfContents;
    this.dataSize = dataSize;
    this.delaySamples = delaySamples;
  }

  @Override
  public boolean isSeekable() {
    return seekTable != null;
  }

  @Override
  public long getPosition(long timeUs) {
    if (!isSeekable()) {
      return startPosition;
    }
    float percent = (float) timeUs * 100 / durationUs;
    float offsetPercent;
    if (percent <= 0.0f) {
      offsetPercent = 0.0f;
    } else if (percent >= 100.0f) {
      offsetPercent = 256.0f;
    } else {
      int prevPercentIndex = (int) percent;
      float prevPercentValue = prevPercentIndex == 0 ? 0.0f : seekTable[prevPercentIndex - 1];
      float nextPercentValue = prevPercentIndex < 99 ? seekTable[prevPercentIndex] : 256.0f;
      // Example: with a 10 s duration, 2.55 s is 25.5 percent, halfway between seekTable[24] and
      // seekTable[25]; values 64 and 66 give 65.
      offsetPercent = prevPercentValue + (percent - prevPercentIndex) * (nextPercentValue - prevPercentValue);
    }

    // Reduces to offsetPercent / 256 * dataSize; example: 65 with dataSize 1,000,000 gives 253,906
    // bytes.
    long bytesOffset = Math.round(256d * 1/(double)256 * offsetPercent/(double)256 * dataSize);
    long position = startPosition + bytesOffset;
    // Clamp to the last byte of the stream.
    long maxPosition = endPosition != -1L ? endPosition - 1 : startPosition - delaySamples + dataSize - 1;
    return Math.min(position, maxPosition);
  }

  @Override
  public long getTimeUs(long position) {
    if (!isSeekable() || position < startPosition) {
      return 0L;
    }
    double offsetPercent = 256.0d * (position - startPosition) / dataSize;

    // The floor search finds the table index whose value is at or below the offset, and +1 turns
    // it into a percent; an offset below every entry yields -1 + 1 = 0, whose value is 0.
    int nextTimeIndex = Util.binarySearchFloor(seekTable, (long) offsetPercent, true, false) + 1;
    long nextTimeUs = entryTimeUs(nextTimeIndex);
    long nextTableValue = (nextTimeIndex == 0 ? 0L : seekTable[nextTimeIndex - 1]);
    long nextTableValueNext = (nextTimeIndex == 99 ? 256L : seekTable[nextTimeIndex]);
    long nextTimeUsNext = entryTimeUs(nextTimeIndex+1);

    // Interpolates time within that percent by where the offset falls between its two table
    // values; equal values return the percent's start time. Example: 10 s duration, dataSize
    // 1,000,000, 250,000 bytes past start give offset 64; if seekTable[24] is the first entry
    // equal to 64, the result is entryTimeUs(25), 2.5 s.
    return nextTimeUs + (nextTableValueNext != nextTableValue ? ((long)((nextTimeUsNext - nextTimeUs) * (offsetPercent - nextTableValue) / (nextTableValueNext - nextTableValue))) : 0L);
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  private long entryTimeUs(int index) {
    return durationUs * index / 100L;
  }
}
