/*
 * Looks up the required countdown TextView in the root view and stores it in the activity's
 * tvCountdown field; unbind clears that field and throws if it is called a second time.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class StartRecordTransparentActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private StartRecordTransparentActivity target;

  public StartRecordTransparentActivity_ViewBinding(StartRecordTransparentActivity target,
      View source) {
    this.target = target;

    target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
  }

  @Override
  public void unbind() {
    StartRecordTransparentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountdown = null;
  }
}
