/*
 * Full-screen three-step guide drawn over its own trim controls, seeded with the activity's range.
 * Each tap on the empty area hides the current step layout and shows the next, and a tap on step
 * three closes the dialog. The skip text closes it at any step. Views are bound in onCreate after
 * the layout is set, and a report is sent whenever the dialog is attached to a window.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TypefaceHelper;

public class TrimVideoGuidanceDialog extends AppCompatDialog {

    private final int STEP_ONE = 1, STEP_TWO = 2, STEP_THREE = 3;

    /**
     * Starts at step one and is only advanced by taps on empty_view.
     */
    private int currentStep = STEP_ONE;

    private String videoPath;

    private int totalDuration;

    private long startTime;

    private long endTime;

    @BindView(R.id.trim_range_seek_bar)
    TrimRangeSeekBar mTrimRangeSeekBar;

    @BindView(R.id.trim_range_seek_bar_container)
    RangeSeekBarContainer mRangeSeekBarContainer;

    @BindView(R.id.lly_step1)
    LinearLayout mLayoutStep1;

    @BindView(R.id.lly_step2)
    LinearLayout mLayoutStep2;

    @BindView(R.id.lly_step3)
    LinearLayout mLayoutStep3;

    @BindView(R.id.tv_tips1)
    TextView mTips1;

    @BindView(R.id.tv_tips2)
    TextView mTips2;

    @BindView(R.id.tv_tips3)
    TextView mTips3;

    @BindView(R.id.tv_skip)
    TextView mSkipView;

    @BindView(R.id.tv_trim_preview)
    TextView mPreviewTv;


    /**
     * Skip always closes and reports; empty_view advances one step, using INVISIBLE so the hidden
     * layouts keep their space.
     */
    @OnClick({R.id.tv_skip, R.id.empty_view})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                dismiss();
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1052");
                break;
            case R.id.empty_view:
                switch (currentStep) {
                    case STEP_ONE:
                        mLayoutStep1.setVisibility(View.INVISIBLE);
                        mLayoutStep2.setVisibility(View.VISIBLE);
                        currentStep = STEP_TWO;
                        break;
                    case STEP_TWO:
                        mLayoutStep2.setVisibility(View.INVISIBLE);
                        mLayoutStep3.setVisibility(View.VISIBLE);
                        currentStep = STEP_THREE;
                        break;
                    case STEP_THREE:
                        dismiss();
                        break;
                }
                break;
        }
    }

    /**
     * Only stores the values; they are applied in onCreate once the views exist.
     */
    protected TrimVideoGuidanceDialog(Context context, int themeResId, String path, int totalDuration, long startTime, long endTime) {
        super(context, themeResId);
        videoPath = path;
        this.totalDuration = totalDuration;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the views by id.
        setContentView(R.layout.dialog_trim_video_guidance);
        // Stretches the window over the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);
        mTrimRangeSeekBar.setVideoInfo(videoPath, totalDuration, startTime, endTime);
        mRangeSeekBarContainer.setRange(startTime, endTime);
        TypefaceHelper.applyDefaultAll(mTips1, mTips2, mTips3, mSkipView, mPreviewTv);
        // No enter or exit animation for the window.
        getWindow().setWindowAnimations(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1051");
    }
}
