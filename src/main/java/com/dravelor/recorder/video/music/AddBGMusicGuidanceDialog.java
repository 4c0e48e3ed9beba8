/*
 * Shows a full-screen, four-step walkthrough over a snippet bar built the same way as the
 * add-music screen's. The activity passes the video path, bar length, offsets and end flag into
 * the constructor, and onCreate binds the views and then builds the bar from them. Each tap on the
 * empty view hides the current step and shows the next one. The fourth tap or skip closes the
 * dialog.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.os.Bundle;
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
import com.dravelor.recorder.video.MusicSnippetController;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

public class AddBGMusicGuidanceDialog extends android.support.v7.app.AppCompatDialog {
    /**
     * Reports each time the dialog is attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","guide_1061");
    }

    @BindView(R.id.tv_preview_1) TextView mPreview1;
    @BindView(R.id.tv_preview_2) TextView mPreview2;
    @BindView(R.id.tv_add_music_1) TextView mAddMusic1;
    @BindView(R.id.tv_add_music_2) TextView mAddMusic2;
    @BindView(R.id.tv_tips1) TextView mTips1;
    @BindView(R.id.tv_tips2) TextView mTips2;
    @BindView(R.id.tv_tips3) TextView mTips3;
    @BindView(R.id.tv_tips4) TextView mTips4;
    @BindView(R.id.tv_music_example) TextView mMusicExample;
    @BindView(R.id.lly_step1) LinearLayout mLayoutStep1;
    @BindView(R.id.lly_step2) LinearLayout mLayoutStep2;
    @BindView(R.id.lly_step3) LinearLayout mLayoutStep3;
    @BindView(R.id.lly_step4) LinearLayout mLayoutStep4;

    /**
     * Skip closes at once and reports it. Taps on the empty view move through steps 1 to 4, using
     * INVISIBLE so the layout keeps its space, and a tap at step 4 closes the dialog.
     */
    @OnClick({R.id.empty_view, R.id.tv_skip })
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                dismiss();
                StatisticsReporter.reportVideoEdit("guide","count","guide_1062");
                break;
            case R.id.empty_view:
                switch (currentStep) {
                    case stepOne:
                        mLayoutStep1.setVisibility(View.INVISIBLE);
                        mLayoutStep2.setVisibility(View.VISIBLE);
                        currentStep = stepTwo;
                        break;
                    case stepTwo:
                        mLayoutStep2.setVisibility(View.INVISIBLE);
                        mLayoutStep3.setVisibility(View.VISIBLE);
                        currentStep = stepThree;
                        break;
                    case stepThree:
                        mLayoutStep3.setVisibility(View.INVISIBLE);
                        mLayoutStep4.setVisibility(View.VISIBLE);
                        currentStep = stepFour;
                        break;
                    case stepFour:
                        dismiss();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @BindView(R.id.snippetbar_container)
    SnippetSeekBarContainer mSnippetSeekBarContainer;

    private MusicSnippetController snippetController;

    /**
     * Constant finals, so they can serve as case labels.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;

    private int currentStep = stepOne;
    private String musicPath;
    private long musicDurationMs;
    private long trackStartMs;
    private long trackEndMs;
    private boolean hasSnippetEnd;

    /**
     * The values match those set in initSnippetBar; musicPath receives the activity's video path.
     */
    protected AddBGMusicGuidanceDialog(Context context, int themeResId,
                                       String musicPath, long musicDurationMs, long trackStartMs,
                                       long trackEndMs, boolean hasSnippetEnd) {
        super(context, themeResId);
        this.musicPath = musicPath;
        this.musicDurationMs = musicDurationMs;
        this.trackStartMs = trackStartMs;
        this.trackEndMs = trackEndMs;
        this.hasSnippetEnd = hasSnippetEnd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_music_guidance);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Binding must come before the bar is built, because the controller needs
        // mSnippetSeekBarContainer.
        ButterKnife.bind(this);
        getWindow().setWindowAnimations(0);
        // The end-aware constructor matches the middle-removal case, and the other matches a trim
        // or no edit.
        if (hasSnippetEnd) {
            snippetController = new MusicSnippetController(mSnippetSeekBarContainer,
                    musicPath, musicDurationMs, trackStartMs, trackEndMs);
        } else {
            snippetController = new MusicSnippetController(mSnippetSeekBarContainer,
                    musicPath, musicDurationMs, trackStartMs);
        }
        TypefaceHelper.applyDefault(mTips1,mTips2,mTips3,mTips4,mPreview1,mPreview2,mAddMusic1,mAddMusic2,mMusicExample);
    }

}
