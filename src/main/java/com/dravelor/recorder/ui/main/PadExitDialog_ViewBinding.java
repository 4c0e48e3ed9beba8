/*
 * Looks up the dialog's views by id under the given root, stores the tip in tvTip, routes button
 * clicks to onGotItClick, and undoes both in unbind.
 */
package com.dravelor.recorder.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

/**
 * Binds the tip text and the "got it" button of PadExitDialog.
 */
public class PadExitDialog_ViewBinding implements Unbinder {
  private PadExitDialog target;

  private View viewGotIt;

  public PadExitDialog_ViewBinding(final PadExitDialog target, View source) {
    this.target = target;

    View view;
    // A view missing under source makes these lookups throw, naming the field or method in the
    // message.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", FontTextView.class);
    // The button has no field; viewGotIt keeps it only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_got_it, "method 'onGotItClick'");
    viewGotIt = view;
    // The debouncing listener drops clicks that come in right after one it has just passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotItClick();
      }
    });
  }

  @Override
  public void unbind() {
    PadExitDialog target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above catches any later call.
    this.target = null;

    target.tvTip = null;

    viewGotIt.setOnClickListener(null);
    viewGotIt = null;
  }
}
