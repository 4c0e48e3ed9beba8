/*
 * Decides whether a microsecond timestamp matches a millisecond range under mode 0 (always), 1
 * (inside) or 2 (outside).
 */
package com.dravelor.recorder.video;

public class TimeRangeMatcher {

    /**
     *
     * @param matchTimeUs 微秒
     * @param mode 保留 还是 删除
     * @param startTimeMs 毫秒
     * @param endTimeMs 毫秒
     * @return 是否匹配
     */
    public static boolean matches(long matchTimeUs, int mode, long startTimeMs, long endTimeMs) {
        // Integer division truncates: 1_500_999 µs becomes 1500 ms.
        long matchTimeMs = matchTimeUs / 1000L;
        switch (mode) {
            case 0: {
                return true;
            }
            case 1: {
                // Both ends are inclusive: in range 1000–1500, 1500 ms matches.
                if (matchTimeMs < startTimeMs || matchTimeMs > endTimeMs) {
                    return false;
                }
                return true;
            }
            case 2: {
                // The end is exclusive here, so 1500 ms in range 1000–1500 also matches.
                if (matchTimeMs >= startTimeMs && matchTimeMs < endTimeMs) {
                    return false;
                }
                return true;
            }
        }
        // Any other mode never matches.
        return false;
    }

}
