/*
 * Sets up the second guide page. It hides the close area, the track image and the floating centre
 * layout, pushes the content image down to 45 percent of the screen height, and puts the five menu
 * items at progress 0. applyProgress scales each item's translation by its offset and sets its
 * alpha to the progress itself, so at 0 every item is fully transparent and untranslated. Screen
 * size is read in onCreate, views are bound in onCreateView and adjusted in onActivityCreated.
 * Animators, Handler callbacks and bindings are released in onDestroyView, and lifecycle and
 * visibility changes are passed to the GrowingIO agent.
 */
package com.dravelor.recorder.ui.welcome;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.FontTextView;

@Instrumented
public class WelcomeGuideSecondFragment extends Fragment {

    @BindView(R.id.float_center_layout)
    FrameLayout mFloatCenterLayout;
    @BindView(R.id.float_center_iconview)
    ImageView mFloatCenterIconview;
    @BindView(R.id.menu_item1)
    ImageView mMenuItem1;
    @BindView(R.id.menu_item2)
    ImageView mMenuItem2;
    @BindView(R.id.menu_item3)
    ImageView mMenuItem3;
    @BindView(R.id.menu_item4)
    ImageView mMenuItem4;
    @BindView(R.id.menu_item5)
    ImageView mMenuItem5;
    @BindView(R.id.guide_track)
    ImageView mGuideTrack;
    @BindView(R.id.img_content)
    ImageView mImgContent;
    @BindView(R.id.rly_close)
    RelativeLayout mCloseLayout;
    @BindView(R.id.fw_close)
    ImageView mFwClose;
    @BindView(R.id.view_white_point)
    View mWhitePoint;
    @BindView(R.id.tv_top_tips1)
    FontTextView mTopTips;

    private final float radius = DensityUtil.dpToPx(90f);
    /**
     * None of these offsets is assigned in this class, so they stay 0 and applyProgress never
     * moves an item away from its layout position.
     */
    private int item1OffsetX;
    private int item2OffsetX;
    private int item3OffsetX;
    private int item4OffsetX;
    private int item5OffsetX;
    private int item1OffsetY;
    private int item2OffsetY;
    private int item3OffsetY;
    private int item4OffsetY;
    private int item5OffsetY;

    private float[] angles = new float[]{10f, 50f, 90f, 50f, 10f};
    private int startXOffset = 0;
    private int startYOffset = 0;

    private int smallSize = DensityUtil.dpToPx(51f);
    private int largeSize = DensityUtil.dpToPx(101f);
    private Handler handler = new Handler();

    /**
     * Set in onCreateView and used in onDestroyView to release the bound views.
     */
    Unbinder unbinder;

    private int screenWidth;
    private int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = DensityUtil.getScreenWidth();
        screenHeight = DensityUtil.getScreenHeight();
    }

    /**
     * Public no-argument constructor needed for the framework to recreate the fragment;
     * newInstance only calls it.
     */
    public WelcomeGuideSecondFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_guide_second, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    public static WelcomeGuideSecondFragment newInstance() {
        return new WelcomeGuideSecondFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress 0 makes all five items invisible before the rest of the page is set up.
        applyProgress(0f);
        setupViews();
        TypefaceHelper.applyDefault(mTopTips);
    }

    private void setupViews() {
        mCloseLayout.setVisibility(View.GONE);
        mGuideTrack.setVisibility(View.GONE);
        mFloatCenterLayout.setVisibility(View.GONE);

        // The cast assumes the content image sits in a RelativeLayout and fails otherwise. On a
        // 1920px-high screen the margin becomes 864px, and setting the params back makes the new
        // margin take effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgContent.getLayoutParams();
        lp.topMargin = (int) (DensityUtil.getScreenHeight() * 0.45);
        mImgContent.setLayoutParams(lp);
    }

    /**
     * Translation grows linearly with progress and alpha equals it. For example, an item with
     * offset 100 at progress 0.5 moves 50px and is half transparent.
     */
    private void applyProgress(float progress) {
        mMenuItem1.setTranslationY(item1OffsetY * progress);
        mMenuItem1.setTranslationX(item1OffsetX * progress);
        float alpha = progress;
        mMenuItem1.setAlpha(alpha);
        mMenuItem2.setTranslationY(item2OffsetY * progress);
        mMenuItem2.setTranslationX(item2OffsetX * progress);
        mMenuItem2.setAlpha(alpha);
        mMenuItem3.setTranslationY(item3OffsetY * progress);
        mMenuItem3.setTranslationX(item3OffsetX * progress);
        mMenuItem3.setAlpha(alpha);
        mMenuItem4.setTranslationY(item4OffsetY * progress);
        mMenuItem4.setTranslationX(item4OffsetX * progress);
        mMenuItem4.setAlpha(alpha);
        mMenuItem5.setTranslationY(item5OffsetY * progress);
        mMenuItem5.setTranslationX(item5OffsetX * progress);
        mMenuItem5.setAlpha(alpha);
    }

    private ValueAnimator animator1;
    private ValueAnimator animator2;
    private ValueAnimator animator3;
    private ValueAnimator animator4;
    private ValueAnimator animator5;
    private ValueAnimator animator6;

    /**
     * Cancels each of the six animators that exists and is running, skipping null or idle ones.
     */
    private void cancelAnimators() {
        if (animator6 != null && animator6.isRunning()) {
            animator6.cancel();
        }
        if (animator5 != null && animator5.isRunning()) {
            animator5.cancel();
        }
        if (animator2 != null && animator2.isRunning()) {
            animator2.cancel();
        }
        if (animator4 != null && animator4.isRunning()) {
            animator4.cancel();
        }
        if (animator1 != null && animator1.isRunning()) {
            animator1.cancel();
        }
        if (animator3 != null && animator3.isRunning()) {
            animator3.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // As on the first page, animators and Handler callbacks are stopped before unbind clears
        // the view fields.
        cancelAnimators();
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    // Forward lifecycle events to the GrowingIO agent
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager's adapter reports the current page through this hint, and the agent receives
        // the same value.
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
