/*
 * Connects GameUserRateActivity's annotated fields to the views under a given root and routes
 * clicks on the two footer buttons to onViewClicked. The constructor fills the fields and attaches
 * the click listeners; unbind clears the fields and detaches those listeners, and may run only
 * once per binding.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class GameUserRateActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the activity's fields; set to null on unbind and then used as the
     * already-cleared marker.
     */
    private GameUserRateActivity target;

    /**
     * Kept only so unbind can detach the submit button's click listener.
     */
    private View submitView;

    /**
     * Kept only so unbind can detach the later button's click listener.
     */
    private View laterView;

    /**
     * Each lookup fails with an exception if the id is absent under source or the view has the
     * wrong type; the quoted description names the field and method in that error.
     */
    public GameUserRateActivity_ViewBinding(final GameUserRateActivity target, View source) {
        this.target = target;

        View view;
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar_game_user, "field 'mRatingBar'", RatingBar.class);
        target.mFlRating = Utils.findRequiredViewAsType(source, R.id.fl_rate_root, "field 'mFlRating'", FrameLayout.class);
        target.mLlSubmit = Utils.findRequiredViewAsType(source, R.id.ll_submit_game_user, "field 'mLlSubmit'", LinearLayout.class);
        target.mTvRatingFirstTitle = Utils.findRequiredViewAsType(source, R.id.tv_rating_game_user_first_title, "field 'mTvRatingFirstTitle'", TextView.class);
        target.mTvRatingSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_rating_game_user_sub_title, "field 'mTvRatingSubTitle'", TextView.class);
        target.mTvFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.tv_feedback_game_user_title, "field 'mTvFeedbackTitle'", TextView.class);
        target.mTvFeedbackNumber = Utils.findRequiredViewAsType(source, R.id.tv_feedback_game_user_number, "field 'mTvFeedbackNumber'", TextView.class);
        // This view serves both a field and the click handler, so it is found once and then cast
        // for the field.
        view = Utils.findRequiredView(source, R.id.tv_feedback_game_user_later, "field 'mTvFeedbackLater' and method 'onViewClicked'");
        target.mTvFeedbackLater = Utils.castView(view, R.id.tv_feedback_game_user_later, "field 'mTvFeedbackLater'", TextView.class);
        laterView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap results in
        // one call to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback_game_user_submit, "field 'mTvFeedbackSubmit' and method 'onViewClicked'");
        target.mTvFeedbackSubmit = Utils.castView(view, R.id.tv_feedback_game_user_submit, "field 'mTvFeedbackSubmit'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mEtFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback_game_user, "field 'mEtFeedback'", EditText.class);
        target.mIvRateBannerTop = Utils.findRequiredViewAsType(source, R.id.iv_rate_game_user_banner_top, "field 'mIvRateBannerTop'", ImageView.class);
        target.mIvRateBannerBg = Utils.findRequiredViewAsType(source, R.id.iv_rate_game_user_bg, "field 'mIvRateBannerBg'", ImageView.class);
        target.mIvSubmitBanner = Utils.findRequiredViewAsType(source, R.id.iv_submit_game_user_banner, "field 'mIvSubmitBanner'", ImageView.class);
    }

    @Override
    public void unbind() {
        GameUserRateActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so any later call hits the check above.
        this.target = null;

        target.mRatingBar = null;
        target.mFlRating = null;
        target.mLlSubmit = null;
        target.mTvRatingFirstTitle = null;
        target.mTvRatingSubTitle = null;
        target.mTvFeedbackTitle = null;
        target.mTvFeedbackNumber = null;
        target.mTvFeedbackLater = null;
        target.mTvFeedbackSubmit = null;
        target.mEtFeedback = null;
        target.mIvRateBannerTop = null;
        target.mIvRateBannerBg = null;
        target.mIvSubmitBanner = null;

        // Removing the listeners means the buttons no longer hold a reference back to the
        // activity.
        laterView.setOnClickListener(null);
        laterView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
