/*
 * Plays a chained intro animation each time this page becomes visible to the user: a white point
 * glides to the horizontal centre and top edge, shrinks, drops, then a top panel slides in and its
 * tip text fades in. setUserVisibleHint schedules startAnimations after 500 ms, and from there
 * each animator's listener starts the next one, some through delayed posts on the shared handler.
 * When the page stops being visible, the animators are cancelled, pending posts are removed and
 * the point is put back where it was first recorded. The recorded origin and offsets persist
 * across visits, while the five animators are rebuilt on every start.
 */
package com.dravelor.recorder.ui.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.FontTextView;
import com.dravelor.recorder.utils.DensityUtil;

@Instrumented
public class WelcomeGuideThirdFragment extends Fragment {
    private Unbinder unbinder;
    @BindView(R.id.lly_top) LinearLayout mTopLayout;
    @BindView(R.id.lly_top_tips) LinearLayout mTopTipsLayout;
    @BindView(R.id.tv_top_tips) FontTextView mTopTips;
    @BindView(R.id.view_white_point) View mWhitePoint;
    @BindView(R.id.iv_play_icon_vip) ImageView mVipIcon;

    //VIEW原始位置
    private float originX = 0;
    /**
     * (0, 0) doubles as "not yet recorded", so a point whose real origin is (0, 0) is re-measured
     * on every start.
     */
    private float originY = 0;
    //初始距离
    private float offsetX;
    /**
     * offsetX is how far the point must move left to be horizontally centred; offsetY equals
     * originY, so moving by it brings the point to Y 0.
     */
    private float offsetY;

    // 水滴掉落距离
    private float dropDistance;
    //面板滑动距离
    private float slideDistance;

    /**
     * One handler carries every delayed step, so removeCallbacksAndMessages(null) on it drops all
     * pending steps at once.
     */
    private Handler handler = new Handler();

    /**
     * Kept as fields so one animator's listener can start the next and cancelAnimations can reach
     * all of them.
     */
    private ValueAnimator moveAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator dropAnimator;
    private ValueAnimator slideAnimator;
    private ValueAnimator tipsFadeAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_guide_third, container, false);
        // Kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.applyDefault(mTopTips);
        if (mVipIcon != null) {
            mVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds all five animators, starts the first, and relies on their listeners to run the chain
     * move, 150 ms pause, scale, drop, slide, 500 ms pause, tip fade.
     */
    private void startAnimations() {
        // The call arrives 500 ms after being posted, so views may not be bound; a null panel
        // means there is nothing to animate.
        if (mTopLayout == null) {
            return;
        }
        if (originX == 0 && originY == 0) {
            //记录原始位置
            originX = mWhitePoint.getX();
            originY = mWhitePoint.getY();
            // Example: with screen width 1080, point width 40 and X 900, the centred X is 540 - 20
            // = 520, so offsetX = 380.
            offsetX = originX - (DensityUtil.getScreenWidth() / 2 - mWhitePoint.getWidth() / 2);
            offsetY = originY;
        }
        //水滴上升动画
        moveAnimator = ValueAnimator.ofFloat(0, 1);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // At fraction 1 the point reaches X = originX - offsetX (centred) and Y = 0; with
                // the example above, fraction 0.5 gives X 710.
                mWhitePoint.setX(originX - offsetX * fraction);
                mWhitePoint.setY(originY - fraction * offsetY);
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后，延迟 0.15s 播放缩小动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleAnimator.start();
                    }
                }, 150);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                //动画开始前，透明度升为1
                mWhitePoint.setAlpha(1f);
            }
        });
        moveAnimator.setDuration(500);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.start();

        //圆圈缩小变形
        scaleAnimator = ValueAnimator.ofFloat(1f, 0.75f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mWhitePoint.setScaleX(scale);
                mWhitePoint.setScaleY(scale);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后，开始水滴掉落动画
                dropAnimator.start();
            }
        });
        scaleAnimator.setDuration(150);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        //水滴掉落
        dropAnimator = ValueAnimator.ofFloat(0f, 1f);
        dropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Sets an absolute Y from 0, where the move left it, down to dropDistance.
                mWhitePoint.setY(fraction * dropDistance);
            }
        });
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后，隐藏水滴
                mWhitePoint.setAlpha(0f);
                //开启面板滑动动画
                slideAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                //动画开始前，显示水滴
                mWhitePoint.setAlpha(1f);
            }
        });

        dropAnimator.setDuration(300);
        dropAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        //面板滑动动画
        slideAnimator = ValueAnimator.ofFloat(0, slideDistance);
        slideAnimator.setDuration(600);
        slideAnimator.setInterpolator(new OvershootInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dy = (float) animation.getAnimatedValue();
                mTopLayout.setTranslationY(dy);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //面板开始滑动时，显示面板
                mTopLayout.setVisibility(View.VISIBLE);
                //延迟 0.5s 播放 Tip 渐显动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // tipsFadeAnimator is assigned later in this method, but this runnable
                        // runs well after that.
                        tipsFadeAnimator.start();
                    }
                }, 500);
            }
        });

        //Tip渐显动画
        tipsFadeAnimator = ValueAnimator.ofFloat(0, 1);
        tipsFadeAnimator.setDuration(1000);
        tipsFadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        tipsFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // Only the text's alpha animates; its layout is made visible when the fade starts.
                mTopTips.setAlpha(alpha);
            }
        });
        tipsFadeAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                //渐显开始时，显示 Tip 面板
                mTopTipsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the hint change to VdsAgent before the base class handles it.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        //切换页面时，将面板与提示隐藏
        if (mTopLayout != null) {
            mTopLayout.setVisibility(View.INVISIBLE);
            mTopTipsLayout.setVisibility(View.INVISIBLE);
        }
        if (isVisibleToUser) {
            //延时0.5s播放动画
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimations();
                }
            }, 500);
        } else {
            // ValueAnimator.cancel also delivers onAnimationEnd, so cancelling one step can start
            // or schedule the next; that is why the panel is hidden again below and the handler is
            // cleared only after every cancel.
            cancelAnimations();
            //动画结束后将面板与水滴复原
            if (mTopLayout != null) {
                mTopLayout.setVisibility(View.INVISIBLE);
                mTopTipsLayout.setVisibility(View.INVISIBLE);
                // Restores the recorded origin; alpha is not reset here because the move's start
                // sets it to 1 again.
                mWhitePoint.setX(originX);
                mWhitePoint.setY(originY);
                mWhitePoint.setScaleX(1f);
                mWhitePoint.setScaleY(1f);
            }
            // A null token removes every pending runnable, including a not-yet-run
            // startAnimations.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Null checks cover hiding before any start; the order follows the chain, so a later animator
     * started by an earlier one's end callback is then cancelled by its own check.
     */
    private void cancelAnimations() {
        if (moveAnimator != null) {
            if (moveAnimator.isRunning()) {
                moveAnimator.cancel();
            }
        }

        if (scaleAnimator != null) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
            }
        }
        if (dropAnimator != null) {
            if (dropAnimator.isRunning()) {
                dropAnimator.cancel();
            }
        }

        if (slideAnimator != null) {
            if (slideAnimator.isRunning()) {
                slideAnimator.cancel();
            }
        }
        if (tipsFadeAnimator != null) {
            if (tipsFadeAnimator.isRunning()) {
                tipsFadeAnimator.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animators and pending posts are stopped before unbinding, since their callbacks touch
        // the bound views that unbind sets to null.
        cancelAnimations();
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    /**
     * These overrides forward hide, pause and resume events to VdsAgent after the base class runs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }
}
