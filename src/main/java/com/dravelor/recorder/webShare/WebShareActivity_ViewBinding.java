/*
 * Connects WebShareActivity's annotated fields and click handler to its inflated layout. The
 * constructor looks up each required view, failing if one is missing or of the wrong type, and
 * routes back_layout clicks through a debouncing listener to backPressed. unbind reverses all of
 * this.
 */
package com.dravelor.recorder.webShare;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WebShareActivity_ViewBinding implements Unbinder {
  private WebShareActivity target;

  private View backLayoutView;

  public WebShareActivity_ViewBinding(final WebShareActivity target, View source) {
    this.target = target;

    View view;
    target.vWifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'vWifiName'", TextView.class);
    target.vNetAddress = Utils.findRequiredViewAsType(source, R.id.net_address, "field 'vNetAddress'", TextView.class);
    target.vAddressLayout = Utils.findRequiredViewAsType(source, R.id.address_layout, "field 'vAddressLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'backPressed'");
    backLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backPressed(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    WebShareActivity target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vWifiName = null;
    target.vNetAddress = null;
    target.vAddressLayout = null;

    // Removing the listener releases the anonymous class, which holds a reference to the activity.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
  }
}
