/*
 * Subtitle with a single event at time 0 that shows the same cue list from then on and nothing
 * before.
 */
package com.dravelor.recorder.subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.Collections;
import java.util.List;

final class StaticSubtitle implements Subtitle {

  private final List<Cue> cues;

  public StaticSubtitle(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Index 0 only for times before the event, -1 from time 0 on; e.g. -5 gives 0 and 1000 gives
    // -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int i) {
    // Only index 0 exists; any other index fails the assertion.
    com.google.android.exoplayer2.util.Assertions.checkArgument(i == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
  }

}
