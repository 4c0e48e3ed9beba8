/*
 * RadioGroup that plays a scale pulse on whichever button becomes checked and then forwards the
 * change to a client listener. The constructors register this object as the group's own listener
 * through super.setOnCheckedChangeListener, and the overridden setter only stores the client
 * listener, so every check event reaches onCheckedChanged first. There the new button is pulsed by
 * ScaleAnimator and set to 1.5x, the previous button goes back to 1x, the client is notified, and
 * the new button is remembered in lastChecked.
 */
package com.dravelor.recorder.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.animation.Interpolators;

public class AnimatedRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private OnCheckedChangeListener listener;

    /**
     * Button enlarged by the last check, kept so the next check or clearCheck can return it to 1x.
     */
    private View lastChecked = null;

    public AnimatedRadioGroup(Context context) {
        super(context);
        initListener();
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public void initListener() {
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        VdsAgent.onCheckedChanged(this, radioGroup, i);
        // An id of -1, as sent when the check is cleared, finds no view, so such events are
        // neither animated nor forwarded to the client.
        RadioButton btn = (RadioButton) radioGroup.findViewById(i);
        if (btn != null && btn.isChecked()) {
            // Detaches any view Animation from each child before the new pulse starts.
            for (int index = 0; index < radioGroup.getChildCount(); index ++) {
                View v = getChildAt(index);
                v.setAnimation(null);
            }
            ScaleAnimator animator = new ScaleAnimator(btn);
            animator.start();
            // The animator's later frames overwrite this 1.5x value.
            btn.setScaleX(1.5F);
            btn.setScaleY(1.5F);
            if (lastChecked != null) {
                lastChecked.setScaleX(1F);
                lastChecked.setScaleY(1F);
            }
            if (listener != null) {
                listener.onCheckedChanged(radioGroup, i);
            }
            lastChecked = btn;
        }
    }

    @Override
    public void clearCheck() {
        super.clearCheck();
        if (lastChecked != null) {
            lastChecked.setScaleX(1F);
            lastChecked.setScaleY(1F);
        }
    }

    /**
     * ValueAnimator that moves a float from 1 to a target scale over 200 ms and writes each frame
     * into the view's scaleX and scaleY; the one-argument constructor uses 1.2 as the target.
     */
    public static class ScaleAnimator extends ValueAnimator {

        private View target;

        public ScaleAnimator(View view) {
            this.target = view;
            setFloatValues(1F, 1.2F);
            setDuration(200);
            setInterpolator(Interpolators.cubicBezier(0.320f, 3.500f, 0.170f, -0.310f));
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (float) animation.getAnimatedValue();
                    target.setScaleX(k);
                    target.setScaleY(k);
                }
            });
        }

        public ScaleAnimator(View view, float toValue) {
            this.target = view;
            setFloatValues(1F, toValue);
            setDuration(200);
            setInterpolator(Interpolators.cubicBezier(0.320f, 3.500f, 0.170f, -0.310f));
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (float) animation.getAnimatedValue();
                    target.setScaleX(k);
                    target.setScaleY(k);
                }
            });
        }

        @Override
        public void start() {
            // Without a target view the animator never runs, so the update listener never calls
            // setScaleX on null.
            if (target != null) {
                super.start();
            }
        }
    }
}
