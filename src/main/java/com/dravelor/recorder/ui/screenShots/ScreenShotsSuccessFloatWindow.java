/*
 * A floating top banner shown after a screenshot, with a thumbnail and buttons to open, share,
 * delete or edit the image. Construct it with a file path and call show() to add it to the window
 * manager. It hides itself after 5 s by sliding up and then removes itself from the window. Any
 * button click cancels that timer, starts the hide right away and runs the matching action.
 */
package com.dravelor.recorder.ui.screenShots;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.floatmenu.brush.BallController;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.image.ImageEditActivity;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.ViewWindowHelper;

import java.io.File;

public class ScreenShotsSuccessFloatWindow extends RelativeLayout implements View.OnClickListener{

    private ImageView photoView;
    private ObjectAnimator translateAnimator;
    private Runnable hideRunnable;
    private String filePath;

    protected WindowManager.LayoutParams layoutParams;

    public ScreenShotsSuccessFloatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindow();
    }

    public ScreenShotsSuccessFloatWindow(Context context,String filePath) {
        super(context);
        // filePath must be set before initWindow, because initViews reads it to load the
        // thumbnail.
        this.filePath = filePath;
        initWindow();
    }

    private void initWindow() {
        inflate(getContext(), R.layout.floatwindow_screen_shots, this);
        initViews();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // Anchored at the top-left with full width and wrapped height, so the banner sits along
        // the top edge.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The window type depends on the API level. Before API 26, it is TYPE_TOAST (API 19+) or
        // TYPE_PHONE, raised to TYPE_SYSTEM_ERROR when overlay permission is granted on API 23+
        // and always below API 23. For example, API 24 without overlay permission stays
        // TYPE_TOAST. The check at the end makes API 26+ use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if(Build.VERSION.SDK_INT >= 23){
            if(Settings.canDrawOverlays(getContext())){
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        layoutParams.windowAnimations = R.style.float_anim_top2bottom;
    }


    private void initViews() {
        photoView = (ImageView) findViewById(R.id.image_photo);
        Glide.with(getContext()).load(new File(filePath)).into(photoView);

        findViewById(R.id.rl_start_intent).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

    }

    public void show(){
        try{
            // If addView throws, the error is only logged and the auto-hide timer is never
            // scheduled.
            ViewWindowHelper.addView(this,layoutParams);
            hideRunnable =  new Runnable() {
                @Override
                public void run() {
                    hideWithAnimation();
                }
            };
            // The reference is kept so onClick can cancel this pending hide.
            this.postDelayed(hideRunnable,5000L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideWithAnimation() {

        // Skips the call while a hide is already running, so the timer and a click cannot start
        // two animations at once.
        if (translateAnimator != null && translateAnimator.isRunning()) {
            return;
        }

        // Slides up by the view's own measured height, so the banner ends fully above the top
        // edge. For example, a 240 px banner moves to translationY −240 over 500 ms.
        translateAnimator = ObjectAnimator.ofFloat(this, "translationY", -getMeasuredHeight());
        translateAnimator.setDuration(500);
        translateAnimator.start();
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ScreenShotsSuccessFloatWindow.this.setVisibility(GONE);
                ViewWindowHelper.removeView(ScreenShotsSuccessFloatWindow.this);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The pending timer is removed before hiding now, so every button dismisses the banner as
        // well as doing its action.
        removeCallbacks(hideRunnable);
        hideWithAnimation();
        switch (v.getId()){
            case R.id.rl_start_intent:
                PhotoActivity.startByPath(RecordApplication.getInstance(),
                        filePath);
                RecordingNotifier.getInstance().cancel();
                break;
            case R.id.btn_share:
                // When the brush menu is showing, it is destroyed and the ball views are rebuilt
                // before the share sheet opens.
                if (BrushMenuController.isShowing()) {
                    BrushMenuController.getInstance().destroy();
                    BallController.getInstance().createViews();
                }
                ShareUtils.shareVideoFile(RecordApplication.getInstance(),
                        filePath,
                        "image/*");
                StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","share_100");

                break;
            case R.id.btn_delete:
                // Deletion is handed to a dialog activity rather than done here.
                DeleteDialogActivity.startForScreenshot(AppContext.getAppContext(),filePath);
                break;
            case R.id.btn_edit:
                ImageEditActivity.launch(RecordApplication.getInstance(),Uri.fromFile(
                        new File(filePath)),
                        0,
                        200);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before cancel so that cancelling does not run the end callback and
        // remove an already-detached view again.
        if (translateAnimator != null) {
            translateAnimator.removeAllListeners();
            translateAnimator.cancel();
            translateAnimator = null;
        }
    }
}
