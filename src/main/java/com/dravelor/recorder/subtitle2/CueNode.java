/*
 * Holds one element or text run of a parsed timed-text tree and turns the tree into ExoPlayer cues
 * for a given time. The parser builds the tree with createText, createTag and addChild, and
 * getEventTimes walks it once to list the times at which the shown text can change. getCues then
 * makes two passes that must run in this order. buildText appends the active text into one builder
 * per region and records each node's builder lengths. applyStyles then uses those lengths to span
 * each node's style over the text that node produced.
 */
package com.dravelor.recorder.subtitle2;

import android.text.SpannableStringBuilder;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A node in the subtitle parsing tree, from which the cues of a {@link SubtitleImpl} are built.
 */
final class CueNode {

    /**
     * Sentinel for a start or end the source did not give; isActiveAt treats it as an open bound
     * and collectTimes skips it.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    /**
     * Region id meaning "inherit from the parent"; buildText replaces it with the inherited
     * region, and at the root it is itself the key for the default region's text.
     */
    private static final String DEFAULT_REGION_ID = "";

    /**
     * Creates a leaf node for representing raw text.
     *
     * @param text The string.
     * @return The node.
     */
    public static CueNode createText(String text) {
        // Text nodes carry no times, so they are active whenever their parent is, and they use the
        // default region so they always inherit their parent's.
        return new CueNode(null, SubtitleRenderUtil.normalizeText(text), TIME_UNSET, TIME_UNSET, null,
                null, DEFAULT_REGION_ID);
    }

    /**
     * Creates a non-leaf node which is not a representation of raw text.
     *
     * @param tag         The tag.
     * @param startTimeUs The start time.
     * @param endTimeUs   The end time.
     * @param style       Style information to apply to the text between the start and end times.
     * @param styleIds    Identifiers of styles to apply to the text between the start and end times.
     * @param region      Identifier of the region to apply to the text between the start and end times.
     * @return The node.
     */
    public static CueNode createTag(String tag, long startTimeUs, long endTimeUs,
                                    TextStyle style, String[] styleIds, String region) {
        return new CueNode(tag, null, startTimeUs, endTimeUs, style, styleIds, region);
    }

    public final String tagName;
    public final String text;
    public final boolean hasText;
    public final TextStyle style;
    public final String region;
    private final String[] styleIds;
    public final long startTime;
    public final long endTime;
    /**
     * Per region, these hold the builder length just before and just after this node's children
     * were written in the last buildText; the difference is the span this node produced. Both maps
     * are cleared at the start of each buildText, so styles always match the last time passed to
     * getCues.
     */
    private final HashMap<String, Integer> startCounts;
    private final HashMap<String, Integer> endCounts;

    /**
     * Created lazily on the first addChild, so leaf nodes keep it null and getChildCount reports
     * 0.
     */
    private List<CueNode> children;

    private CueNode(String tagName, String text, long startTimeUs, long endTimeUs,
                    TextStyle style, String[] styleIds, String regionId) {
        this.tagName = tagName;
        this.text = text;
        this.style = style;
        this.styleIds = styleIds;
        this.hasText = text != null;
        this.startTime = startTimeUs;
        this.endTime = endTimeUs;
        // A null region id fails here; callers pass the empty id to mean "inherit".
        this.region = com.google.android.exoplayer2.util.Assertions.checkNotNull(regionId);
        startCounts = new HashMap<>();
        endCounts = new HashMap<>();
    }

    /**
     * Returns whether the node is active at the given time.
     */
    public boolean isActiveAt(long timeUs) {
        // Start is inclusive and end is exclusive, and an unset bound is left open: a node from
        // 1000 to 2000 is active at 1000 and 1999 but not at 2000, and a node with both bounds
        // unset is always active.
        return (startTime == TIME_UNSET && endTime == TIME_UNSET)
                || (startTime <= timeUs && endTime == TIME_UNSET)
                || (startTime == TIME_UNSET && timeUs < endTime)
                || (startTime <= timeUs && timeUs < endTime);
    }

    public void addChild(CueNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public CueNode getChild(int index) {
        if (children == null) {
            // Indexing a node that never had children throws, as the list would for an
            // out-of-range index.
            throw new IndexOutOfBoundsException();
        }
        return children.get(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Retrieves the event times for marking the beginning/ending of captions in this cue.
     */
    public long[] getEventTimes() {
        // The sorted set removes duplicate times and orders them ascending, which the binary
        // search in SubtitleImpl relies on.
        TreeSet<Long> eventTimeSet = new TreeSet<>();
        collectTimes(eventTimeSet, false);
        long[] eventTimes = new long[eventTimeSet.size()];
        Iterator<Long> iterator = eventTimeSet.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            eventTimes[i++] = iterator.next();
        }
        return eventTimes;
    }

    /**
     * Only times on p elements and everything beneath them are collected; times on enclosing
     * elements are not events. For a p from 0 to 2000 holding a span from 500 to 1000, the set
     * becomes 0, 500, 1000, 2000.
     */
    private void collectTimes(TreeSet<Long> out, boolean descendsPNode) {
        boolean isPNode = "p".equals(tagName);
        if (descendsPNode || isPNode) {
            if (startTime != TIME_UNSET) {
                out.add(startTime);
            }
            if (endTime != TIME_UNSET) {
                out.add(endTime);
            }
        }
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).collectTimes(out, descendsPNode || isPNode);
        }
    }

    public List<Cue> getCues(long timeUs, Map<String, TextStyle> globalStyles,
                             Map<String, TextRegion> regionMap) {
        TreeMap<String, SpannableStringBuilder> regionTextMap = new TreeMap<>();
        // The root's own region seeds inheritance, so text under nodes with no region lands in the
        // builder of the root's region.
        this.buildText(timeUs, false, this.region, regionTextMap);
        // Must follow buildText, because it reads the start and end lengths that buildText just
        // recorded on every node.
        this.applyStyles(globalStyles, regionTextMap);

        List<Cue> cues = new ArrayList<Cue>();
        for (Map.Entry<String, SpannableStringBuilder> entry : regionTextMap.entrySet()) {
            // Every region id that received text needs an entry in regionMap, including the
            // default empty id.
            TextRegion region = regionMap.get(entry.getKey());
            // Produces one cue per region, in sorted region-id order because the map is a TreeMap,
            // placed by that region's line, anchor, position and width.
            cues.add(new Cue(this.normalizeWhitespace(entry.getValue()), null, region.line,
                    region.lineType, region.lineAnchor, region.position, Integer.MIN_VALUE, region.width));
        }
        return cues;
    }

    private void buildText(long timeUs, boolean descendsPNode, String inheritedRegion,
                           Map<String, SpannableStringBuilder> regionOutputs) {
        startCounts.clear();
        endCounts.clear();
        String resolvedRegion = DEFAULT_REGION_ID.equals(this.region) ? inheritedRegion : this.region;
        // Text and br nodes only emit output inside a p; outside one their text is dropped, and no
        // lengths are recorded for them, so no style is applied to them.
        if (hasText && descendsPNode) {
            getBuilder(resolvedRegion, regionOutputs).append(text);
        } else if ("br".equals(tagName) && descendsPNode) {
            getBuilder(resolvedRegion, regionOutputs).append('\n');
        } else if (!"metadata".equals(tagName) && isActiveAt(timeUs)) {
            boolean isPNode = "p".equals(tagName);
            // Lengths are recorded for every region that already exists, since children may write
            // into any region.
            for (Map.Entry<String, SpannableStringBuilder> entry : regionOutputs.entrySet()) {
                startCounts.put(entry.getKey(), entry.getValue().length());
            }
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).buildText(timeUs, descendsPNode || isPNode,
                        resolvedRegion, regionOutputs);
            }
            // The paragraph ending is added after all children, so it falls inside the p node's
            // recorded span.
            if (isPNode) {
                SubtitleRenderUtil.endParagraph(getBuilder(resolvedRegion, regionOutputs));
            }
            for (Map.Entry<String, SpannableStringBuilder> entry : regionOutputs.entrySet()) {
                endCounts.put(entry.getKey(), entry.getValue().length());
            }
        }
    }

    private static SpannableStringBuilder getBuilder(String regionId,
                                                     Map<String, SpannableStringBuilder> builders) {
        // Builders are created on first use, so only regions that actually receive text produce a
        // cue.
        if (!builders.containsKey(regionId)) {
            builders.put(regionId, new SpannableStringBuilder());
        }
        return builders.get(regionId);
    }

    private void applyStyles(Map<String, TextStyle> globalStyles,
                             Map<String, SpannableStringBuilder> regionOutputs) {

        // Only regions present in endCounts are styled, which means only nodes that took the
        // active branch of buildText. The children are visited from inside this loop, so a node
        // with no recorded end lengths also stops styling for its whole subtree.
        for (Map.Entry<String, Integer> entry : endCounts.entrySet()) {
            String regionId = entry.getKey();
            // A region first created by one of this node's children has no start length, so its
            // span starts at 0: if region r1 did not exist before the node and the node wrote 12
            // characters there, the span is 0 to 12.
            int start = this.startCounts.containsKey(regionId) ? this.startCounts.get(regionId) : 0;
            applyStyle(globalStyles, regionOutputs.get(regionId), start, entry.getValue());
            for (int i = 0; i < this.getChildCount(); i++) {
                this.getChild(i).applyStyles(globalStyles, regionOutputs);
            }
        }
    }

    private void applyStyle(Map<String, TextStyle> globalStyles,
                            SpannableStringBuilder builder, int start, int end) {
        // An empty span means the node produced no text in that region, so style resolution is
        // skipped.
        if (start != end) {
            TextStyle resolvedStyle = SubtitleRenderUtil.resolveStyle(style, styleIds, globalStyles);
            if (resolvedStyle != null) {
                SubtitleRenderUtil.applyStyle(builder, start, end, resolvedStyle);
            }
        }
    }

    /**
     * Works in place on the builder, so existing spans move with the deleted characters. For
     * example, " a  \n b " becomes " a \n b ", then "a \n b ", "a \nb ", "a \nb" and finally
     * "a\nb".
     */
    private SpannableStringBuilder normalizeWhitespace(SpannableStringBuilder text) {
        int endIndex = text.length();
        // Collapse runs of spaces into a single space.
        for (int i = 0; i < endIndex; i++) {
            if (text.charAt(i) == ' ') {
                int j = i + 1;
                while (j < text.length() && text.charAt(j) == ' ') {
                    j++;
                }
                int spacesToDelete = j - (i + 1);
                if (spacesToDelete > 0) {
                    // Deletes the extra spaces after position i and keeps the one at i; endIndex
                    // is lowered so the loop bound tracks the shorter text.
                    text.delete(i, i + spacesToDelete);
                    endIndex -= spacesToDelete;
                }
            }
        }
        // Remove a leading space.
        if (endIndex > 0 && text.charAt(0) == ' ') {
            text.delete(0, 1);
            endIndex--;
        }
        // Remove spaces after newlines.
        for (int i = 0; i < endIndex - 1; i++) {
            if (text.charAt(i) == '\n' && text.charAt(i + 1) == ' ') {
                text.delete(i + 1, i + 2);
                endIndex--;
            }
        }
        // Remove a trailing space.
        if (endIndex > 0 && text.charAt(endIndex - 1) == ' ') {
            text.delete(endIndex - 1, endIndex);
            endIndex--;
        }
        // Remove spaces before newlines.
        for (int i = 0; i < endIndex - 1; i++) {
            if (text.charAt(i) == ' ' && text.charAt(i + 1) == '\n') {
                text.delete(i, i + 1);
                endIndex--;
            }
        }
        // Remove a trailing newline.
        if (endIndex > 0 && text.charAt(endIndex - 1) == '\n') {
            // Only one trailing newline is removed.
            text.delete(endIndex - 1, endIndex);
        }
        return text;
    }

}
