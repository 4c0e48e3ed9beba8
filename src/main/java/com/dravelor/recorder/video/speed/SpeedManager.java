/*
 * Holds the current list of speed ranges and maps a source timestamp onto the edited timeline.
 * setSpeedList copies the ranges and builds cumulativeTimes, a running sum of each bean's
 * getTimeDelta. convertToEditedTime and getSpeedAt then find the first range that contains or
 * follows the timestamp, and shift the time back by the sum of the earlier deltas. getSpeedAt also
 * carries a sample counter between calls in countStarted, countTotal and countRemaining, so its
 * skipCount depends on earlier calls. Range bounds are scaled by 1000 to compare with the
 * microsecond input.
 */
package com.dravelor.recorder.video.speed;

import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.bean.SpeedBean;

import java.util.ArrayList;
import java.util.List;

public class SpeedManager {
     /**
      * Lazily created shared instance; the public constructor still allows separate instances.
      */
     private static SpeedManager instance;

    public static SpeedManager getInstance() {
        if (instance == null)
            instance = new SpeedManager();
        return instance;
    }

    private final List<SpeedBean> speedBeans = new ArrayList<>();
    /**
     * Entry i is the sum of getTimeDelta for beans 0 through i, with one entry per bean. It is
     * multiplied by 1000 wherever it is subtracted from a microsecond time.
     */
    private final List<Long> cumulativeTimes = new ArrayList<>();
    private boolean countStarted = false;
    private int countTotal = 0;
    /**
     * For speeds above 1 this counts down within the current cycle; for speeds below 1 it stays at
     * countTotal.
     */
    private int countRemaining = 0;

    public void setSpeedList(List<SpeedBean> speedList) {
        // A null or empty list is ignored, leaving the previous ranges, sums and counter in place.
        if (speedList != null && !speedList.isEmpty()) {
            logSpeeds("SpeedConfigLog", speedList);
            speedBeans.clear();
            speedBeans.addAll(speedList);
            cumulativeTimes.clear();
            countStarted = false;
            // Example: deltas 500, 300 and 200 give cumulative times 500, 800 and 1000.
            for (int i = 0; i < speedBeans.size(); i++) {
                if (i == 0) {
                    cumulativeTimes.add(speedBeans.get(i).getTimeDelta());
                } else {
                    long sum = 0;

                    if (i - 1 >= 0) {
                        sum += cumulativeTimes.get(i - 1);
                    }
                    sum += speedBeans.get(i).getTimeDelta();
                    cumulativeTimes.add(sum);
                }
            }
            logTimes("SpeedConfigLog", cumulativeTimes);


        }
    }

    private void logSpeeds(String tag, List<SpeedBean> speeds) {
        for (SpeedBean item : speeds) {
            GatedLogger.debug(tag, " " + item);
        }
    }

    private void logTimes(String tag, List<Long> times) {
        for (Long t : times) {
            GatedLogger.debug(tag, " " + t);
        }
    }

    public List<SpeedBean> getSpeedList() {
        return speedBeans;
    }

    /**
     * The last cumulative entry is the total of all deltas, or 0 when no ranges are set.
     */
    public long getTotalDuration() {
        long total = 0;
        if (cumulativeTimes.isEmpty()) {
            total = 0;
        } else {
            total = cumulativeTimes.get(cumulativeTimes.size() - 1);
        }
        return total;
    }

    public void clear() {
        speedBeans.clear();
        cumulativeTimes.clear();
        countStarted = false;
    }

    public SpeedManager() {
    }

    private boolean isInRange(long time, long start, long end) {
        return time >= start && time <= end;
    }

    /**
     * Example with one range from 1000 to 3000 at speed 2 and a source time of 2,000,000: d is
     * 1,000,000, dividing by 2 gives 500,000, and adding start gives 1,500,000. Nothing is
     * subtracted because it is the first range.
     */
    public long convertToEditedTime(long sourceTimeUs) {
        if (!speedBeans.isEmpty()) {
            int n = speedBeans.size();
            for (int i = 0; i < n; i++) {
                SpeedBean speedBean = speedBeans.get(i);
                long start = speedBean.getStartTime() * 1000;
                long end = speedBean.getEndTime() * 1000;
                //in between current range
                if (isInRange(sourceTimeUs, start, end)) {
                    long d = sourceTimeUs - start;
                    long tc = (long) ((d / speedBean.getSpeed()) + start);
                    if (i - 1 >= 0) {
                        tc -= cumulativeTimes.get(i - 1) * 1000;
                    }
                    return tc;
                }
                //out of range & before
                if (sourceTimeUs < start) {
                    if (i - 1 >= 0) {
                        sourceTimeUs -= cumulativeTimes.get(i - 1) * 1000;
                    }
                    return sourceTimeUs;
                }
            }

            //after last range
            sourceTimeUs -= cumulativeTimes.get(n - 1) * 1000;
        }
        return sourceTimeUs;
    }


    public SpeedResult getSpeedAt(long sourceTimeUs) {
        SpeedResult result = new SpeedResult();
        int n = speedBeans.size();

        for (int i = 0; i < n; i++) {
            SpeedBean current_speed = speedBeans.get(i);
            long start = current_speed.getStartTime() * 1000;
            long end = current_speed.getEndTime() * 1000;
            //In range
            if (isInRange(sourceTimeUs, start, end)) {
                // The counter is set up only on the first in-range call after a reset. Resets come
                // from setSpeedList, clear, or a time that falls before a range or after all of
                // them.
                if (!countStarted) {
                    countStarted = true;
                    if (current_speed.getSpeed() > 1.0f) {
                        // countTotal of every countTotal + 1 samples are kept, about 1 / speed:
                        // speed 2 gives 1 (1 of 2), speed 1.5 gives 2 (2 of 3), and at least 1.
                        countTotal = Math.max(1, (int) (1.0f / (current_speed.getSpeed() - 1.0f)));
                    } else if (current_speed.getSpeed() < 1.0f) {
                        // Example: speed 0.5 gives 0.5/0.5 = 1, and speed 0.25 gives 3, so the
                        // skipCount below becomes 2 and 4.
                        countTotal = (int) ((1.0f - current_speed.getSpeed()) / current_speed.getSpeed());
                    } else if (current_speed.getSpeed() == 1.0f) {
                        countTotal = 1;
                    }
                    countRemaining = countTotal;
                    GatedLogger.debug("SpeedCounter", "count " + countRemaining);
                }

                long d = sourceTimeUs - start;
                long tc = (long) (start + (d / current_speed.getSpeed()));
                if (i - 1 >= 0) {
                    tc -= cumulativeTimes.get(i - 1) * 1000;
                }
                result.editedTime = tc;
                // Example at speed 2, where countTotal is 1: successive calls return skipCount 1,
                // 0, 1, 0, as countRemaining goes 1, 0, -1 and is reset back to 1.
                if (current_speed.getSpeed() > 1.0f) {
                    if (countRemaining < 0) {
                        countRemaining = countTotal;
                    }
                    result.skipCount = (countRemaining > 0) ? 1 : 0;
                    countRemaining--;
                    return result;
                } else if (current_speed.getSpeed() == 1.0f) {
                    result.skipCount = 1;
                    return result;
                } else if (current_speed.getSpeed() < 1.0f) {
                    // countRemaining is not decremented for slow ranges, so every sample in them
                    // gets the same count.
                    result.skipCount = countRemaining + 1;
                    return result;
                }
            } else if (sourceTimeUs < start) {
                countStarted = false;
                if (i - 1 >= 0) {
                    sourceTimeUs -= cumulativeTimes.get(i - 1) * 1000;
                }
                result.editedTime = sourceTimeUs;
                result.skipCount = 1;
                return result;
            }
        }

        // After all ranges, the counter is reset and the full delta total is subtracted, as in
        // convertToEditedTime.
        countStarted = false;
        if (n > 0) {
            sourceTimeUs -= cumulativeTimes.get(n - 1) * 1000;
        }
        result.editedTime = sourceTimeUs;
        result.skipCount = 1;
        return result;
    }

    /**
     * editedTime is in the same microsecond scale as the input. skipCount is 0 or 1 for fast and
     * normal ranges, and countRemaining + 1 for slow ones.
     */
    public static class SpeedResult {
        public long editedTime;
        public int skipCount;
    }
}
