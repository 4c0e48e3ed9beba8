/*
 * Binds the guidance dialog's views to its fields and routes clicks on the empty area and the skip
 * label to the dialog's onViewClick. The constructor looks up every id in the source view and
 * fails at once if one is missing or has the wrong type. unbind reverses the work: it clears the
 * fields and detaches both click listeners. It may run only once per binding.
 */
package com.dravelor.recorder.video.music;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

public class AddBGMusicGuidanceDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also makes a second unbind call throw.
   */
  private AddBGMusicGuidanceDialog target;

  /**
   * Kept only so unbind can remove the click listener it installed here.
   */
  private View emptyView;

  private View skipView;

  public AddBGMusicGuidanceDialog_ViewBinding(final AddBGMusicGuidanceDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, and the quoted text names the field in that error.
    target.mSnippetSeekBarContainer = Utils.findRequiredViewAsType(source, R.id.snippetbar_container, "field 'mSnippetSeekBarContainer'", SnippetSeekBarContainer.class);
    target.mLayoutStep1 = Utils.findRequiredViewAsType(source, R.id.lly_step1, "field 'mLayoutStep1'", LinearLayout.class);
    target.mLayoutStep2 = Utils.findRequiredViewAsType(source, R.id.lly_step2, "field 'mLayoutStep2'", LinearLayout.class);
    target.mLayoutStep3 = Utils.findRequiredViewAsType(source, R.id.lly_step3, "field 'mLayoutStep3'", LinearLayout.class);
    target.mLayoutStep4 = Utils.findRequiredViewAsType(source, R.id.lly_step4, "field 'mLayoutStep4'", LinearLayout.class);
    target.mTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'mTips1'", TextView.class);
    target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'mTips2'", TextView.class);
    target.mTips3 = Utils.findRequiredViewAsType(source, R.id.tv_tips3, "field 'mTips3'", TextView.class);
    target.mTips4 = Utils.findRequiredViewAsType(source, R.id.tv_tips4, "field 'mTips4'", TextView.class);
    target.mPreview1 = Utils.findRequiredViewAsType(source, R.id.tv_preview_1, "field 'mPreview1'", TextView.class);
    target.mAddMusic1 = Utils.findRequiredViewAsType(source, R.id.tv_add_music_1, "field 'mAddMusic1'", TextView.class);
    target.mPreview2 = Utils.findRequiredViewAsType(source, R.id.tv_preview_2, "field 'mPreview2'", TextView.class);
    target.mAddMusic2 = Utils.findRequiredViewAsType(source, R.id.tv_add_music_2, "field 'mAddMusic2'", TextView.class);
    target.mMusicExample = Utils.findRequiredViewAsType(source, R.id.tv_music_example, "field 'mMusicExample'", TextView.class);
    // Both clickable views share one handler, so onViewClick has to tell them apart by the view it
    // receives; the debouncing listener drops a click that follows another too quickly.
    view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClick'");
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "method 'onViewClick'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AddBGMusicGuidanceDialog target = this.target;
    // Guards against double unbinding, since the fields below would otherwise be cleared on an
    // already-released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSnippetSeekBarContainer = null;
    target.mLayoutStep1 = null;
    target.mLayoutStep2 = null;
    target.mLayoutStep3 = null;
    target.mLayoutStep4 = null;
    target.mTips1 = null;
    target.mTips2 = null;
    target.mTips3 = null;
    target.mTips4 = null;
    target.mPreview1 = null;
    target.mAddMusic1 = null;
    target.mPreview2 = null;
    target.mAddMusic2 = null;
    target.mMusicExample = null;

    // Removing the listeners drops the anonymous callbacks, which hold the dialog through target.
    emptyView.setOnClickListener(null);
    emptyView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
