/*
 * Wires WelcomeActivity's annotated fields and its click handler to views in the given layout
 * root, and undoes that wiring on unbind. Each view is looked up by id as a required view, cast to
 * the field's type and stored on the activity. The skip and next views are also kept here so their
 * listeners can be detached later.
 */
package com.dravelor.recorder.ui.welcome;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View viewSkip;

  private View viewNext;

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mPoint1 = Utils.findRequiredView(source, R.id.point_1, "field 'mPoint1'");
    target.mPoint2 = Utils.findRequiredView(source, R.id.point_2, "field 'mPoint2'");
    view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mSkipText' and method 'onViewClick'");
    target.mSkipText = Utils.castView(view, R.id.tv_skip, "field 'mSkipText'", TextView.class);
    viewSkip = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself, so a quick
    // double tap on Skip or Next calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'onViewClick'");
    target.mNextBtn = Utils.castView(view, R.id.btn_next, "field 'mNextBtn'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPoint1 = null;
    target.mPoint2 = null;
    target.mSkipText = null;
    target.mNextBtn = null;

    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
