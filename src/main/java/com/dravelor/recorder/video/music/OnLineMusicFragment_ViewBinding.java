/*
 * Butter Knife view binding for OnLineMusicFragment. The constructor finds the online-music list,
 * its swipe-refresh layout and the label list in the source view and assigns them to the
 * fragment's fields; a missing id or a wrong view type fails the binding. unbind clears those
 * fields and the target, so a second call throws IllegalStateException.
 */
package com.dravelor.recorder.video.music;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class OnLineMusicFragment_ViewBinding implements Unbinder {
  private OnLineMusicFragment target;

  public OnLineMusicFragment_ViewBinding(OnLineMusicFragment target, View source) {
    this.target = target;

    target.mRecyclerViewOnlineMusic = Utils.findRequiredViewAsType(source, R.id.recyclerView_online_music, "field 'mRecyclerViewOnlineMusic'", RecyclerView.class);
    target.mSwipeRefreshLayoutOnlineMusic = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_online_music, "field 'mSwipeRefreshLayoutOnlineMusic'", SwipeRefreshLayout.class);
    target.mRecyclerViewLabel = Utils.findRequiredViewAsType(source, R.id.recyclerView_label, "field 'mRecyclerViewLabel'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OnLineMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewOnlineMusic = null;
    target.mSwipeRefreshLayoutOnlineMusic = null;
    target.mRecyclerViewLabel = null;
  }
}
