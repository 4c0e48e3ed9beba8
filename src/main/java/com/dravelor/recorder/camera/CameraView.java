/*
 * Lays out the camera preview with close, rotate and scale buttons on top and controls when those
 * buttons are visible. After inflation it binds the child views, derives sizes from the screen and
 * registers itself with the preview, whose onCameraOpened shows the buttons 300 ms later. Close
 * asks CameraController to close the camera and rotate switches cameras. toggleControls shows or
 * hides the buttons and auto-hides them through a main-thread handler that is cleared when the
 * view detaches.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ScreenUtil;

/**
 * CameraView
 */
public class CameraView extends RelativeLayout implements View.OnClickListener, CameraOpenListener {

    private View rotateButton, closeButton, scaleButton;
    private CameraPreview cameraPreview;
    private int maxPreviewSize;
    private int cornerRadius;
    private RelativeLayout contentLayout;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int screenHeight;
    private int screenWidth;


    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cameraPreview = findViewById(R.id.camera_preview);
        contentLayout = findViewById(R.id.rly_content);
        closeButton = findViewById(R.id.camera_view_close);
        rotateButton = findViewById(R.id.camera_view_rotate);
        scaleButton = findViewById(R.id.camera_view_scale);
        closeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);

        screenWidth = ScreenUtil.getScreenWidth(getContext());
        screenHeight = ScreenUtil.getScreenHeight(getContext());

        // 80% of the smaller screen side; a 1080x1920 screen gives 864 px.
        maxPreviewSize = (int) (Math.min(screenWidth, screenHeight) * 0.8f);

        cornerRadius = DensityUtil.dpToPx(100f);
        cameraPreview.setCameraOpenListener(this);
    }

    /**
     * hiển thị / ẩn các điều khiển
     */
    public void toggleControls() {
        // Only the close button's state is read; the other two are set to match it.
        boolean hidden = closeButton.getVisibility() == View.GONE;

        closeButton.setVisibility(hidden ? View.VISIBLE : View.GONE);
        scaleButton.setVisibility(hidden ? View.VISIBLE : View.GONE);
        rotateButton.setVisibility(hidden ? View.VISIBLE : View.GONE);
        if (hidden) {
            // Showing schedules a second toggle 5 s later, which hides the buttons again; hiding
            // removes every pending message on the handler, so a manual hide cancels that timer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleControls();
                }
            }, 5000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.camera_view_close:
                CameraController.getInstance().closeCamera();
                break;
            case R.id.camera_view_rotate:
                cameraPreview.switchCamera();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onCameraOpened() {
        // Uses the view's own post queue rather than handler, so buttons shown here get no 5 s
        // auto-hide.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                scaleButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
            }
        }, 300);
    }
}
