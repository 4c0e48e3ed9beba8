package com.dravelor.recorder.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.TypefaceHelper;

/**
 * Full-screen overlay shown while an edited video is saved. Progress only moves forward within 0
 * to 100 until hide() resets it.
 */
public class VideoEditSavingView extends FrameLayout {

    private TextView progressText;
    private ShakeSensitivitySeekbar progressBar;
    private TextView cancelBtn;
    private LottieAnimationView animatorView;

    private int currentProgress;
    private ValueAnimator animator;

    public VideoEditSavingView(Context context) {
        this(context, null);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 0x4D000000 is black at alpha 0x4D (77 of 255), roughly 30% opacity.
        setBackgroundColor(0x4D000000);
        // Swallow all touches so the views underneath stay inactive while saving
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, so its root layout params are dropped. It is
        // then added at a fixed 296x360 dp, centered.
        View root = inflater.inflate(R.layout.layout_video_edit_saving, null);
        LayoutParams params = new LayoutParams(DensityUtil.dpToPx(296f), DensityUtil.dpToPx(360f));
        params.gravity = Gravity.CENTER;
        addView(root, params);
        cancelBtn = findViewById(R.id.cancel_btn);
        animatorView = findViewById(R.id.animator_view);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.tv_progress);
        progressBar.setCanDrag(false);
        progressBar.setDrawThumb(false);
        TypefaceHelper.applyDefault(cancelBtn, progressText);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
        // The Lottie animation starts 400 ms after the view becomes visible.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorView.playAnimation();
            }
        }, 400);
    }

    public void hide() {
        setVisibility(GONE);
        // Resetting to 0 lets the next save start from the beginning, since setProgress rejects
        // any value below currentProgress.
        currentProgress = 0;
        animatorView.cancelAnimation();
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    public void setProgress(final int progress) {
        // Values below the last accepted one, or above 100, are ignored. An equal value is
        // accepted again.
        if (progress >= currentProgress && progress <= 100) {
            GatedLogger.error("save", "progress: " + progress);
            // Views are touched only on the main thread. Calls from other threads are posted, and
            // currentProgress updates when the post runs.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                currentProgress = progress;
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        currentProgress = progress;
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }
                });
            }
        }
    }

    public void setProgressSmooth(int progress) {
        final int absPro = Math.abs(progress - currentProgress);
        // Each percentage point takes 20 ms; for example, going from 30 to 80 lasts 1000 ms.
        final long duration = absPro * 20;
        animateOnMain(currentProgress, progress, duration);
    }

    public void animateProgress(int progress, long duration) {
        animateOnMain(currentProgress, progress, duration);
    }

    public void startProgress(int progress, long duration) {
        animateProgress(progress, duration);
    }

    private void animateOnMain(final int from, final int to, final long duration) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            startAnimation(from, to, duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation(from, to, duration);
                }
            });
        }
    }

    /**
     * Any running animator is cancelled and loses its listeners first, so only one animator feeds
     * setProgress at a time.
     */
    private void startAnimation(int from, final int to, final long duration) {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                setProgress(progress);
                // At 90% continue slowly towards 99% with twice the duration
                if (progress == 90) {
                    // Moving past 90 makes the follow-up leg start from currentProgress, which is
                    // then at least 91. The follow-up leg gets twice this leg's whole duration, so
                    // 2000 ms becomes 4000 ms.
                    currentProgress++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            animateProgress(99, duration * 2L);
                        }
                    });
                }
            }
        });
        // The start always happens on a later main-loop pass, even when this method already runs
        // on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both animations stop on detach, so no callback keeps updating a view that is off screen.
        super.onDetachedFromWindow();
        animatorView.cancelAnimation();
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }
}
