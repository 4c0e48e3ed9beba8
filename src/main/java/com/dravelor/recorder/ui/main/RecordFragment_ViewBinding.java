/*
 * Binds RecordFragment's scroll view, list, storage-info text and empty-state views from a layout
 * root; no click handlers are attached. unbind nulls the five fields and throws
 * IllegalStateException on a second call, because target is cleared on the first.
 */
package com.dravelor.recorder.ui.main;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.EmptyRecyclerView;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes construction fail with
    // the quoted field name.
    target.nsScrollView = Utils.findRequiredViewAsType(source, R.id.ns_scroll_view, "field 'nsScrollView'", NestedScrollView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", EmptyRecyclerView.class);
    target.mSdCardInfoView = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_info, "field 'mSdCardInfoView'", TextView.class);
    target.mNoVideosView = Utils.findRequiredViewAsType(source, R.id.lly_no_videos, "field 'mNoVideosView'", LinearLayout.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.tv_no_videos, "field 'mEmptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nsScrollView = null;
    target.mRv = null;
    target.mSdCardInfoView = null;
    target.mNoVideosView = null;
    target.mEmptyText = null;
  }
}
