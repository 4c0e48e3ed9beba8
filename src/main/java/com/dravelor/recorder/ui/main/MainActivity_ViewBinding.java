/*
 * Binds MainActivity's ten view fields and wires five clickable views. The title and the video
 * count both go to FolderSelect, the cancel icon goes to the no-argument onViewClicked, and share
 * and delete go to onViewClicked(View), which receives the clicked view. Each clickable view is
 * held in its own field so unbind can remove its listener. unbind clears every field and throws
 * IllegalStateException if called twice.
 */
package com.dravelor.recorder.ui.main;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.gallery.GalleryViewPager;
import com.dravelor.recorder.widget.RecordFloatView;
import com.dravelor.recorder.widget.bottomlayout.BottomSwitchTabLayout;
import com.dravelor.recorder.widget.bottomlayout.XTabView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Clickable views, one per listener, held only so unbind can detach their listeners.
   */
  private View viewTitle;

  private View viewVideosNum;

  private View viewSelectCancel;

  private View viewShare;

  private View viewDelete;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at construction if its id is missing from the layout or the view
    // has another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", GalleryViewPager.class);
    // The title and the count share FolderSelect, so a tap on either does the same thing.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'mTitleText' and method 'FolderSelect'");
    target.mTitleText = Utils.castView(view, R.id.tv_title, "field 'mTitleText'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.FolderSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_videos_num, "field 'mNumText' and method 'FolderSelect'");
    target.mNumText = Utils.castView(view, R.id.tv_videos_num, "field 'mNumText'", TextView.class);
    viewVideosNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.FolderSelect(v);
      }
    });
    target.mTvTabEditTips = Utils.findRequiredViewAsType(source, R.id.tv_tab_edit_tips, "field 'mTvTabEditTips'", TextView.class);
    target.mRecordFloatView = Utils.findRequiredViewAsType(source, R.id.recordFloatView, "field 'mRecordFloatView'", RecordFloatView.class);
    target.xfView = Utils.findRequiredViewAsType(source, R.id.xf_view, "field 'xfView'", XTabView.class);
    target.xTab = Utils.findRequiredViewAsType(source, R.id.x_tab, "field 'xTab'", BottomSwitchTabLayout.class);
    // The cancel icon calls the overload without a view argument, unlike share and delete.
    view = Utils.findRequiredView(source, R.id.iv_select_cancel, "field 'ivSelectCancel' and method 'onViewClicked'");
    target.ivSelectCancel = Utils.castView(view, R.id.iv_select_cancel, "field 'ivSelectCancel'", AppCompatImageView.class);
    viewSelectCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", AppCompatImageView.class);
    viewShare = view;
    // Share and delete reach the same method with their own view, so the handler can branch on the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", AppCompatImageView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first unbind, so a repeated call fails here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTitleText = null;
    target.mNumText = null;
    target.mTvTabEditTips = null;
    target.mRecordFloatView = null;
    target.xfView = null;
    target.xTab = null;
    target.ivSelectCancel = null;
    target.ivShare = null;
    target.ivDelete = null;

    // Listeners are removed through the held views, since the target's fields are already null by
    // this point.
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewVideosNum.setOnClickListener(null);
    viewVideosNum = null;
    viewSelectCancel.setOnClickListener(null);
    viewSelectCancel = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
