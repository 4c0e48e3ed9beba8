/*
 * Builds a seek table from a frame-index header: a frame count, then an entry count, scale and
 * unit size, then one block size per entry. create turns these into evenly spaced times and
 * cumulative byte positions, and both lookups floor to the nearest entry.
 */
package com.dravelor.recorder.seeking;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.dravelor.recorder.audio.TrackFormat;

final class FrameIndexSeekMap implements Mp3Extractor.SMap {

  public static FrameIndexSeekMap create(TrackFormat format, ParsableByteArray headerBuffer, long firstFramePosition, long inputLength) {
    headerBuffer.skipBytes(10);
    int numFrames = headerBuffer.readInt();
    if (numFrames <= 0) {
      return null;
    }
    int sampleRate = format.sampleRate;
    // Example: 1000 frames at 44100 Hz use 1152 samples per frame, about 26,122,448 us; below
    // 32000 Hz, 576 samples per frame are used.
    long durationUs = Util.scaleLargeTimestamp(numFrames, 1000000L * (sampleRate >= 32000 ? 1152 : 576), sampleRate);
    int entryCount = headerBuffer.readUnsignedShort();
    int scale = headerBuffer.readUnsignedShort();
    int unitSize = headerBuffer.readUnsignedShort();
    headerBuffer.skipBytes(2);
    long blockSizeOffset = firstFramePosition + format.frameSize;

    long[] tocTimesUs = new long[entryCount + 1];
    long[] tocPositions = new long[entryCount + 1];
    tocTimesUs[0] = 0;
    // Entry 0 is time 0 at the byte just past the first frame.
    tocPositions[0] = blockSizeOffset;
    for (int index = 1; index < tocTimesUs.length; index++) {
      int blockSize;
      switch (unitSize) {
        case 1:
          blockSize = headerBuffer.readUnsignedByte();
          break;
        case 2:
          blockSize = headerBuffer.readUnsignedShort();
          break;
        case 3:
          blockSize = headerBuffer.readUnsignedInt24();
          break;
        case 4:
          blockSize = headerBuffer.readUnsignedIntToInt();
          break;
        default:
          // Only unit sizes 1 to 4 can be read; any other size abandons the whole map.
          return null;
      }

      blockSizeOffset += blockSize * scale;
      tocTimesUs[index] = (index * durationUs) / entryCount;
      tocPositions[index] = inputLength == -1 ? blockSizeOffset : Math.min(inputLength, blockSizeOffset);
    }

    return new FrameIndexSeekMap(tocTimesUs, tocPositions, durationUs);
  }

  private final long[] timesUs;
  private final long[] positions;
  private final long durationUs;

  private FrameIndexSeekMap(long[] timesUs, long[] positions, long durationUs) {
    this.timesUs = timesUs;
    this.positions = positions;
    this.durationUs = durationUs;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getPosition(long timeUs) {
    // Floors to the entry at or before timeUs, so a seek lands before the target; example: 4
    // entries over 8 s give times 0, 2, 4, 6 and 8 s, and 5 s maps to positions[2].
    int index = Util.binarySearchFloor(timesUs, timeUs, true, true);
    return positions[index];
  }

  @Override
  public long getTimeUs(long position) {
    int index = Util.binarySearchFloor(positions, position, true, true);
    return timesUs[index];
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }
}
