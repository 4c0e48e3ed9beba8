/*
 * Wires PhotoActivity's fields to their layout IDs and routes clicks on the close, delete, share
 * and edit buttons to onViewClicked. The constructor looks up each view in source, failing if a
 * view is missing or of the wrong type. It keeps the clickable views so unbind can detach their
 * listeners. unbind clears every field on the activity and on this object, and can run only once.
 */
package com.dravelor.recorder.ui.main.photo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.HackyViewPager;

public class PhotoActivity_ViewBinding implements Unbinder {
  private PhotoActivity target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View viewClose;

  private View viewDelete;

  private View viewShare;

  private View viewEdit;

  public PhotoActivity_ViewBinding(final PhotoActivity target, View source) {
    this.target = target;

    View view;
    target.mPhotoViewpager = Utils.findRequiredViewAsType(source, R.id.photo_viewpager, "field 'mPhotoViewpager'", HackyViewPager.class);
    view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onViewClicked'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
    viewClose = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap does not, for example, open two delete dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'onViewClicked'");
    target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", ImageView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'onViewClicked'");
    target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit, "field 'mEdit' and method 'onViewClicked'");
    target.mEdit = Utils.castView(view, R.id.edit, "field 'mEdit'", RippleImageView.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottomPanel = Utils.findRequiredViewAsType(source, R.id.buttom_panel, "field 'mBottomPanel'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PhotoActivity target = this.target;
    // A second unbind throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoViewpager = null;
    target.mClose = null;
    target.mDelete = null;
    target.mShare = null;
    target.mTopMenuView = null;
    target.mTitle = null;
    target.mEdit = null;
    target.mBottomPanel = null;

    // The listeners are removed so these views no longer call into the activity.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
  }
}
