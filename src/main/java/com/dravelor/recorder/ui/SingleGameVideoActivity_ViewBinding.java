/*
 * Binds the activity's annotated view fields by resource id, failing if a required view is missing
 * or has the wrong type. It also sends clicks on the back container to onViewClicked through a
 * debouncing listener. unbind nulls every bound field and removes that listener.
 */
package com.dravelor.recorder.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.LazyRecyclerView;

public class SingleGameVideoActivity_ViewBinding implements Unbinder {
  private SingleGameVideoActivity target;

  /**
   * The back container is kept so that unbind can remove its click listener.
   */
  private View backRootView;

  public SingleGameVideoActivity_ViewBinding(final SingleGameVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", LazyRecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mToolbarRoot = Utils.findRequiredViewAsType(source, R.id.rl_toolbar_root, "field 'mToolbarRoot'", RelativeLayout.class);
    // One lookup serves both the field and the click binding, so the description names both in
    // case the view is missing.
    view = Utils.findRequiredView(source, R.id.rl_back_root, "field 'mRlBackRoot' and method 'onViewClicked'");
    target.mRlBackRoot = Utils.castView(view, R.id.rl_back_root, "field 'mRlBackRoot'", RelativeLayout.class);
    backRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvGameName = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'mTvGameName'", TextView.class);
    target.mFlSingleVideoRoot = Utils.findRequiredViewAsType(source, R.id.fl_singleVideo_root, "field 'mFlSingleVideoRoot'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SingleGameVideoActivity target = this.target;
    // Clearing target marks the binding as released, so a second unbind throws instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mToolbarRoot = null;
    target.mRlBackRoot = null;
    target.mTvGameName = null;
    target.mFlSingleVideoRoot = null;

    backRootView.setOnClickListener(null);
    backRootView = null;
  }
}
