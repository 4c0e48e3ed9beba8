/*
 * Connects ShareDialog's views from a root view. Each required id is looked up, cast to the
 * declared type and stored in the dialog's package-visible fields, and the three slots and the
 * "more" button get debounced listeners that forward to onShareClick. The clickable views are also
 * held here so that unbind can detach their listeners after clearing the dialog's fields; unbind
 * may run only once.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to mean the bindings are already
   * cleared.
   */
  private ShareDialog target;

  /**
   * Kept here because the "more" button has no field on the dialog, and so the listeners can still
   * be removed after the dialog's fields are nulled.
   */
  private View share1View;
  private View share2View;
  private View share3View;
  private View shareMoreView;

  public ShareDialog_ViewBinding(ShareDialog target, View source) {
    this.target = target;

    target.mShareAppIcon1 = Utils.findRequiredViewAsType(source, R.id.share_app1_icon, "field 'mShareAppIcon1'", ImageView.class);
    target.mShareAppIcon2 = Utils.findRequiredViewAsType(source, R.id.share_app2_icon, "field 'mShareAppIcon2'", ImageView.class);
    target.mShareAppIcon3 = Utils.findRequiredViewAsType(source, R.id.share_app3_icon, "field 'mShareAppIcon3'", ImageView.class);
    View view;
    // The description string appears in the exception thrown when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.share_app1, "field 'mShareApp1' and method 'onShareClick'");
    target.mShareApp1 = Utils.castView(view, R.id.share_app1, "field 'mShareApp1'", LinearLayout.class);
    share1View = view;
    // The debouncing listener collapses rapid repeat taps, so one tap leads to a single
    // onShareClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app2, "field 'mShareApp2' and method 'onShareClick'");
    target.mShareApp2 = Utils.castView(view, R.id.share_app2, "field 'mShareApp2'", LinearLayout.class);
    share2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app3, "field 'mShareApp3' and method 'onShareClick'");
    target.mShareApp3 = Utils.castView(view, R.id.share_app3, "field 'mShareApp3'", LinearLayout.class);
    share3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    // The "more" button is only wired to the click handler and is not stored on the dialog.
    view = Utils.findRequiredView(source, R.id.share_app_more, "method 'onShareClick'");
    shareMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareDialog target = this.target;
    // A second unbind throws here rather than failing on the already-nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareAppIcon1 = null;
    target.mShareAppIcon2 = null;
    target.mShareAppIcon3 = null;
    target.mShareApp1 = null;
    target.mShareApp2 = null;
    target.mShareApp3 = null;
    target.mTitleView = null;

    // Each listener captures the dialog, so removing them lets the views drop their reference to
    // it.
    share1View.setOnClickListener(null);
    share1View = null;
    share2View.setOnClickListener(null);
    share2View = null;
    share3View.setOnClickListener(null);
    share3View = null;
    shareMoreView.setOnClickListener(null);
    shareMoreView = null;
  }
}
