/*
 * Connects a WatermarkSettingActivity to its layout: the constructor resolves every required view
 * by id into the activity's fields and attaches debouncing click listeners to the content text,
 * the switch, the empty view and the close button, all of which call onViewClick, which tells them
 * apart by id. The clicked views are kept in this object so unbind can detach them. unbind nulls
 * the activity's fields, removes the listeners and throws if called a second time.
 */
package com.dravelor.recorder.video.watermark;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WatermarkSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private WatermarkSettingActivity target;

  /**
   * Held only so unbind can remove the listener; the other three view fields serve the same
   * purpose.
   */
  private View switchImageView;

  private View contentTextView;

  private View closeImageView;

  private View emptyView;

  public WatermarkSettingActivity_ViewBinding(final WatermarkSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Every lookup here is required; the description string appears in Butterknife's error when
    // the id is missing or the view has a different type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mStyleTv = Utils.findRequiredViewAsType(source, R.id.tv_style, "field 'mStyleTv'", TextView.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mSizeTv'", TextView.class);
    target.mTextTv = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTextTv'", TextView.class);
    // The content text is both a field and a click target, so it is found once as a View, cast for
    // the field, and that same object gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_content, "field 'mContentTv' and method 'onViewClick'");
    target.mContentTv = Utils.castView(view, R.id.tv_content, "field 'mContentTv'", TextView.class);
    contentTextView = view;
    // Debouncing lets a quick double tap reach onViewClick only once, for example opening the text
    // popup a single time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mPreviewTv = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'mPreviewTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_switch, "field 'mSwitchImg' and method 'onViewClick'");
    target.mSwitchImg = Utils.castView(view, R.id.img_switch, "field 'mSwitchImg'", ImageView.class);
    switchImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_style, "field 'mRecyclerView'", RecyclerView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mExampleTv = Utils.findRequiredViewAsType(source, R.id.tv_example, "field 'mExampleTv'", TextView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.lly_content, "field 'mContentLayout'", LinearLayout.class);
    // mEmptyView is declared as a plain View, so no cast is needed before storing it.
    view = Utils.findRequiredView(source, R.id.view_empty, "field 'mEmptyView' and method 'onViewClick'");
    target.mEmptyView = view;
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The close button has no activity field; only its listener is bound, and the view is tracked
    // for unbind.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClick'");
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WatermarkSettingActivity target = this.target;
    // After the first call target is null, so a second call fails loudly instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mStyleTv = null;
    target.mSizeTv = null;
    target.mTextTv = null;
    target.mContentTv = null;
    target.mPreviewTv = null;
    target.mSwitchImg = null;
    target.mRecyclerView = null;
    target.mSeekBar = null;
    target.mExampleTv = null;
    target.mContentLayout = null;
    target.mEmptyView = null;

    // Removing the listeners drops the anonymous classes, which hold the activity, from the views.
    contentTextView.setOnClickListener(null);
    contentTextView = null;
    switchImageView.setOnClickListener(null);
    switchImageView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
    closeImageView.setOnClickListener(null);
    closeImageView = null;
  }
}
