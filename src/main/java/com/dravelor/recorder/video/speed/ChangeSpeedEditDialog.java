/*
 * Shows a dialog where the user picks a playback speed on a seekbar and a start and end time on
 * eight wheel pickers (hours, minutes, seconds and tenths of a second), bounded by a minimum and
 * maximum time. The constructor only stores the input values. onCreate binds the views, then
 * setupViews splits each millisecond value into its four parts and sets up the pickers, and then
 * refreshViews loads the starting values. Picker listeners write the chosen parts into fields and
 * narrow the ranges of lower pickers when a higher picker reaches a bound. On confirm those fields
 * are joined back into milliseconds and checked, and the choice is posted as a SpeedChangeEvent on
 * EventBus.
 */
package com.dravelor.recorder.video.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.SpeedChangeEvent;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.numberpicker.CustomNumberPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * The caller gets the result only through the posted event, never as a return value, and confirm
 * closes the dialog only when the range is valid.
 */
public class ChangeSpeedEditDialog extends android.support.v7.app.AppCompatDialog {
    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null until then;
     * setupViews and refreshViews must run after binding.
     */
    @BindView(R.id.tv_speed)
    TextView mSpeedTextView;
    @BindView(R.id.tv_start_time)
    TextView mStartTimeTextView;
    @BindView(R.id.tv_end_time)
    TextView mEndTimeTextView;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.seekbar)
    ShakeSensitivitySeekbar mSeekBar;
    @BindView(R.id.number_start_hour)
    CustomNumberPicker mStartHourPicker;
    @BindView(R.id.number_start_minute)
    CustomNumberPicker mStartMinutePicker;
    @BindView(R.id.number_start_second)
    CustomNumberPicker mStartSecondPicker;
    @BindView(R.id.number_start_second_decimal)
    CustomNumberPicker mStartSecondDecimalPicker;
    @BindView(R.id.number_end_hour)
    CustomNumberPicker mEndHourPicker;
    @BindView(R.id.number_end_minute)
    CustomNumberPicker mEndMinutePicker;
    @BindView(R.id.number_end_second)
    CustomNumberPicker mEndSecondPicker;
    @BindView(R.id.number_end_second_decimal)
    CustomNumberPicker mEndSecondDecimalPicker;
    /**
     * Passed unchanged into the SpeedChangeEvent on confirm; the dialog reads it nowhere else.
     */
    private boolean keepAudio;

    /**
     * Starts from the caller's value, is overwritten by the seekbar listener (range 0.25 to 2.0),
     * and is posted on confirm.
     */
    private float speed = 1.0f;
    private long startTimeMs;
    private long endTimeMs;
    /**
     * minTimeMs and maxTimeMs bound the pickers only after they are split into parts in
     * setupViews.
     */
    private long minTimeMs;
    private long maxTimeMs;

    /**
     * Used as the lowest hour for both the start and the end hour pickers.
     */
    private int minStartHour;
    private int maxHour;
    /**
     * The start and end parts are first set from the constructor's times, then written by the
     * picker listeners, and read on confirm.
     */
    private int startHour;
    private int startMinute;
    private int startSecond;
    private int startSecondDecimal;
    private int endHour;
    private int endMinute;
    private int endSecond;
    private int endSecondDecimal;
    /**
     * Parts of minTimeMs and maxTimeMs; a lower picker is limited by them only while every higher
     * picker sits at that same bound.
     */
    private int minMinute;
    private int maxMinute;
    private int minSecond;
    private int maxSecond;
    private int minSecondDecimal;
    private int maxSecondDecimal;

    /**
     * Stores values only; views are not inflated yet, so all widget setup waits for onCreate.
     */
    protected ChangeSpeedEditDialog(Context context, boolean keepAudio, float speed, long startTimeMs, long endTimeMs, long minTimeMs, long maxTimeMs) {
        super(context);
        this.keepAudio = keepAudio;
        this.speed = speed;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.minTimeMs = minTimeMs;
        this.maxTimeMs = maxTimeMs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before binding, and setupViews must set picker
        // ranges before refreshViews sets values inside them.
        setContentView(R.layout.dialog_edit_video_speed);
        ButterKnife.bind(this);
        // An animation resource of 0 shows and hides the window with no animation.
        getWindow().setWindowAnimations(0);
        setupViews();
        refreshViews();
        TypefaceHelper.applyTypeface(mTitleTextView, mStartTimeTextView, mEndTimeTextView);
    }

    private void setupViews() {
        setCanceledOnTouchOutside(false);
        mSeekBar.setCanDrag(true);
        // A neutral starting position; refreshViews replaces it with the position for the
        // passed-in speed.
        mSeekBar.setProgress(50.0f);
        mSeekBar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Progress 50 is 1x; 50..100 maps up to 2x, 0..50 maps from 0.25x
                if (value > 50.0f) {
                    // For example, progress 75 gives 1.5x and 100 gives 2.0x; just above 50 the
                    // result is about 1.0x, so both sides meet at the middle.
                    speed = (float) (0.02 * value);
                } else if (value < 50.0f) {
                    // For example, progress 0 gives 0.25x and 25 gives 0.625x; just below 50 the
                    // result nears 1.0x.
                    speed = (float) (0.25 + 0.015 * value);
                } else {
                    speed = 1.0f;
                }
                // new BigDecimal(float) takes the exact binary value, then HALF_UP rounds to two
                // places, so 0.625 shows as 0.63.
                double roundedSpeed = new BigDecimal(speed).setScale(2, RoundingMode.HALF_UP).doubleValue();
                // The pattern always prints two decimals and at least one integer digit, so 1.5
                // becomes "1.50".
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                mSpeedTextView.setText(decimalFormat.format(roundedSpeed) + "x");
            }

            @Override
            public void onStopTrackingTouch(float value) {

            }
        });

        // Splits milliseconds into parts, for example 3,723,456 ms gives hour 1, minute 2, second
        // 3 and tenth 4; the last 56 ms are dropped.
        startHour = (int) (startTimeMs / 3600000L);
        startMinute = (int) (startTimeMs % 3600000L / 60000L);
        startSecond = (int) (startTimeMs % 60000L / 1000L);
        startSecondDecimal = (int) (startTimeMs % 1000L / 100L);
        endHour = (int) (endTimeMs / 3600000L);
        endMinute = (int) (endTimeMs % 3600000L / 60000L);
        endSecond = (int) (endTimeMs % 60000L / 1000L);
        endSecondDecimal = (int) (endTimeMs % 1000L / 100L);
        // The same split for the bounds, so a limit such as maxTimeMs of 1h30m gives maxHour 1 and
        // maxMinute 30.
        minStartHour = (int) (minTimeMs / 3600000L);
        minMinute = (int) (minTimeMs % 3600000L / 60000L);
        minSecond = (int) (minTimeMs % 60000L / 1000L);
        minSecondDecimal = (int) (minTimeMs % 1000L / 100L);
        maxHour = (int) (maxTimeMs / 3600000L);
        maxMinute = (int) (maxTimeMs % 3600000L / 60000L);
        maxSecond = (int) (maxTimeMs % 60000L / 1000L);
        maxSecondDecimal = (int) (maxTimeMs % 1000L / 100L);

        // Each of the eight pickers gets the same colour, bold face, three visible rows and a 16dp
        // font that does not scale.
        mStartHourPicker.setFontColor(0xFFFF385C);
        mStartHourPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mStartHourPicker.setMinValue(minStartHour);
        mStartHourPicker.setMaxValue(maxHour);
        mStartHourPicker.setDisplayedItemCount(3);
        mStartHourPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mStartHourPicker.setScaleFontSize(false);
        // Moving the hour down resets the minute maximum to 59 and, on reaching the lowest hour,
        // raises the minute minimum to minMinute and lifts the value to it. Moving up resets the
        // minimum to 0 and, on reaching maxHour, caps the minutes: with a 1h30m bound, going from
        // hour 0 to 1 turns a minute of 45 into 30.
        mStartHourPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                startHour = newVal;
                if (oldVal > newVal) {
                    mStartMinutePicker.setMaxValue(59);
                    if (newVal == minStartHour) {
                        mStartMinutePicker.setMinValue(minMinute);
                        if (mStartMinutePicker.getValue() < minMinute) {
                            mStartMinutePicker.setValue(minMinute);
                        }
                    }
                } else if (oldVal < newVal) {
                    mStartMinutePicker.setMinValue(0);
                    if (newVal == maxHour) {
                        mStartMinutePicker.setMaxValue(maxMinute);
                        if (mStartMinutePicker.getValue() > maxMinute) {
                            mStartMinutePicker.setValue(maxMinute);
                        }
                    }
                }
            }
        });
        mStartMinutePicker.setFontColor(0xFFFF385C);
        mStartMinutePicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mStartMinutePicker.setMinValue(minMinute);
        // If the maximum reaches past the first hour, an hour below maxHour allows all 60 minutes;
        // a 5-minute bound gives maxHour 0 and a range of 0 to 5.
        mStartMinutePicker.setMaxValue(maxHour > 0 ? 59 : maxMinute);
        mStartMinutePicker.setDisplayedItemCount(3);
        mStartMinutePicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mStartMinutePicker.setScaleFontSize(false);
        mStartMinutePicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // Same pattern one level down; it reads the stored startHour field, so it depends
                // on the hour listener having already written the current hour.
                startMinute = newVal;
                if (oldVal > newVal) {
                    mStartSecondPicker.setMaxValue(59);
                    if (startHour == minStartHour && newVal == minMinute) {
                        mStartSecondPicker.setMinValue(minSecond);
                        if (mStartSecondPicker.getValue() < minSecond) {
                            mStartSecondPicker.setValue(minSecond);
                        }
                    }
                } else if (oldVal < newVal) {
                    mStartSecondPicker.setMinValue(0);
                    if (startHour == maxHour && newVal == maxMinute) {
                        mStartSecondPicker.setMaxValue(maxSecond);
                        if (mStartSecondPicker.getValue() > maxSecond) {
                            mStartSecondPicker.setValue(maxSecond);
                        }
                    }
                }
            }
        });
        mStartSecondPicker.setFontColor(0xFFFF385C);
        mStartSecondPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mStartSecondPicker.setMinValue(minSecond);
        // Decided by the total maxTimeMs: one minute or more opens all 60 seconds, and anything
        // shorter caps them at maxSecond.
        mStartSecondPicker.setMaxValue(maxTimeMs >= 60000L ? 59 : maxSecond);
        mStartSecondPicker.setDisplayedItemCount(3);
        mStartSecondPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mStartSecondPicker.setScaleFontSize(false);
        mStartSecondPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                startSecond = newVal;
                if (oldVal > newVal) {
                    mStartSecondDecimalPicker.setMaxValue(9);
                    // The tenths minimum is raised only when hour, minute and second all sit at
                    // their lowest values.
                    if (startHour == minStartHour && startMinute == minMinute && newVal == minSecond) {
                        mStartSecondDecimalPicker.setMinValue(minSecondDecimal);
                        if (mStartSecondDecimalPicker.getValue() < minSecondDecimal) {
                            mStartSecondDecimalPicker.setValue(minSecondDecimal);
                        }
                    }
                } else if (oldVal < newVal) {
                    mStartSecondDecimalPicker.setMinValue(0);
                    if (startHour == maxHour && startMinute == maxMinute && newVal == maxSecond) {
                        mStartSecondDecimalPicker.setMaxValue(maxSecondDecimal);
                        if (mStartSecondDecimalPicker.getValue() > maxSecondDecimal) {
                            mStartSecondDecimalPicker.setValue(maxSecondDecimal);
                        }
                    }
                }
            }
        });
        mStartSecondDecimalPicker.setFontColor(0xFFFF385C);
        mStartSecondDecimalPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mStartSecondDecimalPicker.setMinValue(minSecondDecimal);
        // One second or more allows all ten tenths; a shorter maximum caps them at
        // maxSecondDecimal.
        mStartSecondDecimalPicker.setMaxValue(maxTimeMs >= 1000L ? 9 : maxSecondDecimal);
        mStartSecondDecimalPicker.setDisplayedItemCount(3);
        mStartSecondDecimalPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mStartSecondDecimalPicker.setScaleFontSize(false);
        mStartSecondDecimalPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                // The lowest picker has nothing below it to narrow, so it only records its value.
                startSecondDecimal = newVal;
            }
        });

        // The end pickers repeat the start pickers with the same bounds; nothing here keeps end
        // after start, and that is checked only on confirm.
        mEndHourPicker.setFontColor(0xFFFF385C);
        mEndHourPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mEndHourPicker.setMinValue(minStartHour);
        mEndHourPicker.setMaxValue(maxHour);
        mEndHourPicker.setDisplayedItemCount(3);
        mEndHourPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mEndHourPicker.setScaleFontSize(false);
        // Same narrowing of the minute range as the start hour listener, driven by endHour.
        mEndHourPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                endHour = newVal;
                if (oldVal > newVal) {
                    mEndMinutePicker.setMaxValue(59);
                    if (newVal == minStartHour) {
                        mEndMinutePicker.setMinValue(minMinute);
                        if (mEndMinutePicker.getValue() < minMinute) {
                            mEndMinutePicker.setValue(minMinute);
                        }
                    }
                } else if (oldVal < newVal) {
                    mEndMinutePicker.setMinValue(0);
                    if (newVal == maxHour) {
                        mEndMinutePicker.setMaxValue(maxMinute);
                        if (mEndMinutePicker.getValue() > maxMinute) {
                            mEndMinutePicker.setValue(maxMinute);
                        }
                    }
                }
            }
        });
        mEndMinutePicker.setFontColor(0xFFFF385C);
        mEndMinutePicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mEndMinutePicker.setMinValue(minMinute);
        mEndMinutePicker.setMaxValue(maxHour > 0 ? 59 : maxMinute);
        mEndMinutePicker.setDisplayedItemCount(3);
        mEndMinutePicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mEndMinutePicker.setScaleFontSize(false);
        // Mirrors the start minute listener, reading the stored endHour field.
        mEndMinutePicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                endMinute = newVal;
                if (oldVal > newVal) {
                    mEndSecondPicker.setMaxValue(59);
                    if (endHour == minStartHour && newVal == minMinute) {
                        mEndSecondPicker.setMinValue(minSecond);
                        if (mEndSecondPicker.getValue() < minSecond) {
                            mEndSecondPicker.setValue(minSecond);
                        }
                    }
                } else if (oldVal < newVal) {
                    mEndSecondPicker.setMinValue(0);
                    if (endHour == maxHour && newVal == maxMinute) {
                        mEndSecondPicker.setMaxValue(maxSecond);
                        if (mEndSecondPicker.getValue() > maxSecond) {
                            mEndSecondPicker.setValue(maxSecond);
                        }
                    }
                }
            }
        });
        mEndSecondPicker.setFontColor(0xFFFF385C);
        mEndSecondPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mEndSecondPicker.setMinValue(minSecond);
        mEndSecondPicker.setMaxValue(maxTimeMs >= 60000L ? 59 : maxSecond);
        mEndSecondPicker.setDisplayedItemCount(3);
        mEndSecondPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mEndSecondPicker.setScaleFontSize(false);
        // Mirrors the start second listener; the tenths range changes only when the end hour,
        // minute and second all sit at the same bound.
        mEndSecondPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                endSecond = newVal;
                if (oldVal > newVal) {
                    mEndSecondDecimalPicker.setMaxValue(9);
                    if (endHour == minStartHour && endMinute == minMinute && newVal == minSecond) {
                        mEndSecondDecimalPicker.setMinValue(minSecondDecimal);
                        if (mEndSecondDecimalPicker.getValue() < minSecondDecimal) {
                            mEndSecondDecimalPicker.setValue(minSecondDecimal);
                        }
                    }
                } else if (oldVal < newVal) {
                    mEndSecondDecimalPicker.setMinValue(0);
                    if (endHour == maxHour && endMinute == maxMinute && newVal == maxSecond) {
                        mEndSecondDecimalPicker.setMaxValue(maxSecondDecimal);
                        if (mEndSecondDecimalPicker.getValue() > maxSecondDecimal) {
                            mEndSecondDecimalPicker.setValue(maxSecondDecimal);
                        }
                    }
                }
            }
        });
        mEndSecondDecimalPicker.setFontColor(0xFFFF385C);
        mEndSecondDecimalPicker.setFontTypeFace(TypefaceHelper.boldTypeface);
        mEndSecondDecimalPicker.setMinValue(minSecondDecimal);
        mEndSecondDecimalPicker.setMaxValue(maxTimeMs >= 1000L ? 9 : maxSecondDecimal);
        mEndSecondDecimalPicker.setDisplayedItemCount(3);
        mEndSecondDecimalPicker.setFontSize(DensityUtil.dpToPx(16.0f));
        mEndSecondDecimalPicker.setScaleFontSize(false);
        // Only records the end tenths, as at the start.
        mEndSecondDecimalPicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                endSecondDecimal = newVal;
            }
        });
    }

    /**
     * For example, 1.5x maps to progress 75 and 0.625x maps to (0.625 - 0.25) / 0.015 = 25; the
     * int cast drops any fractional progress.
     */
    private void refreshViews() {
        // Inverse of the progress-to-speed mapping in the seekbar listener
        if (speed > 1.0f) {
            mSeekBar.setProgress((int) (speed / 0.02));
        } else if (speed < 1.0f) {
            mSeekBar.setProgress((int) ((speed - 0.25) / 0.015));
        } else {
            mSeekBar.setProgress(50.0f);
        }
        // Same rounding and format as the seekbar listener, so the label matches before any drag.
        double roundedSpeed = new BigDecimal(speed).setScale(2, RoundingMode.HALF_UP).doubleValue();
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        mSpeedTextView.setText(decimalFormat.format(roundedSpeed) + "x");
        // Sets values from highest to lowest part, within the ranges setupViews already applied.
        mStartHourPicker.setValue(startHour);
        mStartMinutePicker.setValue(startMinute);
        mStartSecondPicker.setValue(startSecond);
        mStartSecondDecimalPicker.setValue(startSecondDecimal);
        mEndHourPicker.setValue(endHour);
        mEndMinutePicker.setValue(endMinute);
        mEndSecondPicker.setValue(endSecond);
        mEndSecondDecimalPicker.setValue(endSecondDecimal);

        // setupViews opened full ranges whenever the maximum spans more than one unit; these
        // checks cap the lower pickers when the starting values already sit at the maximum. The
        // lower limits already came from minMinute, minSecond and minSecondDecimal in setupViews.
        if (startHour == maxHour) {
            mStartMinutePicker.setMaxValue(maxMinute);
        }
        if (startHour == maxHour && startMinute == maxMinute) {
            mStartSecondPicker.setMaxValue(maxSecond);
        }
        if (startHour == maxHour && startMinute == maxMinute && startSecond == maxSecond) {
            mStartSecondDecimalPicker.setMaxValue(maxSecondDecimal);
        }
        // The same capping for the end pickers.
        if (endHour == maxHour) {
            mEndMinutePicker.setMaxValue(maxMinute);
        }
        if (endHour == maxHour && endMinute == maxMinute) {
            mEndSecondPicker.setMaxValue(maxSecond);
        }
        if (endHour == maxHour && endMinute == maxMinute && endSecond == maxSecond) {
            mEndSecondDecimalPicker.setMaxValue(maxSecondDecimal);
        }
    }

    @OnClick({R.id.img_close, R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Joins the parts back into milliseconds, for example 1h 2m 3s and 4 tenths give
                // 3,723,400 ms; anything finer than a tenth is lost.
                long startTimeMs = startHour * 3600000L + startMinute * 60000L + startSecond * 1000L + startSecondDecimal * 100;
                long endTimeMs = endHour * 3600000L + endMinute * 60000L + endSecond * 1000L + endSecondDecimal * 100;
                // Needs a span of at least one second. Start 10.0s and end 10.9s give 900 ms, and
                // equal times give 0, so both show the one-second message; only end before start
                // shows the other message.
                if ((endTimeMs - startTimeMs) >= 1000L) {
                    // Dismisses only after posting, so an invalid range leaves the dialog open for
                    // the user to correct.
                    EventBus.getDefault().post(new SpeedChangeEvent(startTimeMs, endTimeMs, speed, keepAudio));
                    dismiss();
                } else if (endTimeMs < startTimeMs) {
                    ToastUtils.show(getContext().getString(R.string.change_speed_tips));
                } else {
                    ToastUtils.show(getContext().getString(R.string.at_least_one_second_of_video));
                }
                break;
            default:
                break;
        }
    }
}
