/*
 * Looks up the gallery screen's views in a given root view, stores them in GalleryActivity's
 * fields and routes clicks on eight of them to the matching handler methods of the activity. Each
 * clickable view is also kept in a field here so that unbind can remove its listener before all of
 * the activity's bound fields are set to null. Construction needs the layout to be in place
 * already, and unbind may run only once.
 */
package com.dravelor.recorder.ui.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.VideoEditSavingView;

public class GalleryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private GalleryActivity target;

  /**
   * Kept only so unbind can detach its click listener; the same holds for the other seven view
   * fields below.
   */
  private View myAlbumView;

  private View otherAlbumView;

  private View deleteView;

  private View shareView;

  private View cancelView;

  private View backView;

  private View mergeLayoutView;

  private View mergeButtonView;

  public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if the id is missing from source; the
    // quoted text names the field and handler in that error message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mTopPanel = Utils.findRequiredView(source, R.id.toolbar, "field 'mTopPanel'");
    // One lookup serves both the field and its click handler; castView then checks the type and
    // throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.my_album, "field 'mAlbumTv' and method 'onMyAlbumClick'");
    target.mAlbumTv = Utils.castView(view, R.id.my_album, "field 'mAlbumTv'", TextView.class);
    myAlbumView = view;
    // DebouncingOnClickListener drops clicks that arrive on any such listener before the main
    // thread has handled the current one, so a double tap calls onMyAlbumClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyAlbumClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.other_album, "field 'mOtherTv' and method 'onOtherAlbumClick'");
    target.mOtherTv = Utils.castView(view, R.id.other_album, "field 'mOtherTv'", TextView.class);
    otherAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOtherAlbumClick(v);
      }
    });
    // Views without a handler are bound to fields only and need no listener cleanup.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", GalleryViewPager.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", RelativeLayout.class);
    target.mLineLayout = Utils.findRequiredView(source, R.id.line_layout, "field 'mLineLayout'");
    target.mCheckedTopPanel = Utils.findRequiredView(source, R.id.checked_top_panel, "field 'mCheckedTopPanel'");
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.num, "field 'mNumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'mShareBt' and method 'onShareClick'");
    target.mShareBt = Utils.castView(view, R.id.share, "field 'mShareBt'", RippleImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteBt' and method 'onDeleteClick'");
    target.mDeleteBt = Utils.castView(view, R.id.delete, "field 'mDeleteBt'", RippleImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelBt' and method 'onCancelClick'");
    target.mCancelBt = Utils.castView(view, R.id.cancel, "field 'mCancelBt'", RippleImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBtnBack' and method 'onBackClick'");
    target.mBtnBack = Utils.castView(view, R.id.iv_back, "field 'mBtnBack'", RippleImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rly_merge, "field 'mMergeLayout' and method 'onMergeLayoutClick'");
    target.mMergeLayout = Utils.castView(view, R.id.rly_merge, "field 'mMergeLayout'", RelativeLayout.class);
    mergeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMergeLayoutClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_merge, "field 'mMergeBtn' and method 'onMergeClick'");
    target.mMergeBtn = Utils.castView(view, R.id.btn_merge, "field 'mMergeBtn'", Button.class);
    mergeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMergeClick(v);
      }
    });
    target.mMergeNumTextView = Utils.findRequiredViewAsType(source, R.id.tv_selected_num, "field 'mMergeNumTextView'", TextView.class);
    target.mSavingAnimView = Utils.findRequiredViewAsType(source, R.id.save_anim_view, "field 'mSavingAnimView'", VideoEditSavingView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // Clearing target first makes any later unbind throw here instead of nulling the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views so they are not held after unbinding.
    target.mTitle = null;
    target.mTopPanel = null;
    target.mAlbumTv = null;
    target.mOtherTv = null;
    target.mViewPager = null;
    target.mContent = null;
    target.mLineLayout = null;
    target.mCheckedTopPanel = null;
    target.mNumTv = null;
    target.mShareBt = null;
    target.mDeleteBt = null;
    target.mCancelBt = null;
    target.mBtnBack = null;
    target.mMergeLayout = null;
    target.mMergeBtn = null;
    target.mMergeNumTextView = null;
    target.mSavingAnimView = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    myAlbumView.setOnClickListener(null);
    myAlbumView = null;
    otherAlbumView.setOnClickListener(null);
    otherAlbumView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
    mergeLayoutView.setOnClickListener(null);
    mergeLayoutView = null;
    mergeButtonView.setOnClickListener(null);
    mergeButtonView = null;
  }
}
