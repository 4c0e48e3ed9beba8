/*
 * Binds the games launcher screen's views into the activity's fields and sends clicks on four of
 * them to the activity's single onViewClick handler. Every lookup in the constructor is required,
 * so the source view must already hold the whole layout or construction fails. The clicked views
 * are also kept in fields here, so unbind can detach their listeners after it clears the
 * activity's fields. unbind may run only once.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class GamesLauncherActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings have already
   * been released.
   */
  private GamesLauncherActivity target;

  private View editView;

  private View doneView;

  private View closeView;

  private View emptyView;

  public GamesLauncherActivity_ViewBinding(GamesLauncherActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.game_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The description string is used only in the error raised when the id is missing or the view
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.img_edit, "field 'mEditImg' and method 'onViewClick'");
    target.mEditImg = Utils.castView(view, R.id.img_edit, "field 'mEditImg'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'mDoneText' and method 'onViewClick'");
    target.mDoneText = Utils.castView(view, R.id.tv_done, "field 'mDoneText'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTipsText = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTipsText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", TextView.class);
    // img_close and empty_view get a click listener but no activity field, so only this class
    // keeps a reference to them.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClick'");
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    GamesLauncherActivity target = this.target;
    // A second unbind call stops here with an exception instead of calling into views whose fields
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEditImg = null;
    target.mDoneText = null;
    target.mTipsText = null;
    target.mTitleText = null;

    editView.setOnClickListener(null);
    editView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
