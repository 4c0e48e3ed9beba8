/*
 * Binds LocalMusicFragment's list, empty-state layout and empty-state label by id, and clears them
 * in unbind. Missing or mistyped views fail at bind time, and a second unbind throws
 * IllegalStateException.
 */
package com.dravelor.recorder.video.music;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.EmptyRecyclerView;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  private LocalMusicFragment target;

  public LocalMusicFragment_ViewBinding(LocalMusicFragment target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRv'", EmptyRecyclerView.class);
    target.mNoMusicView = Utils.findRequiredViewAsType(source, R.id.lly_no_music, "field 'mNoMusicView'", LinearLayout.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.tv_no_music, "field 'mEmptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    LocalMusicFragment target = this.target;
    // target is nulled on the first unbind, which makes any later call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mNoMusicView = null;
    target.mEmptyText = null;
  }
}
