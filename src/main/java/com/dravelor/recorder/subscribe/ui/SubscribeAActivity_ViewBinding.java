/*
 * Binds the views of a subscription screen to fields of a SubscribeAActivity and routes taps on
 * the close button, the two plan options and the continue text to the activity's handler methods.
 * The constructor looks up every view by id under the given root view, stores it on the activity
 * and, for the four clickable views, also keeps it here and attaches a debounced listener. unbind
 * reverses this once: it clears the activity's fields, then detaches the listeners through the
 * kept views.
 */
package com.dravelor.recorder.subscribe.ui;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.TextureVideoView;

public class SubscribeAActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards is how a second unbind call is detected.
   */
  private SubscribeAActivity target;

  /**
   * These four fields exist only so unbind can remove the click listeners they received in the
   * constructor.
   */
  private View viewIvVipClose;

  private View viewClVipFirst;

  private View viewClVipSecond;

  private View viewLlVipBtnContinue;

  /**
   * source is the root searched for each id; a missing id makes the ButterKnife lookup throw, and
   * the quoted string names the field or method that needed it.
   */
  public SubscribeAActivity_ViewBinding(final SubscribeAActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.vv_vip_top_banner, "field 'mVideoView'", TextureVideoView.class);
    view = Utils.findRequiredView(source, R.id.iv_vip_close, "field 'mCloseView' and method 'onBackClick'");
    target.mCloseView = view;
    viewIvVipClose = view;
    // The debouncing listener ignores a click that arrives before its re-enable step has run, so a
    // quick double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.mTvBottomTips = Utils.findRequiredViewAsType(source, R.id.tv_vip_bottom_tip, "field 'mTvBottomTips'", TextView.class);
    // The first plan option's container is both a field and a click target, so it goes through
    // findRequiredView and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.cl_vip_first, "field 'mBgFirst' and method 'onFirstBtnClick'");
    target.mBgFirst = view;
    viewClVipFirst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFirstBtnClick();
      }
    });
    target.mTvFirst = Utils.findRequiredViewAsType(source, R.id.tv_vip_first, "field 'mTvFirst'", TextView.class);
    target.mCheckFirst = Utils.findRequiredViewAsType(source, R.id.iv_vip_first_check, "field 'mCheckFirst'", ImageView.class);
    // Same wiring as the first option, calling onSecondBtnClick.
    view = Utils.findRequiredView(source, R.id.cl_vip_second, "field 'mBgSecond' and method 'onSecondBtnClick'");
    target.mBgSecond = view;
    viewClVipSecond = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSecondBtnClick();
      }
    });
    target.mTvSecond = Utils.findRequiredViewAsType(source, R.id.tv_vip_second, "field 'mTvSecond'", TextView.class);
    target.mTvSecondTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_second_tip, "field 'mTvSecondTip'", TextView.class);
    target.mCheckSecond = Utils.findRequiredViewAsType(source, R.id.iv_vip_second_check, "field 'mCheckSecond'", ImageView.class);
    target.ivVideoBg = Utils.findRequiredViewAsType(source, R.id.iv_video_bg, "field 'ivVideoBg'", ImageView.class);
    target.rlBanner = Utils.findRequiredViewAsType(source, R.id.rl_banner, "field 'rlBanner'", ConstraintLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AppCompatTextView.class);
    target.tvVipFirstTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_first_tip, "field 'tvVipFirstTip'", TextView.class);
    // tvVipContinue is looked up here as a field and again below for its click handler; both
    // lookups return the same view.
    target.tvVipContinue = Utils.findRequiredViewAsType(source, R.id.tv_vip_continue, "field 'tvVipContinue'", AppCompatTextView.class);
    target.tvPeopleChoice = Utils.findRequiredViewAsType(source, R.id.tv_people_choice, "field 'tvPeopleChoice'", TextView.class);
    target.rlBottomView = Utils.findRequiredViewAsType(source, R.id.rl_bottom_view, "field 'rlBottomView'", RelativeLayout.class);
    target.tvPrivacyPolice = Utils.findRequiredViewAsType(source, R.id.tv_privacy_police, "field 'tvPrivacyPolice'", TextView.class);
    target.tvResore = Utils.findRequiredViewAsType(source, R.id.tv_resore, "field 'tvResore'", TextView.class);
    // The click handler goes on the continue text, as @OnClick names it; viewLlVipBtnContinue
    // keeps the view so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.tv_vip_continue, "method 'onContinueBtnClick'");
    viewLlVipBtnContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    SubscribeAActivity target = this.target;
    // Calling unbind twice fails fast here rather than touching an activity whose bindings are
    // already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a later unbind call hits the check above.
    this.target = null;

    // Nulling each field drops the activity's references to the views, so a view is not used
    // through this activity after unbind.
    target.mVideoView = null;
    target.mCloseView = null;
    target.mTvBottomTips = null;
    target.mBgFirst = null;
    target.mTvFirst = null;
    target.mCheckFirst = null;
    target.mBgSecond = null;
    target.mTvSecond = null;
    target.mTvSecondTip = null;
    target.mCheckSecond = null;
    target.ivVideoBg = null;
    target.rlBanner = null;
    target.tvTitle = null;
    target.tvVipFirstTip = null;
    target.tvVipContinue = null;
    target.tvPeopleChoice = null;
    target.rlBottomView = null;
    target.tvPrivacyPolice = null;
    target.tvResore = null;

    // Listeners are detached through the views kept in this class, since the activity's fields
    // were just nulled.
    viewIvVipClose.setOnClickListener(null);
    viewIvVipClose = null;
    viewClVipFirst.setOnClickListener(null);
    viewClVipFirst = null;
    viewClVipSecond.setOnClickListener(null);
    viewClVipSecond = null;
    // The continue text had no field kept on the activity for its listener, so only this reference
    // can detach it.
    viewLlVipBtnContinue.setOnClickListener(null);
    viewLlVipBtnContinue = null;
  }
}
