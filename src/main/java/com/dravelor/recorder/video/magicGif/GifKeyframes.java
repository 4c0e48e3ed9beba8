/*
 * Pairs an int time with a PointF; GifAnimationItem stores these as key points, and getPointAt
 * chooses among them by time.
 */
package com.dravelor.recorder.video.magicGif;

import android.graphics.PointF;

public class GifKeyframes {

    public static class TimedPoint {
        int time;
        PointF point;

        public TimedPoint(int time, PointF point) {
            this.time  = time;
            this.point = point;
        }

        public int getTime() {
            return time;
        }

        public PointF getPoint() {
            return point;
        }
    }
}
