/*
 * Binds GameVideosSelectActivity's five view fields from a layout root and routes confirm-button
 * clicks to its onViewClick. The constructor does all lookups at once. unbind clears the fields
 * and the click listener and may run only once; a second call throws IllegalStateException.
 */
package com.dravelor.recorder.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class GameVideosSelectActivity_ViewBinding implements Unbinder {
  private GameVideosSelectActivity target;

  private View viewConfirm;

  public GameVideosSelectActivity_ViewBinding(final GameVideosSelectActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups fail here if the id is missing or the view has another type, naming the
    // quoted field in the message.
    target.mCollectionNumText = Utils.findRequiredViewAsType(source, R.id.tv_collection_num, "field 'mCollectionNumText'", TextView.class);
    target.mGamesRecyclerView = Utils.findRequiredViewAsType(source, R.id.games_recycler_iew, "field 'mGamesRecyclerView'", RecyclerView.class);
    target.mTipsViewText = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipsViewText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn' and method 'onViewClick'");
    target.mConfirmBtn = Utils.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'", TextView.class);
    // Kept so unbind can detach the listener after the target's fields are cleared.
    viewConfirm = view;
    // The debouncing listener filters rapid repeat clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mCollectionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.collections_recycler_view, "field 'mCollectionsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GameVideosSelectActivity target = this.target;
    // target is nulled on the first unbind, so this guard rejects a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectionNumText = null;
    target.mGamesRecyclerView = null;
    target.mTipsViewText = null;
    target.mConfirmBtn = null;
    target.mCollectionsRecyclerView = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
