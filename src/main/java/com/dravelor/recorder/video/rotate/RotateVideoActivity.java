/*
 * Lets the user turn the video a quarter turn at a time on the edit player and preview the result.
 * On save, only the player's rotation is merged into the edit info held by EditInfoHolder, then a
 * rotate-done event is posted and the screen finishes. The player starts from a fresh config that
 * carries over just the held trim, middle-cut and rotation settings. A priority-1 PreviewSaveEvent
 * subscriber swallows that event and runs the same save path.
 */
package com.dravelor.recorder.video.rotate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RotateVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Quarter turns made on this screen, modulo 4; only this count, not any rotation carried in
     * from held info, decides whether saving is enabled.
     */
    private int rotationSteps = 0;

    public static void launch(Context context, String videoPath) {
        Intent intent = new Intent(context, RotateVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        VideoEditPlayerInfo newConfig = new VideoEditPlayerInfo();

        // Only ranges reporting hasRange are carried, so empty trim or cut info is dropped, while
        // rotation is kept whenever present; speed and any other settings stay out of the player's
        // config.
        VideoEditPlayerInfo savedConfig = EditInfoHolder.copyEditInfo();
        if (savedConfig.trimInfo != null && savedConfig.trimInfo.hasRange()) {
            newConfig.trimInfo = savedConfig.trimInfo;
        }
        if (savedConfig.removeMidInfo != null && savedConfig.removeMidInfo.hasRange()) {
            newConfig.removeMidInfo = savedConfig.removeMidInfo;
        }
        if (savedConfig.rotationInfo != null) {
            newConfig.rotationInfo = savedConfig.rotationInfo;
        }

        return newConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save is made usable from the start, whatever state the base class left it in.
        saveButton.setAlpha(1.0F);
        saveButton.setEnabled(true);
        saveButton.setClickable(true);
    }

    @Override
    protected int getTitleRes() {
        return R.string.common_rotate;
    }

    /**
     * Priority 1 runs this ahead of lower-priority subscribers, and cancelEventDelivery stops the
     * event reaching them; EventBus allows cancelling only on the posting thread, hence POSTING
     * mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSaveClicked();
    }

    @Override
    protected void onSaveClicked() {
        VideoEditPlayerInfo.RotationInfo playerRotation = mVideoEditPlayer
                .getPlayerInfo().rotationInfo;
        // With no rotation on the player nothing is written or posted, but the screen still
        // finishes.
        if (playerRotation != null) {
            VideoEditPlayerInfo current = EditInfoHolder.copyEditInfo();
            if (current.rotationInfo == null) {
                current.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
            }
            // Only the rotation fields are overwritten, so held trim, cut and speed edits survive
            // in the stored info.
            current.rotationInfo.copyFrom(playerRotation);

            EditInfoHolder.setEditInfo(current);
            EventBus.getDefault().post(EditDoneEvent2.rotateDone());
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1052");
        }

        finish();
    }

    @Override
    protected boolean isAdEnabled() {
        return needSaveHere;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The tool layout is set before the lookups below, which find their buttons in it.
        setToolLayout(R.layout.video_edit_rotate_video_layout);

        findViewById(R.id.rotate_btn).setOnClickListener(this);
        findViewById(R.id.preview_btn).setOnClickListener(this);
        TypefaceHelper.applyDefault(((TextView) findViewById(R.id.tv_preview)), ((TextView) findViewById(R.id.tv_rotate)));
        mVideoEditPlayer.setClick2Start(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rotate_btn:
                mVideoEditPlayer.rotate();
                // four quarter turns bring the video back to its original orientation
                rotationSteps = (rotationSteps + 1) % 4;
                // Example: three taps give steps 1, 2, 3 with save on; a fourth returns to 0 and
                // turns save off.
                saveEnabled = rotationSteps != 0;
                break;
            case R.id.preview_btn:
                // The preview gets the player's current info, including rotation not yet saved.
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.start(this, videoPath, true, 6, -1, true);
                break;
        }
    }

    @Override
    protected void onBackAction() {
        StatisticsReporter.reportVideoEdit("video_edit", "105", "rotate_back");
        // The floating-ball position is reset to 0,0 on both back paths, this one and
        // onBackPressed.
        FloatBallManager.sLastY = 0;
        FloatBallManager.sLastX = 0;
        super.onBackAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning from the preview counts again.
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1051");
    }

    @Override
    public void onBackPressed() {
        FloatBallManager.sLastY = 0;
        FloatBallManager.sLastX = 0;
        super.onBackPressed();
    }
}
