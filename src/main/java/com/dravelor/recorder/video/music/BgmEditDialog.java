/*
 * Dialog that edits one background-music item: its selected range, its music and video volumes,
 * and looping. The controls work on a working copy held in the range picker, the two seekbars and
 * loopEnabled. These values are written to the MusicItem only when the positive button is clicked,
 * which also dismisses the dialog. The negative button toggles preview playback and uses its own
 * label text as the state; the range picker's stop callback resets that label when playback ends
 * by itself.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.widget.BaseDialog;

public class BgmEditDialog extends BaseDialog {

    /**
     * Working copy of the loop flag; toggling it leaves clipInfo unchanged until confirm.
     */
    private boolean loopEnabled;

    /**
     * Button labels also serve as the preview state that previewClickListener compares.
     */
    private final String previewText;

    private final String stopText;

    private VideoEditPlayerInfo.MusicItem clipInfo;

    private BGMRangePickView rangePickView;

    private long durationMs;

    private String musicPath;

    private boolean showAudioItem;

    private ImageView loopSwitch;

    private TextView musicRateText;

    private TextView videoRateText;

    private ShakeSensitivitySeekbar musicVolumeSeekbar;
    private ShakeSensitivitySeekbar audioVolumeSeekbar;


    public BgmEditDialog(Context context, VideoEditPlayerInfo.MusicItem clipInfo,
                         long totalDurationMs, String musicPath, boolean showAudioItem) {
        super(context);
        loopEnabled = clipInfo.looper;
        this.clipInfo = clipInfo;
        this.durationMs = totalDurationMs;
        this.musicPath = musicPath;
        this.showAudioItem = showAudioItem;
        Resources res = context.getResources();
        previewText = res.getString(R.string.common_preview);
        stopText = res.getString(R.string.notification_stop);
        // Widens the container to 90% of the screen width, e.g. 972 px on a 1080 px screen.
        container.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(context) * 0.9f);
        // The content layout must be set before setupRangePicker, which looks up its views by id.
        setContentLayout(R.layout.bgm_dialog);
        showButtons();
        showTitleBar();
        setTitleText(context.getResources().getString(R.string.background_music));
        setCanceledOnTouchOutside(false);

        setPositiveListener(confirmClickListener);
        setNegativeListener(previewClickListener);

        setupRangePicker();

    }

    /**
     * Binds the seekbars and the loop switch, then loads the item, the total duration and the path
     * into the range picker. The bgm_audio_item view is hidden when showAudioItem is false.
     */
    private void setupRangePicker() {
        bindSeekbars();
        setupLoopSwitch();
        rangePickView = (BGMRangePickView) findViewById(R.id.bgm_range_panel);
        rangePickView.setMusic(clipInfo, durationMs, musicPath);
        rangePickView.setOnVideoPlayStopCallBack(rangeCallback);
        View audioTextView = findViewById(R.id.bgm_audio_item);
        if (!showAudioItem) {
            audioTextView.setVisibility(View.GONE);
        }
    }

    /**
     * On these seekbars 100 stands for a factor of 1.0 (value / 100 goes to the range picker), and
     * the label shows twice the value, so 50 reads as 100%.
     */
    private void bindSeekbars() {

        musicVolumeSeekbar = findViewById(R.id.bgm_music_seekbar);
        audioVolumeSeekbar = findViewById(R.id.bgm_audio_seekbar);
        videoRateText = findViewById(R.id.tv_video_rate);
        musicRateText = findViewById(R.id.tv_music_rate);
        musicVolumeSeekbar.setCanDrag(true);
        audioVolumeSeekbar.setCanDrag(true);

        musicVolumeSeekbar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnValueChangeListener() {
            @Override
            public void onValueChangeEnd(float value) {

            }

            @Override
            public void onValueChanged(float value) {
                rangePickView.setBgmVolue(value / 100);
                // The cast applies before the multiplication, so 37.6 is shown as 74%.
                musicRateText.setText((int) value * 2 + "%");
            }
        });

        audioVolumeSeekbar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnValueChangeListener() {

            @Override
            public void onValueChangeEnd(float value) {

            }

            @Override
            public void onValueChanged(float value) {
                rangePickView.setVideoVolue(value / 100);
                videoRateText.setText((int) value * 2 + "%");
            }
        });

        // Initial positions reverse the conversion done on confirm: musicVolume 0.5 puts the
        // seekbar at 50 and the label at 100%.
        musicVolumeSeekbar.setShakeSensitivity((int) (clipInfo.musicVolume * 100));
        audioVolumeSeekbar.setShakeSensitivity((int) (clipInfo.volumeFactor * 100));
        musicRateText.setText((int) (clipInfo.musicVolume * 200) + "%");
        videoRateText.setText((int) (clipInfo.volumeFactor * 200) + "%");
    }

    private void setupLoopSwitch() {
        loopSwitch = findViewById(R.id.bgm_loop_switch);
        if (loopEnabled) {
            loopSwitch.setImageResource(R.drawable.icon_setting_button_on);
        } else {
            loopSwitch.setImageResource(R.drawable.icon_setting_button_off);
        }
        loopSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the local flag and the icon change here.
                if (loopEnabled) {
                    loopEnabled = false;
                    loopSwitch.setImageResource(R.drawable.icon_setting_button_off);

                } else {
                    loopEnabled = true;
                    loopSwitch.setImageResource(R.drawable.icon_setting_button_on);
                }
            }
        });
    }

    /**
     * Called when the range picker stops preview playback, so the button shows previewText again.
     */
    private BGMRangePickView.OnVideoPlayStopCallBack rangeCallback =
            new BGMRangePickView.OnVideoPlayStopCallBack() {
                @Override
                public void onPreviewStop() {
                    negativeButton.setText(previewText);
                }
            };

    /**
     * Commits the picker's start and end times, both volumes divided by 100 and the loop flag to
     * clipInfo, then closes; nothing else in this dialog writes clipInfo.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clipInfo.musicStartTime = rangePickView.getStartTime();
            clipInfo.musicEndTime = rangePickView.getEndTime();
            clipInfo.musicVolume = musicVolumeSeekbar.getShakeSensitivity() / 100f;
            clipInfo.volumeFactor = audioVolumeSeekbar.getShakeSensitivity() / 100f;
            clipInfo.looper = loopEnabled;
            dismiss();
        }
    };

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While the button shows previewText no preview is running, so a click starts one with
            // the current loop choice; otherwise the click stops it.
            if (previewText.equals(negativeButton.getText().toString())) {
                negativeButton.setText(stopText);
                rangePickView.setMediaPlayLoop(loopEnabled);
                rangePickView.startPreview();
            } else {
                negativeButton.setText(previewText);
                rangePickView.stopPreview();
            }
        }
    };
}
