/*
 * Computes positions over time for two kinds of motion. startScroll moves by a fixed delta over a
 * fixed duration. fling derives a duration and distance from a velocity and clamps the target to
 * bounds. Neither call moves anything: the caller polls computeScrollOffset each frame and reads
 * getCurrY. A fling reads a 101-sample table built once in the static block; a plain scroll uses
 * the supplied interpolator or viscousFluid. Starting either one clears finished, and
 * computeScrollOffset sets it again at the end.
 */
package com.dravelor.recorder.widget.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class NumberPickerScroller {
    /**
     * 0 after startScroll and 1 after fling; it picks the branch in computeScrollOffset.
     */
    private int mode;
    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private Interpolator interpolator;
    /**
     * When true, a fling started while another is still running in the same direction keeps the
     * leftover velocity.
     */
    private boolean flywheel;
    private float flingFriction;
    private float currVelocity;
    private static final float[] splinePositions = new float[101];
    private static float DECELERATION_RATE = (float) (Math.log(0.75D) / Math.log(0.9D));
    /**
     * Pixels per inch from the display density, used to turn friction into pixels.
     */
    private final float physicalCoeff;
    private static float splineTension = 0.3F;
    private static float splineTensionComplement = 1.0F - splineTension;
    private static float referenceVelocity = 800.0F;
    private static float splineScale;
    private static float splineNormalization;

    static {
        // For each target x/100, this bisects t between xMin and i0 until 3t(1-t)((1-t)*tension +
        // (1-tension)*t) + t³ is within 1e-5 of the target. It then stores t³ + 3t(1-t). xMin is
        // not reset between samples because the targets only grow, so the old lower bound still
        // holds.
        float xMin = 0.0F;

        for (int x = 0; x <= 100; ++x) {
            float i = x / 100.0F;
            float i0 = 1.0F;
            float yMax;
            float coefficient;
            while (true) {
                yMax = (i0 - xMin) / 2.0F + xMin;
                coefficient = 3.0F * yMax * (1.0F - yMax);
                float tY = (1.0F - yMax) * splineTension
                        + splineTensionComplement * yMax;
                float tY2 = coefficient * tY + yMax * yMax * yMax;
                if ((double) Math.abs(tY2 - i) < 1.0E-5D) {
                    break;
                }

                if (tY2 > i) {
                    i0 = yMax;
                } else {
                    xMin = yMax;
                }
            }

            splinePositions[x] = yMax * yMax * yMax + coefficient;
        }

        // Forces the last sample to exactly 1 so a fling covers its full distance.
        splinePositions[100] = 1.0F;
        splineScale = 8.0F;
        // Set to 1 first so viscousFluid(1) returns its raw value; the reciprocal then makes
        // viscousFluid(1) equal 1.
        splineNormalization = 1.0F;
        splineNormalization = 1.0F / viscousFluid(1.0F);
    }

    public NumberPickerScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public NumberPickerScroller(Context context, Interpolator interpolator,
                                boolean flywheel) {
        this.finished = true;
        this.interpolator = interpolator;
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0F;
        this.flingFriction = physicalForce(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float physicalForce(float mFlingFriction) {
        return 386.0878F * this.physicalCoeff * mFlingFriction;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrY() {
        return this.currY;
    }

    /**
     * Starts from the fling speed and drops by flingFriction/2 for each elapsed second.
     */
    public float getCurrVelocity() {
        return this.currVelocity - this.flingFriction * this.timePassed()
                / 2000.0F;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    /**
     * Returns true whenever this call updated positions, including the call that reaches the end.
     * It returns false only when finished was already set.
     */
    public boolean computeScrollOffset() {
        boolean computeScrollOffset = false;
        if (this.finished) {
            computeScrollOffset = false;
        } else {
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
            if (timePassed < this.duration) {
                switch (this.mode) {
                    case 0:
                        // Example: startScroll with dy 100 over 250 ms. At 125 ms param is 0.5,
                        // viscousFluid turns it into about 0.969, and currY becomes startY + 97.
                        float param = (float) timePassed * this.durationReciprocal;
                        if (this.interpolator == null) {
                            param = viscousFluid(param);
                        } else {
                            param = this.interpolator.getInterpolation(param);
                        }
                        this.currX = this.startX + Math.round(param * this.deltaX);
                        this.currY = this.startY + Math.round(param * this.deltaY);
                        break;
                    case 1:
                        // timePassed is below duration, so index is at most 99 and index + 1 is
                        // still a valid sample. The position is interpolated linearly between the
                        // two neighbouring samples.
                        float param0 = timePassed / (float) this.duration;
                        int index = (int) (100.0F * param0);
                        float param1 = index / 100.0F;
                        float param2 = (index + 1) / 100.0F;
                        float param3 = splinePositions[index];
                        float param4 = (param0 - param1) / (param2 - param1) * (splinePositions[index + 1] - param3) + param3;
                        this.currX = this.startX + Math.round(param4 * (this.finalX - this.startX));
                        this.currX = Math.min(this.currX, this.maxX);
                        this.currX = Math.max(this.currX, this.minX);
                        this.currY = this.startY + Math.round(param4 * (this.finalY - this.startY));
                        this.currY = Math.min(this.currY, this.maxY);
                        this.currY = Math.max(this.currY, this.minY);
                        if ((this.currX != this.finalX) || (this.currY != this.finalY))
                            break;
                        this.finished = true;
                        break;
                }
            } else {
                this.currX = this.finalX;
                this.currY = this.finalY;
                this.finished = true;
            }

            computeScrollOffset = true;
        }

        return computeScrollOffset;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = (startX + dx);
        this.finalY = (startY + dy);
        this.deltaX = ((float) dx);
        this.deltaY = ((float) dy);
        this.durationReciprocal = (1.0F / this.duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        // Only the old velocity's part along the previous direction is used, and only when both
        // axes keep their sign.
        if ((this.flywheel) && (!this.finished)) {
            float oldVel = getCurrVelocity();
            float dx = (this.finalX - this.startX);
            float dy = (this.finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX)
                    && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX = (int) (velocityX + oldVelocityX);
                velocityY = (int) (velocityY + oldVelocityY);
            }
        }

        this.mode = 1;
        this.finished = false;
        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY
                * velocityY);
        this.currVelocity = velocity;
        // D = ln0.75/ln0.9 ≈ 2.73. A speed of 2000 px/s gives l = ln0.75 ≈ -0.288, a duration of
        // about 846 ms and a distance of about 508 px. A zero speed makes l negative infinity, so
        // both become 0 and the next computeScrollOffset jumps to the clamped start.
        double l = Math.log(splineTension * velocity / referenceVelocity);
        this.duration = (int) (1000.0D * Math.exp(l / (DECELERATION_RATE - 1.0D)));
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        float coeffX = velocity == 0.0F ? 1.0F : velocityX / velocity;
        float coeffY = velocity == 0.0F ? 1.0F : velocityY / velocity;
        int totalDistance = (int) (referenceVelocity * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0D) * l));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.finalX = (startX + Math.round(coeffX * totalDistance));
        this.finalX = (Math.min(this.finalX, this.maxX));
        this.finalX = (Math.max(this.finalX, this.minX));
        this.finalY = (startY + Math.round(coeffY * totalDistance));
        this.finalY = (Math.min(this.finalY, this.maxY));
        this.finalY = (Math.max(this.finalY, this.minY));
    }

    /**
     * Scales x by splineScale. Below 1, it grows slowly; from there it rises from start toward 1
     * along an exponential. The result is multiplied by splineNormalization.
     */
    static float viscousFluid(float x) {
        float y;
        x *= splineScale;
        if (x < 1.0F) {
            y = x - (1.0F - (float) Math.exp(-x));
        } else {
            float start = 0.36787945F;
            y = 1.0F - (float) Math.exp(1.0F - x);
            y = start + (1.0F - start) * y;
        }

        return y * splineNormalization;
    }

    /**
     * Milliseconds on the animation clock since the last startScroll or fling.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }
}
