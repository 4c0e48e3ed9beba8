/*
 * Hosts the crop step of the video editor. It shows the CropView, records each finished gesture as
 * a normalized rectangle in editState, and writes that state back to EditInfoHolder. The rectangle
 * present on entry is snapshotted in tempCropData so exitEditor can put it back when leaving while
 * saveEnabled is set. Saving either calls saveVideo here or posts EditDoneEvent2 and finishes, and
 * a PreviewSaveEvent triggers the same save.
 */
package com.dravelor.recorder.video.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCropActivity extends VideoEditWithPlayerActivity implements View.OnClickListener, CropView.CropListener {

    private TextView previewTextView;

    private int cropDuration;
    /**
     * Edit info this screen changes and writes back to EditInfoHolder; it is also returned as the
     * default edit info.
     */
    private VideoEditPlayerInfo editState;
    private VideoEditPlayerInfo.CropInfo cropInfo;
    /**
     * Crop rectangle at entry, or the full frame 0..1 when none existed. exitEditor restores it.
     */
    private VideoEditPlayerInfo.CropInfo tempCropData;

    public static void launch(Context context, String videoPath, boolean needToSave) {
        Intent video = new Intent(context, VideoCropActivity.class);
        video.putExtra("extra_video_path", videoPath);
        video.putExtra("extra_need_to_save_here", needToSave);
        context.startActivity(video);
    }

    @Override
    protected void readIntent() {
        super.readIntent();

        // A trim takes precedence: a trim of 2000..7000 gives 5000. The removed middle is
        // subtracted only when there is no trim.
        cropDuration = TimeUtils.getMediaDuration(videoPath);

        editState = EditInfoHolder.copyEditInfo();
        VideoEditPlayerInfo editInfo = EditInfoHolder.getEditInfo();
        if (editInfo != null) {
            VideoEditPlayerInfo.TrimInfo trimInfo = editInfo.trimInfo;
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = editInfo.removeMidInfo;
            if (trimInfo != null) {
                cropDuration = (int) (trimInfo.endTime - trimInfo.startTime);
            } else if (removeMidInfo != null) {
                cropDuration -= removeMidInfo.end - removeMidInfo.start;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldOpenSuccess = false;
        autoPlay = false;

        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1091");

        initCropInfo();
        // The crop view is shown and wired only when getCropView returns one.
        if (getCropView() != null) {
            getCropView().setVisibility(View.VISIBLE);
            getCropView().setCropListener(this);
        }
    }

    private void initCropInfo() {
        // The rectangle is copied so later changes to cropInfo leave the snapshot untouched.
        if (editState != null && editState.cropInfo != null && editState.cropInfo.cropRect != null) {
            cropInfo = editState.cropInfo;
            tempCropData = new VideoEditPlayerInfo.CropInfo();
            tempCropData.cropRect = new RectF(cropInfo.cropRect);
        } else {
            tempCropData = new VideoEditPlayerInfo.CropInfo();
            tempCropData.cropRect = new RectF(0f, 0f, 1f, 1f);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_edit_tool_crop;
    }

    @Override
    protected boolean isAdEnabled() {
        return needSaveHere;
    }

    @Override
    protected void onSaveClicked() {
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1092");

        // Save is disabled first so a second tap or a repeated PreviewSaveEvent does not start
        // another save.
        setSaveEnabled(false);
        EditInfoHolder.setEditInfo(editState);
        if (needSaveHere) {
            saveVideo(VideoEditSuccessActivity.BackTarget.BACK_TO_SPEED);
        } else {
            EventBus.getDefault().post(EditDoneEvent2.create());
            finish();
        }
    }

    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        return editState;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        setToolLayout(R.layout.video_edit_crop_layout);
        findViewById(R.id.preview_btn).setOnClickListener(this);
        previewTextView = (TextView) findViewById(R.id.tv_preview);
        mVideoEditPlayer.setClick2Start(true);
        TypefaceHelper.applyDefault(previewTextView);
    }

    @Override
    protected void onSeekProgress(SeekBar seekBar, int progress) {
    }

    /**
     * Priority 1 combined with cancelEventDelivery keeps lower-priority subscribers from receiving
     * the event. EventBus only allows cancelling in POSTING mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent previewSaveEvent) {
        EventBus.getDefault().cancelEventDelivery(previewSaveEvent);
        onSaveClicked();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.preview_btn:
                // Clears FloatBallManager.sDragging before leaving, as onPause does, and hands the
                // player's current info to the preview.
                FloatBallManager.sDragging = false;
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.start(this, videoPath, true, 7, -1, true);
                break;
        }
    }

    @Override
    protected void onBackAction() {
        super.onBackAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needSaveHere) {
            EditInfoHolder.clearEditInfo();
        }
    }

    @Override
    protected void exitEditor() {
        // Leaving with saveEnabled set puts the entry snapshot back into cropInfo, sNormalizedRect
        // and the holder, dropping the gesture results.
        if (saveEnabled && cropInfo != null) {
            cropInfo.cropRect = new RectF(tempCropData.cropRect);
            FloatBallManager.sNormalizedRect = new RectF(cropInfo.cropRect);
            /* 覆盖到 EditInfoHolder. */
            EditInfoHolder.setEditInfo(editState);
        }
        super.exitEditor();
    }

    @Override
    protected void onStart() {
        // sDragging is true only between this screen's onStart and onPause.
        FloatBallManager.sDragging = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        FloatBallManager.sDragging = false;
        super.onPause();
    }

    @Override
    public void onCropChanged(float leftBottomX, float leftBottomY, float rightBottomX, float rightBottomY,
                              float leftTopX, float leftTopY, float rightTopX, float rightTopY) {

        // Creates cropInfo on the first gesture when the state had none. The fallback keeps
        // cropInfo non-null even without editState.
        if (editState != null && editState.cropInfo == null) {
            editState.cropInfo = new VideoEditPlayerInfo.CropInfo();
            cropInfo = editState.cropInfo;
        }
        if (cropInfo == null) {
            cropInfo = editState != null ? editState.cropInfo : new VideoEditPlayerInfo.CropInfo();
        }

        cropInfo.cropRect = new RectF();

        // Left-top x and y, right-top x and left-bottom y are enough to form the axis-aligned
        // rectangle.
        cropInfo.cropRect.left = leftTopX;
        cropInfo.cropRect.right = rightTopX;
        cropInfo.cropRect.top = leftTopY;
        cropInfo.cropRect.bottom = leftBottomY;

        // Every finished gesture immediately updates sNormalizedRect and the holder, and enables
        // save.
        FloatBallManager.sNormalizedRect = new RectF(cropInfo.cropRect);

        if (!saveEnabled) {
            saveEnabled = true;
        }

        EditInfoHolder.setEditInfo(editState);
    }
}
