/*
 * Shows a countdown before recording starts. Each second the number in the text view is replaced
 * and scales in with a bouncing animation; at the end GO appears, and one second later the record
 * start listener fires. All setup happens in onFinishInflate, including reading the countdown
 * length from settings once. startCountdown therefore only works on an inflated view, and later
 * settings changes do not reach this instance.
 */
package com.dravelor.recorder.floatmenu.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.RecordStartListener;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.TypefaceHelper;

public class CountdownView extends RelativeLayout {
    private CountDownTimer countDownTimer;
    private TextView secondText;
    private RecordStartListener recordStartListener;
    private int countdownSeconds;
    private ValueAnimator scaleAnimator;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        secondText = (TextView) findViewById(R.id.tv_second);
        // The gradient runs vertically from y 0 to one text size and is clamped beyond that, so
        // the digits shade from the start color to the end color from top to bottom.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, secondText.getPaint().getTextSize(),
                getContext().getResources().getColor(R.color.count_down_text_color_gradient_start), getContext().getResources().getColor(R.color.count_down_text_color_gradient_end), Shader.TileMode.CLAMP);
        secondText.getPaint().setShader(linearGradient);
        TypefaceHelper.applyBold(secondText);
        // The animator scales from 0 to 1 over one second with a bounce. Every tick and the finish
        // restart it, so each new label grows in from nothing.
        scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                secondText.setScaleX(value);
                secondText.setScaleY(value);
            }
        });
        scaleAnimator.setDuration(1000);
        scaleAnimator.setInterpolator(new BounceInterpolator());
        countdownSeconds = SettingsStore.getCountDownTime();
        // The extra 100 ms shifts each tick past a whole second. A 3 second setting starts at 3100
        // ms, so ticks near 3100, 2100 and 1100 show 3, 2 and 1 before the finish.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000 + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding instead of truncating keeps a tick that arrives a few milliseconds
                // early on the right number: 2998 shows 3, not 2.
                int time = (int) Math.round(millisUntilFinished / 1000.0);
                GatedLogger.info("countdown", "millisUntilFinished = " + millisUntilFinished);
                GatedLogger.info("countdown", "time = " + time);
                secondText.setText(String.valueOf(time));
                scaleAnimator.start();
            }

            @Override
            public void onFinish() {
                secondText.setText("GO");
                scaleAnimator.start();
                // The listener must be set before the countdown ends, because this delayed call
                // uses it without a null check. The one second delay lets GO finish scaling in.
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordStartListener.onRecordStart();
                    }
                }, 1000);

            }
        };
    }

    public void setRecordStartListener(RecordStartListener recordStartListener) {
        this.recordStartListener = recordStartListener;
    }

    public void startCountdown() {
        countDownTimer.start();
    }
}
