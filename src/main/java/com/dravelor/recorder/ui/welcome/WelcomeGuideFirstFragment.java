/*
 * Lays out the first guide page: five menu items placed on an arc around a centre point, each with
 * a tip label beside it. After the view is bound, onActivityCreated runs computePositions, which
 * fills the item points and their offsets from the centre. It then runs applyPositions, which
 * reads those fields to translate the items and labels, so the two must run in that order.
 * Thirteen animator fields and a Handler are cancelled and cleared when the view is destroyed,
 * before the view bindings are released. Lifecycle and visibility changes are also passed to the
 * GrowingIO agent.
 */
package com.dravelor.recorder.ui.welcome;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.FontTextView;

@Instrumented
public class WelcomeGuideFirstFragment extends Fragment{

    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;

    @BindView(R.id.iv_center)
    ImageView mCenterIcon;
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
    @BindView(R.id.view_white_point)
    View mWhitePoint;
    @BindView(R.id.tv_item_tips1)
    FontTextView mItemTips1;
    @BindView(R.id.tv_item_tips2)
    FontTextView mItemTips2;
    @BindView(R.id.tv_item_tips3)
    FontTextView mItemTips3;
    @BindView(R.id.tv_item_tips4)
    FontTextView mItemTips4;
    @BindView(R.id.tv_item_tips5)
    FontTextView mItemTips5;

    /**
     * 90dp converted to pixels when the fragment is constructed. It is cast to int on each
     * computePoint call, so any fraction is dropped.
     */
    private final float radius = DensityUtil.dpToPx(90f);
    private Point item1Position;
    private Point item2Position;
    private Point item3Position;
    private Point item4Position;
    private Point item5Position;
    private int item1OffsetY;
    private int item2OffsetY;
    private int item3OffsetY;
    private int item4OffsetY;
    private int item5OffsetY;
    private int item1OffsetX;
    private int item2OffsetX;
    private int item3OffsetX;
    private int item4OffsetX;
    private int item5OffsetX;

    private int smallSize;
    private int largeSize;
    /**
     * The values mirror around the middle one: items 1 and 5 share 10, and items 2 and 4 share 50.
     * They are told apart only by the last flag passed to computePoint, which is true for items 1
     * and 2 and false for items 3 to 5.
     */
    private float[] angles = new float[]{10f, 50f, 90f, 50f, 10f};
    private Handler handler = new Handler();

    /**
     * Nothing in this class changes these from 0, so every offset computed below equals the
     * matching point coordinate.
     */
    private int centerX = 0;
    private int centerY = 0;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; newInstance
     * only calls it.
     */
    public WelcomeGuideFirstFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_guide_first, container, false);
        // Binds to the freshly inflated root, since the fragment has no view of its own yet to
        // search.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    public static WelcomeGuideFirstFragment newInstance(){
        return new WelcomeGuideFirstFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views. computePositions has to come first because
        // applyPositions reads the points and offsets it stores.
        computePositions();
        applyPositions();
        TypefaceHelper.applyToViews(
                mItemTips1,mItemTips2,mItemTips3,mItemTips4,mItemTips5
        );
    }

    private void computePositions() {
        item1Position = GeometryUtils.computePoint((int) radius, angles[0], centerX, centerY, true, true);
        item2Position = GeometryUtils.computePoint((int) radius, angles[1], centerX, centerY, true, true);
        item3Position = GeometryUtils.computePoint((int) radius, angles[2], centerX, centerY, true, false);
        item4Position = GeometryUtils.computePoint((int) radius, angles[3], centerX, centerY, true, false);
        item5Position = GeometryUtils.computePoint((int) radius, angles[4], centerX, centerY, true, false);

        // Offsets are measured from the centre. For example, a point at (80, 30) with the centre
        // at (0, 0) gives offsets of 80 and 30.
        item1OffsetY = item1Position.y - centerY;
        item2OffsetY = item2Position.y - centerY;
        item3OffsetY = item3Position.y - centerY;
        item4OffsetY = item4Position.y - centerY;
        item5OffsetY = item5Position.y - centerY;

        item1OffsetX = item1Position.x - centerX;
        item2OffsetX = item2Position.x - centerX;
        item3OffsetX = item3Position.x - centerX;
        item4OffsetX = item4Position.x - centerX;
        item5OffsetX = item5Position.x - centerX;

        smallSize = DensityUtil.dpToPx(51f);
        largeSize = DensityUtil.dpToPx(101f);
    }

    private void applyPositions() {
        // Items are moved by their absolute point coordinates, while the labels below use the
        // offsets; the two agree only because the centre is (0, 0).
        mMenuItem1.setTranslationX(item1Position.x);
        mMenuItem1.setTranslationY(item1Position.y);
        mMenuItem2.setTranslationX(item2Position.x);
        mMenuItem2.setTranslationY(item2Position.y);
        mMenuItem3.setTranslationX(item3Position.x);
        mMenuItem3.setTranslationY(item3Position.y);
        mMenuItem4.setTranslationX(item4Position.x);
        mMenuItem4.setTranslationY(item4Position.y);
        mMenuItem5.setTranslationX(item5Position.x);
        mMenuItem5.setTranslationY(item5Position.y);

        // Every label sits 60dp left of its item's offset. The first is raised by 9dp; the last is
        // lowered by 9dp and moved 15dp back right, a net shift of 45dp left. With an offset of
        // 100px where one dp is one pixel, label 1 ends at translationX 40 and label 5 at 55.
        int tOffset = (int) DensityUtil.dpToPx(9);
        mItemTips1.setTranslationX(item1OffsetX - DensityUtil.dpToPx(60f));
        mItemTips2.setTranslationX(item2OffsetX - DensityUtil.dpToPx(60f));
        mItemTips3.setTranslationX(item3OffsetX - DensityUtil.dpToPx(60f));
        mItemTips4.setTranslationX(item4OffsetX - DensityUtil.dpToPx(60f));
        mItemTips5.setTranslationX(item5OffsetX - DensityUtil.dpToPx(60f) + DensityUtil.dpToPx(15f));

        mItemTips1.setTranslationY(item1OffsetY - tOffset);
        mItemTips2.setTranslationY(item2OffsetY);
        mItemTips3.setTranslationY(item3OffsetY);
        mItemTips4.setTranslationY(item4OffsetY);
        mItemTips5.setTranslationY(item5OffsetY + tOffset);
    }

    private ValueAnimator menuAnimator1;
    private ValueAnimator menuAnimator2;
    private ValueAnimator menuAnimator3;
    private ValueAnimator menuAnimator4;
    private ValueAnimator menuAnimator5;
    private ValueAnimator menuAnimator6;
    private ValueAnimator menuAnimator7;
    private ValueAnimator menuAnimator8;
    private ValueAnimator menuAnimator9;
    private ValueAnimator menuAnimator10;
    private ValueAnimator menuAnimator11;
    private ValueAnimator menuAnimator12;
    private ValueAnimator menuAnimator13;

    /**
     * Cancels each of the thirteen animators that exists and is running. Null or idle ones are
     * skipped, so calling it when none has started has no effect.
     */
    private void cancelAnimators() {
        if (menuAnimator1 != null && menuAnimator1.isRunning()) {
            menuAnimator1.cancel();
        }
        if (menuAnimator5 != null && menuAnimator5.isRunning()) {
            menuAnimator5.cancel();
        }
        if (menuAnimator2 != null && menuAnimator2.isRunning()) {
            menuAnimator2.cancel();
        }
        if (menuAnimator12 != null && menuAnimator12.isRunning()) {
            menuAnimator12.cancel();
        }
        if (menuAnimator9 != null && menuAnimator9.isRunning()) {
            menuAnimator9.cancel();
        }
        if (menuAnimator8 != null && menuAnimator8.isRunning()) {
            menuAnimator8.cancel();
        }
        if (menuAnimator3 != null && menuAnimator3.isRunning()) {
            menuAnimator3.cancel();
        }
        if (menuAnimator7 != null && menuAnimator7.isRunning()) {
            menuAnimator7.cancel();
        }
        if (menuAnimator10 != null && menuAnimator10.isRunning()) {
            menuAnimator10.cancel();
        }
        if (menuAnimator13 != null && menuAnimator13.isRunning()) {
            menuAnimator13.cancel();
        }
        if (menuAnimator4 != null && menuAnimator4.isRunning()) {
            menuAnimator4.cancel();
        }
        if (menuAnimator11 != null && menuAnimator11.isRunning()) {
            menuAnimator11.cancel();
        }
        if (menuAnimator6 != null && menuAnimator6.isRunning()) {
            menuAnimator6.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animators and queued Handler callbacks are stopped before unbind nulls the view fields,
        // so none of them can run later against a cleared field.
        cancelAnimators();
        // A null token removes every pending callback and message on this Handler.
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
        // FragmentPagerAdapter uses this hint to mark which page is current, so the agent learns
        // when this page comes into or out of view.
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
