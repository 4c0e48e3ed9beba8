/*
 * Shows a two-column grid of tools inside a NestedScrollView and uses scroll direction to ask the
 * rest of the app, through a ScrollDirectionEvent on EventBus, to hide or show the tab bar. The
 * fragment is subscribed to EventBus from onAttach until onDetach. While subscribed, TabStateEvent
 * keeps its tabBarVisible flag in line with the bar's real state, so the scroll listener only
 * posts a change that would flip the bar. ButterKnife binds scrollView in onCreateView and
 * releases it in onDestroyView. Statistics are reported when the view is created and, once per
 * raised flag, on resume.
 */
package com.dravelor.recorder.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.event.ScrollDirectionEvent;
import com.dravelor.recorder.event.TabStateEvent;
import com.dravelor.recorder.adapter2.ToolAdapter;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.DensityUtil;
import com.umeng.statistics.StatisticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class ToolFragment extends Fragment {
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    /**
     * Holds the binding returned by ButterKnife.bind in onCreateView; onDestroyView unbinds it,
     * which nulls scrollView.
     */
    Unbinder unbinder;
    /**
     * Public static flag consumed by onResume, which resets it before reporting, so each time it
     * is set true yields at most one report.
     */
    public static boolean reportOnResume = false;

    /**
     * Running total of scroll deltas in the direction that would flip the bar: positive (scrolling
     * down) while the bar is visible, negative while it is hidden. It is reset to 0 on every flip.
     */
    private int scrollDistance;
    private boolean tabBarVisible = true;
    private ToolAdapter toolAdapter;
    private RecyclerView toolsList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so TabStateEvent is received
        // for as long as the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        // Binding must come before setupList, which installs its scroll listener on the bound
        // scrollView.
        unbinder = ButterKnife.bind(this, view);
        toolsList = (RecyclerView) view.findViewById(R.id.rv_tools);
        setupList();
        StatisticsUtils.statisics("fun", "wifi_scan_btn", new String[]{"style", "show"});
        StatisticsReporter.reportGrowing("editpageshow");
        return view;
    }

    private void setupList() {
        toolAdapter = new ToolAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        toolsList.setLayoutManager(layoutManager);
        toolsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildLayoutPosition(view);
                // With two spans, odd positions fall in the right column and even ones in the
                // left, assuming single-span items. The negative offsets pull each column 10dp
                // toward the middle; for example, position 3 gets left = -10dp.
                if (itemPosition % 2 != 0) {
                    outRect.left = DensityUtil.dpToPx(-10.0F);
                } else {
                    outRect.right = DensityUtil.dpToPx(-10.0F);
                }
                // Positions 0 and 1 form the first row and keep their top. Each later row overlaps
                // the row above by 20dp.
                if (itemPosition > 1) {
                    outRect.top = DensityUtil.dpToPx(-20.0F);
                }
            }
        });
        toolsList.setAdapter(toolAdapter);
        // With nested scrolling off, the NestedScrollView does all the scrolling, so its listener
        // sees every delta.
        toolsList.setNestedScrollingEnabled(false);

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getActivity());
        // Accumulates scroll distance and toggles the tab bar once it passes the touch slop
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int dy = scrollY - oldScrollY;
                // The check uses the total from before this event's dy is added, so the flip lands
                // on the event after the slop is passed. Example: with slop 8 and the bar visible,
                // deltas 5, 5, 5 give a total of 10 after the second event. The third event sees
                // 10 > 8, posts hide, zeroes the total and skips adding its own 5.
                if (scrollDistance < -viewConfiguration.getScaledTouchSlop() && !tabBarVisible) {
                    resetScrollState();
                } else if (scrollDistance > viewConfiguration.getScaledTouchSlop() && tabBarVisible) {
                    EventBus.getDefault().post(new ScrollDirectionEvent(false));
                    scrollDistance = 0;
                    tabBarVisible = false;
                }
                // Only deltas toward a flip accumulate. Scrolling the other way neither adds to
                // the total nor clears it.
                if ((dy > 0 && tabBarVisible) || (dy < 0 && !tabBarVisible)) {
                    scrollDistance += dy;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // VdsAgent calls forward this fragment's lifecycle to the GrowingIO SDK; the same pattern
        // repeats in onHiddenChanged, onPause and setUserVisibleHint.
        VdsAgent.onFragmentResume(this);
        super.onResume();
        if (reportOnResume) {
            reportOnResume = false;
            AppSettings.incrementValidEventCount();
            RateManager.tryShowRate("102");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread, the same thread the scroll listener runs on, so tabBarVisible
     * is only touched from one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabStateEvent(TabStateEvent tabStateEvent) {
        tabBarVisible = tabStateEvent.isVisible();
    }

    /**
     * Asks for the bar to be shown and starts a fresh count in the new direction.
     */
    private void resetScrollState() {
        EventBus.getDefault().post(new ScrollDirectionEvent(true));
        scrollDistance = 0;
        tabBarVisible = true;
    }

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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
