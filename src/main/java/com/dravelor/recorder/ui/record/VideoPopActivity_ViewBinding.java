/*
 * Connects VideoPopActivity's views from a root view. Each required id is found, cast to its
 * declared type and stored in the activity's fields. Six buttons and the start layout get
 * debounced listeners that all forward to onViewClicked, which has to tell them apart by view id.
 * The clickable views are kept here as well, so unbind can detach the listeners after clearing the
 * activity's fields; a second unbind throws.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FourShareView;

public class VideoPopActivity_ViewBinding implements Unbinder {
  private VideoPopActivity target;

  /**
   * One reference per view that has a listener; the start layout has no field on the activity, so
   * this is its only reference.
   */
  private View closeButtonView;
  private View previewBannerView;
  private View editButtonView;
  private View deleteButtonView;
  private View shareButtonView;
  private View startButtonView;
  private View startLayoutView;

  public VideoPopActivity_ViewBinding(VideoPopActivity target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view is not of the requested type, and the
    // field description is included in the message.
    target.mSuccessText = Utils.findRequiredViewAsType(source, R.id.tv_success, "field 'mSuccessText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onViewClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    closeButtonView = view;
    // Each listener captures the activity passed to this constructor and forwards the clicked view
    // itself, so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_banner, "field 'previewBanner' and method 'onViewClicked'");
    target.previewBanner = Utils.castView(view, R.id.preview_banner, "field 'previewBanner'", ImageView.class);
    previewBannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onViewClicked'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", ImageView.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onViewClicked'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", ImageView.class);
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain lookups with no listeners; these views are only stored on the activity.
    target.videoPreviewContainer = Utils.findRequiredViewAsType(source, R.id.video_preview_container, "field 'videoPreviewContainer'", RelativeLayout.class);
    target.videoPopRootView = Utils.findRequiredViewAsType(source, R.id.video_pop_root_view, "field 'videoPopRootView'", LinearLayout.class);
    // The cast fails if the layout declares a class for this id that is not a FourShareView.
    target.mFourShareView = Utils.findRequiredViewAsType(source, R.id.fourShareView, "field 'mFourShareView'", FourShareView.class);
    target.mTvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'mTvEditTips'", TextView.class);
    // The start layout is only wired to the click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.rl_video_pop_start, "method 'onViewClicked'");
    startLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoPopActivity target = this.target;
    // Bindings can be cleared only once, since this.target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSuccessText = null;
    target.btnClose = null;
    target.previewBanner = null;
    target.btnEdit = null;
    target.btnDelete = null;
    target.btnShare = null;
    target.btnStart = null;
    target.videoPreviewContainer = null;
    target.videoPopRootView = null;
    target.mFourShareView = null;
    target.mTvEditTips = null;

    // Removing each listener lets the views drop their captured reference to the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    previewBannerView.setOnClickListener(null);
    previewBannerView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    startButtonView.setOnClickListener(null);
    startButtonView = null;
    startLayoutView.setOnClickListener(null);
    startLayoutView = null;
  }
}
