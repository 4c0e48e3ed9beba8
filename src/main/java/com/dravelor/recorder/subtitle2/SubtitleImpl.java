/*
 * Adapts a CueNode tree to ExoPlayer's Subtitle interface. Event times are computed once from the
 * root at construction and served from that sorted array. getCues rebuilds the text from the tree
 * on each call, using the shared style and region maps.
 */
package com.dravelor.recorder.subtitle2;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class SubtitleImpl implements Subtitle {

    private final CueNode root;
    private final long[] eventTimes;
    private final Map<String, TextRegion> regions;
    private final Map<String, TextStyle> styles;

    public SubtitleImpl(CueNode root, Map<String, TextStyle> styles, Map<String, TextRegion> regions) {
        this.root = root;
        this.regions = regions;
        // A null style map becomes an empty one, and the wrapper stops changes to the styles
        // through this object.
        this.styles = styles != null ? Collections.unmodifiableMap(styles) : Collections.<String, TextStyle>emptyMap();
        this.eventTimes = root.getEventTimes();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Finds the first event strictly after timeUs: with times 0, 500 and 1000, a timeUs of 500
        // gives 2. A time at or past the last event gives the array length, which is mapped to -1.
        int index = Util.binarySearchCeil(eventTimes, timeUs, false, false);
        return index < eventTimes.length ? index : -1;
    }

    @Override
    public int getEventTimeCount() {
        return eventTimes.length;
    }

    @Override
    public long getEventTime(int index) {
        return eventTimes[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return root.getCues(timeUs, styles, regions);
    }
}
