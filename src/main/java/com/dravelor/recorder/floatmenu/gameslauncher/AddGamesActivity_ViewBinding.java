/*
 * Connects AddGamesActivity's annotated view fields and its click handler to views inside the
 * given source view. The constructor looks up the recycler view, the top title and the close
 * button, and routes close button clicks through a debouncing listener to onViewClick. unbind()
 * clears those references and may run only once; a second call throws IllegalStateException.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class AddGamesActivity_ViewBinding implements Unbinder {
  private AddGamesActivity target;

  private View closeButton;

  public AddGamesActivity_ViewBinding(final AddGamesActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type; the quoted text names the member
    // in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_game_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'mTopTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClick'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AddGamesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTopTitle = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
