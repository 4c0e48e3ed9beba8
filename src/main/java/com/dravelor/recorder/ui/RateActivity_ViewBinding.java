/*
 * Fills RateActivity's view fields from a root view and sends clicks on the later and submit
 * buttons to onViewClicked through debouncing listeners. unbind reverses this: it nulls every
 * field on the activity and detaches both click listeners. The constructor must run before unbind,
 * and a second unbind throws because target is already cleared.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class RateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs, which makes it the marker for whether the bindings are still live.
   */
  private RateActivity target;

  /**
   * Both button views are kept only so unbind can remove their click listeners.
   */
  private View feedbackLaterView;
  private View feedbackSubmitView;


  public RateActivity_ViewBinding(RateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the given description if the id is missing from the
    // layout or the view has a different type.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'",
        ViewGroup.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'",
        ViewGroup.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'mRatingBar'",
        RatingBar.class);
    target.mLlRating = Utils.findRequiredViewAsType(source, R.id.ll_rating, "field 'mLlRating'",
        LinearLayout.class);
    target.mLlSubmit = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'mLlSubmit'",
        LinearLayout.class);
    target.mTvRatingFirstTitle = Utils.findRequiredViewAsType(source, R.id.tv_rating_first_title,
        "field 'mTvRatingFirstTitle'", TextView.class);
    target.mTvRatingSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_rating_sub_title,
        "field 'mTvRatingSubTitle'", TextView.class);
    target.mTvRatingSubTitleUnlockMagic = Utils.findRequiredViewAsType(source, R.id.tv_rateing_sub_title_unlock_magic,
        "field 'mTvRatingSubTitleUnlockMagic'", TextView.class);
    target.mTvFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.tv_feedback_title,
        "field 'mTvFeedbackTitle'", TextView.class);
    target.mTvFeedbackNumber = Utils.findRequiredViewAsType(source, R.id.tv_feedback_number,
        "field 'mTvFeedbackNumber'", TextView.class);
    View view;
    // Looked up as a plain View first, so the same instance can be cast into the field and also
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.tv_feedback_later, "field 'mTvFeedbackLater' and method 'onViewClicked'");
    target.mTvFeedbackLater = Utils.castView(view, R.id.tv_feedback_later, "field 'mTvFeedbackLater'", TextView.class);
    feedbackLaterView = view;
    // The debouncing listener drops rapid repeat clicks before calling onViewClicked, so one tap
    // cannot submit or finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The submit button is bound the same way as the later button, with the same target method.
    // onViewClicked tells the two apart by view id.
    view = Utils.findRequiredView(source, R.id.tv_feedback_submit, "field 'mTvFeedbackSubmit' and method 'onViewClicked'");
    target.mTvFeedbackSubmit = Utils.castView(view, R.id.tv_feedback_submit, "field 'mTvFeedbackSubmit'", TextView.class);
    feedbackSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEtFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'mEtFeedback'",
        EditText.class);
  }

  @Override
  public void unbind() {
    RateActivity target = this.target;
    // Clearing target first makes any further unbind call fail here instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRoot = null;
    target.mContainer = null;
    target.mRatingBar = null;
    target.mLlRating = null;
    target.mLlSubmit = null;
    target.mTvRatingFirstTitle = null;
    target.mTvRatingSubTitle = null;
    target.mTvRatingSubTitleUnlockMagic = null;
    target.mTvFeedbackTitle = null;
    target.mTvFeedbackNumber = null;
    target.mTvFeedbackLater = null;
    target.mTvFeedbackSubmit = null;
    target.mEtFeedback = null;
    // Listeners are detached before the references are dropped, so the buttons no longer hold the
    // anonymous listeners and their reference to the activity.
    feedbackLaterView.setOnClickListener(null);
    feedbackLaterView = null;
    feedbackSubmitView.setOnClickListener(null);
    feedbackSubmitView = null;
  }
}
