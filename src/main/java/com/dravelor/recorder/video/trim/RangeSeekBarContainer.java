/*
 * Shows a trim range as three labels: the start time on the left, the end time on the right, and
 * their difference in the center. All three use the default typeface. The labels are looked up in
 * onFinishInflate, so setRange works only after inflation.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.TypefaceHelper;

public class RangeSeekBarContainer extends RelativeLayout {

    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private long startTime;
    private long endTime;

    public RangeSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftText = (TextView) findViewById(R.id.rangebar_container_lefttext);
        centerText = (TextView) findViewById(R.id.rangebar_container_centertext);
        rightText = (TextView) findViewById(R.id.rangebar_container_righttext);
        TypefaceHelper.applyDefault(leftText, centerText, rightText);
    }


    /**
     * Stores both times and formats them. The center shows end minus start, so 2000 and 7500 give
     * a duration of 5500 passed to formatDurationHuman.
     */
    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        leftText.setText(TimeUtils.formatWithTenths(this.startTime));
        rightText.setText(TimeUtils.formatWithTenths(this.endTime));

        centerText.setText(TimeUtils.formatDurationHuman(this.endTime - this.startTime));
    }
}
