/*
 * Connects GameVideosFragment to its layout: it finds the list, the swipe layout and the new-game
 * banner by id, assigns them to the fragment's fields and routes banner clicks to onViewClicked,
 * and unbind reverses all of this.
 */
package com.dravelor.recorder.ui.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.LazyRecyclerView;

public class GameVideosFragment_ViewBinding implements Unbinder {
  private GameVideosFragment target;

  /**
   * Kept so that unbind can detach the banner's click listener.
   */
  private View newGameView;

  public GameVideosFragment_ViewBinding(final GameVideosFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lazyRecyclerView, "field 'mRecyclerView'", LazyRecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // Found once, then used both as the mRlNewGame field and as the click source.
    view = Utils.findRequiredView(source, R.id.rl_new_game, "field 'mRlNewGame' and method 'onViewClicked'");
    target.mRlNewGame = Utils.castView(view, R.id.rl_new_game, "field 'mRlNewGame'", RelativeLayout.class);
    newGameView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap triggers onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GameVideosFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mRlNewGame = null;

    newGameView.setOnClickListener(null);
    newGameView = null;
  }
}
