/*
 * Connects VideoEditSuccessActivity's view fields and click handlers to its layout. The
 * constructor looks up each view by id in source and writes it into the target's field. For each
 * clickable view it installs a DebouncingOnClickListener that forwards to the target's handler.
 * unbind later nulls those fields and detaches the listeners. Clickable views are also kept in
 * this object's own fields, so unbind can reach the ones the target holds no field for. Build one
 * per layout and unbind it at most once.
 */
package com.dravelor.recorder.video;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class VideoEditSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private VideoEditSuccessActivity target;

  private View viewShareApp1;

  private View viewShareApp2;

  private View viewShareApp3;

  private View viewContinue;

  /**
   * The video card, back and share-more views are kept here only for their listeners, because the
   * target has no fields for them.
   */
  private View viewVideoCard;

  private View viewBack;

  private View viewShareMore;

  public VideoEditSuccessActivity_ViewBinding(final VideoEditSuccessActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, since the plain View is needed both for the cast into the
    // target field and for attaching the listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view is of another type, so a layout change fails here at construction rather than
    // later.
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleName'", TextView.class);
    target.mVideoThumbView = Utils.findRequiredViewAsType(source, R.id.video_thumb_view, "field 'mVideoThumbView'", ImageView.class);
    target.mVideoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVideoDuration'", TextView.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mNameEdit'", EditText.class);
    target.mLengthText = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'mLengthText'", TextView.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.lly_share, "field 'mShareLayout'", LinearLayout.class);
    target.mShareAppIcon1 = Utils.findRequiredViewAsType(source, R.id.share_app1_icon, "field 'mShareAppIcon1'", ImageView.class);
    target.mShareAppIcon2 = Utils.findRequiredViewAsType(source, R.id.share_app2_icon, "field 'mShareAppIcon2'", ImageView.class);
    target.mShareAppIcon3 = Utils.findRequiredViewAsType(source, R.id.share_app3_icon, "field 'mShareAppIcon3'", ImageView.class);
    // The three share-app rows and share-more all call onShareClick with the clicked view, which
    // is how the target tells which one was tapped.
    view = Utils.findRequiredView(source, R.id.share_app1, "field 'mShareApp1' and method 'onShareClick'");
    target.mShareApp1 = Utils.castView(view, R.id.share_app1, "field 'mShareApp1'", LinearLayout.class);
    viewShareApp1 = view;
    // The debouncing listener drops clicks that arrive in quick succession, before the main thread
    // has run its re-enable step, which guards the handlers against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app2, "field 'mShareApp2' and method 'onShareClick'");
    target.mShareApp2 = Utils.castView(view, R.id.share_app2, "field 'mShareApp2'", LinearLayout.class);
    viewShareApp2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app3, "field 'mShareApp3' and method 'onShareClick'");
    target.mShareApp3 = Utils.castView(view, R.id.share_app3, "field 'mShareApp3'", LinearLayout.class);
    viewShareApp3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    target.mTvShareTitle = Utils.findRequiredViewAsType(source, R.id.tv_share_title, "field 'mTvShareTitle'", TextView.class);
    // onContinueClick takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mBtnContinue' and method 'onContinueClick'");
    target.mBtnContinue = Utils.castView(view, R.id.btn_continue, "field 'mBtnContinue'", Button.class);
    viewContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    // The video card is looked up only to attach a listener, and nothing is stored in the target
    // for it.
    view = Utils.findRequiredView(source, R.id.video_card, "method 'onPlayVideoClick'");
    viewVideoCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app_more, "method 'onShareClick'");
    viewShareMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditSuccessActivity target = this.target;
    // A second unbind throws here instead of reaching views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    // Nulling the target's fields drops its references to the layout's views.
    target.mTitleName = null;
    target.mVideoThumbView = null;
    target.mVideoDuration = null;
    target.mNameEdit = null;
    target.mLengthText = null;
    target.mShareLayout = null;
    target.mShareAppIcon1 = null;
    target.mShareAppIcon2 = null;
    target.mShareAppIcon3 = null;
    target.mShareApp1 = null;
    target.mShareApp2 = null;
    target.mShareApp3 = null;
    target.mTvShareTitle = null;
    target.mBtnContinue = null;

    // Removing the listeners drops the anonymous classes, and with them the target that each one
    // captured at construction.
    viewShareApp1.setOnClickListener(null);
    viewShareApp1 = null;
    viewShareApp2.setOnClickListener(null);
    viewShareApp2 = null;
    viewShareApp3.setOnClickListener(null);
    viewShareApp3 = null;
    viewContinue.setOnClickListener(null);
    viewContinue = null;
    viewVideoCard.setOnClickListener(null);
    viewVideoCard = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShareMore.setOnClickListener(null);
    viewShareMore = null;
  }
}
