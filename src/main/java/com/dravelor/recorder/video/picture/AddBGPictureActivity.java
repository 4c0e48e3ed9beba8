/*
 * Editor screen for the background-image tool. It loads its own tool layout into the inherited
 * editor frame, sends the preview button's clicks to onClick, and ties ad display to the inherited
 * needSaveHere flag.
 */
package com.dravelor.recorder.video.picture;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBGPictureActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    private View addPictureButton;
    private View previewButton;

    @Override
    protected int getTitleRes() {
        return R.string.background_image;
    }

    @Override
    protected void onSaveClicked() {

    }

    @Override
    protected boolean isAdEnabled() {
        // Ads follow the inherited needSaveHere flag, so they appear only when that flag is set.
        return needSaveHere;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The tool layout is set before the lookups below, which find the tool's views. A missing
        // preview button would make the listener call throw.
        setToolLayout(R.layout.video_edit_add_background_picture_layout);
        addPictureButton = findViewById(R.id.add_picture_recyclerView);
        previewButton = findViewById(R.id.add_picture_preview_btn);
        previewButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    // The editor base registers every screen with EventBus, which refuses a class without a
    // subscriber; like the background screen, this one takes no action on the preview's save.
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
    }
}
