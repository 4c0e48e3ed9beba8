/*
 * Shows a full-screen overlay that previews a just-saved screenshot, plays a shutter click and a
 * short shrink-and-restore pulse, then removes itself and notifies a listener. show(Context) must
 * run before showScreenshot(File). show inflates the view, builds the window parameters and
 * preloads the shutter sound. showScreenshot loads the image, adds the view through
 * ViewWindowHelper, and on the view's next frame plays the sound and starts the animation. When
 * the animation ends, the window is removed, the bitmap is dropped and
 * AnimationEndListener.onFinished is called.
 */
package com.dravelor.recorder.ui.screenShots;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.utils.ViewWindowHelper;

import java.io.File;

public class ScreenShotFlashWindow {

    /**
     * Called once, after the flash overlay has been removed from the window.
     */
    public interface AnimationEndListener {
        void onFinished();
    }

    private View rootView;
    private ImageView previewImage;

    private WindowManager.LayoutParams layoutParams;
    private AnimatorSet animatorSet;
    private MediaActionSound shutterSound;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private AnimationEndListener listener;

    /**
     * Must be called before showScreenshot, which uses rootView, previewImage and layoutParams as
     * set up here.
     */
    public void show(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.screenshot, null);
        previewImage = (ImageView) rootView.findViewById(R.id.screenshot);
        rootView.setFocusable(true);

        // While the flash is visible, the overlay swallows every touch, so taps do not reach
        // whatever is underneath.
        rootView.setOnTouchListener(new TouchConsumer());

        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // The window type depends on the API level. API 26+ uses TYPE_APPLICATION_OVERLAY. Below
        // that, TYPE_TOAST (API 19+) or TYPE_PHONE is the default. It is raised to
        // TYPE_SYSTEM_ERROR on API 23–25 when overlay permission is granted, and always below API
        // 23. For example, API 24 without overlay permission ends with TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(context)) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }

        layoutParams.setTitle(AppContext.getAppContext().getString(R.string.screenshot_animation));

        shutterSound = new MediaActionSound();
        // Preloading the click means the later play() call does not have to wait for the sound to
        // load.
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void showScreenshot(File df) {

        ImageLoader.load(df.getAbsolutePath(), previewImage);

        rootView.requestFocus();

        // Both axes go 1.0 → 0.9 → 1.0. The set's 300 ms duration applies to each child, so the
        // image is at 90% at about 150 ms and back to full size at 300 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(previewImage, "scaleX",
                1.0f, 0.9f, 1.0f);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(previewImage, "scaleY",
                1.0f, 0.9f, 1.0f);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);

        animatorSet.playTogether(animator1, animator2);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Listeners are removed before cancel so that cancelling cannot call this end
                // callback a second time; the field is then nulled so the posted start in
                // showScreenshot skips it.
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    animatorSet = null;
                }

                ViewWindowHelper.removeView(rootView);

                if (previewImage != null) {
                    // Clearing the drawable lets the loaded screenshot bitmap be released once the
                    // overlay is gone.
                    previewImage.setImageBitmap(null);
                }

                if (listener != null) {
                    listener.onFinished();
                }
            }
        });

        ViewWindowHelper.addView(rootView, layoutParams);

        // Posted so that the sound and the animation start only after the view has been attached
        // to the window.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

                // The click plays only when the ring stream volume is above zero, so a ring volume
                // of 0 keeps the capture silent.
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0 && shutterSound != null) {
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                }

                if (animatorSet != null) {
                    animatorSet.start();
                }
            }
        });
    }

    public void setListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Consumes all touches on the overlay.
     */
    class TouchConsumer implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent m) {
            return true;
        }
    }
}
