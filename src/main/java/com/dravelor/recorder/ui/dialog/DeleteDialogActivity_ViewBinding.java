/*
 * Connects DeleteDialogActivity to its inflated layout. The constructor looks up the title view
 * and routes both buttons to onViewClicked, and unbind undoes this. unbind may run only once:
 * target is cleared first, so a second call throws IllegalStateException.
 */
package com.dravelor.recorder.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class DeleteDialogActivity_ViewBinding implements Unbinder {
  private DeleteDialogActivity target;

  /**
   * The button views are kept so unbind can remove their click listeners.
   */
  private View cancelView;

  private View confirmView;

  public DeleteDialogActivity_ViewBinding(final DeleteDialogActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the message names the field or method that
    // needed it.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    // Debouncing drops quick repeat clicks, so one confirm tap does not run the deletion twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeleteDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
