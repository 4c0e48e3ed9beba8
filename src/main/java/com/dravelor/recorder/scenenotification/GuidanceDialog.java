/*
 * Full-screen guidance dialog that plays a timed intro once it is attached: the center icon
 * pulses, five menu items slide to points on an arc while fading in, then a tip fades in beside
 * the first item. computeMenuPoints fills the arc offsets once in onCreate from a fixed radius and
 * per-item angles, and the animator listeners read them. Every delay goes through one shared
 * Handler. The dialog closes itself after five seconds or when the start button is tapped. dismiss
 * posts a GuidanceDismissEvent on the default EventBus, clears pending callbacks, unbinds the
 * views and cancels every animator.
 */
package com.dravelor.recorder.scenenotification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dravelor.recorder.R;
import com.dravelor.recorder.event.GuidanceDismissEvent;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.widget.FontTextView;
import com.dravelor.recorder.utils.DensityUtil;

import org.greenrobot.eventbus.EventBus;

public class GuidanceDialog extends AlertDialog {
    /**
     * The arc radius is 90dp, converted to pixels once when the dialog is built; computeMenuPoints
     * truncates it to an int.
     */
    private final float radius = DensityUtil.dpToPx(90.0F);
    private ValueAnimator centerScaleAnimator;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * dialog. Every delay in this class, including the five-second auto-dismiss, runs through it,
     * and dismiss clears it.
     */
    private Handler handler = new Handler();
    private Unbinder unbinder;
    /**
     * The bound view fields are filled by GuidanceDialog_ViewBinding during bind in onCreate and
     * set back to null by unbind in dismiss.
     */
    @BindView(R.id.menu_item1)
    LinearLayout mMenuItem1;
    @BindView(R.id.menu_item2)
    LinearLayout mMenuItem2;
    @BindView(R.id.menu_item3)
    LinearLayout mMenuItem3;
    @BindView(R.id.menu_item4)
    LinearLayout mMenuItem4;
    @BindView(R.id.menu_item5)
    LinearLayout mMenuItem5;

    @BindView(R.id.tv_item_tips1)
    FontTextView mItemTips1;

    @BindView(R.id.iv_center)
    ImageView mCenterIcon;

    /**
     * The origin stays at 0,0, so the computed points can be used directly as view translations.
     */
    private int originX = 0;
    private int originY = 0;

    /**
     * One angle per menu item, in item order; the values mirror around the middle entry.
     */
    private float[] angles = {10, 50, 90, 50, 10};
    private Point item1Point;
    private Point item2Point;
    private Point item3Point;
    private Point item4Point;
    private Point item5Point;
    /**
     * Final translations for each item, read by the animator listeners; item1's offsets also place
     * the tip.
     */
    private int item1OffsetX;
    private int item1OffsetY;
    private int item2OffsetX;
    private int item2OffsetY;
    private int item3OffsetX;
    private int item3OffsetY;
    private int item4OffsetX;
    private int item4OffsetY;
    private int item5OffsetX;
    private int item5OffsetY;

    private ValueAnimator menuItem1Animator;
    private ValueAnimator menuItem2Animator;
    private ValueAnimator menuItem3Animator;
    private ValueAnimator menuItem4Animator;
    private ValueAnimator menuItem5Animator;
    private ValueAnimator tipsAnimator;


    public GuidanceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_notification_guidance);
        // Stretches the dialog window to fill the screen instead of keeping its default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        unbinder = ButterKnife.bind(this);
        // Binding must come before resetViews, which writes to the views, and computeMenuPoints
        // must also come first because resetViews reads item1's offsets.
        computeMenuPoints();
        resetViews();
    }

    // Positions of the menu items on an arc around the center, stored as offsets from the origin.
    private void computeMenuPoints() {
        // Every item uses the same radius and origin, and the final flag is true for items 1 and 2
        // and false for items 3 to 5.
        item1Point = GeometryUtils.computePoint((int) radius, angles[0], originX, originY, true, true);
        item2Point = GeometryUtils.computePoint((int) radius, angles[1], originX, originY, true, true);
        item3Point = GeometryUtils.computePoint((int) radius, angles[2], originX, originY, true, false);
        item4Point = GeometryUtils.computePoint((int) radius, angles[3], originX, originY, true, false);
        item5Point = GeometryUtils.computePoint((int) radius, angles[4], originX, originY, true, false);

        // Subtracting the origin turns each point into an offset; with the origin at 0,0 each
        // offset equals its point.
        item1OffsetY = item1Point.y - originY;
        item2OffsetY = item2Point.y - originY;
        item3OffsetY = item3Point.y - originY;
        item4OffsetY = item4Point.y - originY;
        item5OffsetY = item5Point.y - originY;
        item1OffsetX = item1Point.x - originX;
        item2OffsetX = item2Point.x - originX;
        item3OffsetX = item3Point.x - originX;
        item4OffsetX = item4Point.x - originX;
        item5OffsetX = item5Point.x - originX;
    }

    private void resetViews() {
        // The items and the tip start invisible, and only the animators fade them in.
        mMenuItem1.setAlpha(0f);
        mMenuItem2.setAlpha(0f);
        mMenuItem3.setAlpha(0f);
        mMenuItem4.setAlpha(0f);
        mMenuItem5.setAlpha(0f);
        mItemTips1.setAlpha(0f);

        // The tip sits at item1's final spot, shifted 60dp left and 5dp up; it is never moved
        // afterwards.
        mItemTips1.setTranslationX(item1OffsetX - DensityUtil.dpToPx(60.0F));
        mItemTips1.setTranslationY(item1OffsetY - DensityUtil.dpToPx(5.0F));
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations start on each attach, and the auto-dismiss is scheduled 5000 ms later.
        startAnimations();
        handler.postDelayed(dismissRunnable, 5000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending auto-dismiss so it cannot fire after the window is gone.
        handler.removeCallbacks(dismissRunnable);
    }


    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips dismiss when the dialog was already closed some other way before the five
            // seconds ran out.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    private void startAnimations() {
        // mCenterIcon is null once dismiss has unbound the views, so a later attach runs no
        // animations.
        if (mCenterIcon == null) {
            return;
        }
        // Pulses the center icon from scale 1 to 1.5 over 150 ms, then reverses back to 1 once
        // because of repeat count 1, for 300 ms in total.
        centerScaleAnimator = ValueAnimator.ofFloat(1f, 1.5f);
        centerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mCenterIcon.setScaleX(value);
                mCenterIcon.setScaleY(value);
            }
        });
        centerScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The items start 150 ms after the pulse starts, when the icon is at its largest.
                // The item animators are read only when this runs, so they are already assigned by
                // the code further down.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuItem1Animator.start();
                        menuItem2Animator.start();
                        menuItem3Animator.start();
                        menuItem4Animator.start();
                        menuItem5Animator.start();
                    }
                }, 150);
            }
        });
        centerScaleAnimator.setDuration(150);
        centerScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        centerScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        centerScaleAnimator.setRepeatCount(1);

        // The pulse starts 500 ms after attach. The resulting timeline is: pulse at 500 ms, items
        // from 650 to 950 ms, tip from 1100 to 1400 ms, auto-dismiss at 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerScaleAnimator.start();
            }
        }, 500);

        // Each item animator maps progress 0 to 1 onto a translation from 0 to its offset and an
        // alpha from 0 to 1 over 300 ms. The item therefore slides from its laid-out spot to its
        // arc point while fading in.
        menuItem1Animator = ValueAnimator.ofFloat(0, 1);
        menuItem1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMenuItem1.setTranslationY(item1OffsetY * (value));
                mMenuItem1.setTranslationX(item1OffsetX * (value));
                mMenuItem1.setAlpha(value);
            }
        });
        // Only item1 triggers the tip; all five items share the same start time and duration, so
        // they end together.
        menuItem1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // tipsAnimator is null after dismiss. Cancelling a running
                        // menuItem1Animator in dismiss still fires onAnimationEnd, which posts
                        // this runnable after the handler has been cleared.
                        if (tipsAnimator != null) {
                            tipsAnimator.start();
                        }
                    }
                }, 150);
            }
        });
        menuItem1Animator.setDuration(300);
        menuItem1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        menuItem2Animator = ValueAnimator.ofFloat(0, 1);
        menuItem2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMenuItem2.setTranslationY(item2OffsetY * (value));
                mMenuItem2.setTranslationX(item2OffsetX * (value));
                mMenuItem2.setAlpha(value);
            }
        });
        menuItem2Animator.setDuration(300);
        menuItem2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        menuItem3Animator = ValueAnimator.ofFloat(0, 1);
        menuItem3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMenuItem3.setTranslationY(item3OffsetY * (value));
                mMenuItem3.setTranslationX(item3OffsetX * (value));
                mMenuItem3.setAlpha(value);
            }
        });
        menuItem3Animator.setDuration(300);
        menuItem3Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        menuItem4Animator = ValueAnimator.ofFloat(0, 1);
        menuItem4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMenuItem4.setTranslationY(item4OffsetY * (value));
                mMenuItem4.setTranslationX(item4OffsetX * (value));
                mMenuItem4.setAlpha(value);
            }
        });
        menuItem4Animator.setDuration(300);
        menuItem4Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        menuItem5Animator = ValueAnimator.ofFloat(0, 1);
        menuItem5Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMenuItem5.setTranslationY(item5OffsetY * (value));
                mMenuItem5.setTranslationX(item5OffsetX * (value));
                mMenuItem5.setAlpha(value);
            }
        });
        menuItem5Animator.setDuration(300);
        menuItem5Animator.setInterpolator(new AccelerateDecelerateInterpolator());


        // The tip only fades in and stays at the position set in resetViews.
        tipsAnimator = ValueAnimator.ofFloat(0, 1);
        tipsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mItemTips1.setAlpha(value);
            }
        });
        tipsAnimator.setDuration(300);
        tipsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @OnClick(R.id.btn_start)
    public void onStartClick(View view) {
        // Drops the auto-dismiss before closing by hand; dismiss itself also clears every pending
        // callback.
        handler.removeCallbacks(dismissRunnable);
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // SceneNotificationActivity finishes when it receives this event.
        EventBus.getDefault().post(new GuidanceDismissEvent());
        // A null token removes every pending runnable on the handler: the auto-dismiss and the
        // delayed pulse, item and tip starts.
        handler.removeCallbacksAndMessages(null);
        // unbind sets the view fields to null, and a second call throws IllegalStateException once
        // the bindings are cleared.
        unbinder.unbind();
        // Each animator is cancelled and dropped. The null checks cover animators that were never
        // created because startAnimations returned early or dismiss ran before attach.
        if (centerScaleAnimator != null) {
            centerScaleAnimator.cancel();
            centerScaleAnimator = null;
        }
        if (menuItem1Animator != null) {
            menuItem1Animator.cancel();
            menuItem1Animator = null;
        }
        if (menuItem2Animator != null) {
            menuItem2Animator.cancel();
            menuItem2Animator = null;
        }
        if (menuItem3Animator != null) {
            menuItem3Animator.cancel();
            menuItem3Animator = null;
        }
        if (menuItem4Animator != null) {
            menuItem4Animator.cancel();
            menuItem4Animator = null;
        }
        if (menuItem5Animator != null) {
            menuItem5Animator.cancel();
            menuItem5Animator = null;
        }
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
    }
}
