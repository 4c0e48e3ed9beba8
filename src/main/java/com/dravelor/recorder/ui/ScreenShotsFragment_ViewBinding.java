/*
 * Connects ScreenShotsFragment's annotated fields to views in its inflated layout and routes the
 * close, delete and share clicks to onViewClicked. The constructor runs inside ButterKnife.bind in
 * onCreateView; unbind runs from onDestroyView and undoes every assignment and listener.
 */
package com.dravelor.recorder.ui;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class ScreenShotsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, which is how a second unbind is detected.
   */
  private ScreenShotsFragment target;

  /**
   * Kept only so unbind can remove the click listeners it attached.
   */
  private View checkAllCloseView;
  private View checkAllDeleteView;
  private View checkAllShareView;

  public ScreenShotsFragment_ViewBinding(final ScreenShotsFragment target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type throws, with the quoted field description in the
    // message.
    target.mPhotoList = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'mPhotoList'", RecyclerView.class);
    target.mSelectionCount = Utils.findRequiredViewAsType(source, R.id.selection_count, "field 'mSelectionCount'", FontTextView.class);
    view = Utils.findRequiredView(source, R.id.check_all_close, "field 'mCheckAllClose' and method 'onViewClicked'");
    target.mCheckAllClose = Utils.castView(view, R.id.check_all_close, "field 'mCheckAllClose'", ImageView.class);
    checkAllCloseView = view;
    // DebouncingOnClickListener drops further clicks until the current one is posted through, so
    // rapid taps on any of these buttons trigger one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_all_delete, "field 'mCheckAllDelete' and method 'onViewClicked'");
    target.mCheckAllDelete = Utils.castView(view, R.id.check_all_delete, "field 'mCheckAllDelete'", ImageView.class);
    checkAllDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_all_share, "field 'mCheckAllShare' and method 'onViewClicked'");
    target.mCheckAllShare = Utils.castView(view, R.id.check_all_share, "field 'mCheckAllShare'", ImageView.class);
    checkAllShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mPhotoBottomMenuView = Utils.findRequiredViewAsType(source, R.id.photo_bottom_menu_view, "field 'mPhotoBottomMenuView'", RelativeLayout.class);
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.lly_no_videos, "field 'mEmptyLayout'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.tvNoVideos = Utils.findRequiredViewAsType(source, R.id.tv_no_videos, "field 'tvNoVideos'", FontTextView.class);
    target.noStoragePermissionGalleryViewstubId = Utils.findRequiredViewAsType(source, R.id.no_storage_permission_gallery_viewstub_id, "field 'noStoragePermissionGalleryViewstubId'", ViewStub.class);
  }

  @Override
  public void unbind() {
    ScreenShotsFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoList = null;
    target.mSelectionCount = null;
    target.mCheckAllClose = null;
    target.mCheckAllDelete = null;
    target.mCheckAllShare = null;
    target.mPhotoBottomMenuView = null;
    target.mEmptyLayout = null;
    target.scrollView = null;
    target.tvNoVideos = null;
    target.noStoragePermissionGalleryViewstubId = null;

    // Removing listeners keeps the views from holding the fragment through the anonymous listener
    // classes.
    checkAllCloseView.setOnClickListener(null);
    checkAllCloseView = null;
    checkAllDeleteView.setOnClickListener(null);
    checkAllDeleteView = null;
    checkAllShareView.setOnClickListener(null);
    checkAllShareView = null;
  }
}
