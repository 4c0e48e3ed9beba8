/*
 * Connects SubscribeBActivity to its inflated views. The constructor looks up each view by id
 * under source and stores it in the matching activity field. Four of these views get debounced
 * click listeners that call the activity's handlers, and those four are also kept in this object's
 * own fields so unbind can detach their listeners. unbind runs once after the constructor: it
 * nulls every view field on the activity and every kept view here, and a second call throws.
 */
package com.dravelor.recorder.subscribe.ui;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.youth.banner.Banner;

public class SubscribeBActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; null here means the bindings were already
   * released.
   */
  private SubscribeBActivity target;

  private View viewFirstBg;

  private View viewSecondBg;

  private View viewClose;

  private View viewContinue;

  public SubscribeBActivity_ViewBinding(final SubscribeBActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is missing from source or the
    // view has another type, so a layout change fails at bind time instead of leaving a null
    // field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.mCheckFirst = Utils.findRequiredViewAsType(source, R.id.iv_vip_first_check, "field 'mCheckFirst'", ImageView.class);
    target.mTvFirst = Utils.findRequiredViewAsType(source, R.id.tv_vip_first, "field 'mTvFirst'", AppCompatTextView.class);
    target.tvVipFirstTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_first_tip, "field 'tvVipFirstTip'", TextView.class);
    // The description names both the field and the handler, so one lookup serves both; castView
    // then checks the type on its own, because the listener needs only a plain View.
    view = Utils.findRequiredView(source, R.id.cl_vip_first, "field 'mBgFirst' and method 'onFirstBtnClick'");
    target.mBgFirst = Utils.castView(view, R.id.cl_vip_first, "field 'mBgFirst'", ConstraintLayout.class);
    viewFirstBg = view;
    // The debouncing listener drops taps that arrive before it re-enables itself on the next
    // main-thread pass, so a quick double tap on this option calls onFirstBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirstBtnClick();
      }
    });
    target.mCheckSecond = Utils.findRequiredViewAsType(source, R.id.iv_vip_second_check, "field 'mCheckSecond'", ImageView.class);
    target.mTvSecond = Utils.findRequiredViewAsType(source, R.id.tv_vip_second, "field 'mTvSecond'", AppCompatTextView.class);
    target.mTvSecondTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_second_tip, "field 'mTvSecondTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_vip_second, "field 'mBgSecond' and method 'onSecondBtnClick'");
    target.mBgSecond = Utils.castView(view, R.id.cl_vip_second, "field 'mBgSecond'", ConstraintLayout.class);
    viewSecondBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondBtnClick();
      }
    });
    target.tvVipContinue = Utils.findRequiredViewAsType(source, R.id.tv_vip_continue, "field 'tvVipContinue'", TextView.class);
    target.tvPeopleChoice = Utils.findRequiredViewAsType(source, R.id.tv_people_choice, "field 'tvPeopleChoice'", TextView.class);
    target.mTvBottomTips = Utils.findRequiredViewAsType(source, R.id.tv_vip_bottom_tip, "field 'mTvBottomTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_vip_close, "field 'mCloseView' and method 'onBackClick'");
    target.mCloseView = Utils.castView(view, R.id.iv_vip_close, "field 'mCloseView'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.tvPrivacyPolice = Utils.findRequiredViewAsType(source, R.id.tv_privacy_police, "field 'tvPrivacyPolice'", TextView.class);
    target.tvResore = Utils.findRequiredViewAsType(source, R.id.tv_resore, "field 'tvResore'", TextView.class);
    target.llFreeVipTrial = Utils.findRequiredViewAsType(source, R.id.ll_free_vip_trial, "field 'llFreeVipTrial'", LinearLayout.class);
    target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tv_vip_title, "field 'tvVipTitle'", TextView.class);
    target.tvContent1 = Utils.findRequiredViewAsType(source, R.id.tv_content1, "field 'tvContent1'", TextView.class);
    target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tv_content2, "field 'tvContent2'", TextView.class);
    target.tvContent3 = Utils.findRequiredViewAsType(source, R.id.tv_content3, "field 'tvContent3'", TextView.class);
    target.tvContent4 = Utils.findRequiredViewAsType(source, R.id.tv_content4, "field 'tvContent4'", TextView.class);
    // The click handler goes on the continue text, as @OnClick names it; this reference lets
    // unbind clear the listener.
    view = Utils.findRequiredView(source, R.id.tv_vip_continue, "method 'onContinueBtnClick'");
    viewContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field, so the check and all the nulling below
    // act on the same activity.
    SubscribeBActivity target = this.target;
    // A second unbind finds target already null and throws here, instead of failing later on the
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.mCheckFirst = null;
    target.mTvFirst = null;
    target.tvVipFirstTip = null;
    target.mBgFirst = null;
    target.mCheckSecond = null;
    target.mTvSecond = null;
    target.mTvSecondTip = null;
    target.mBgSecond = null;
    target.tvVipContinue = null;
    target.tvPeopleChoice = null;
    target.mTvBottomTips = null;
    target.mCloseView = null;
    target.tvPrivacyPolice = null;
    target.tvResore = null;
    target.llFreeVipTrial = null;
    target.tvVipTitle = null;
    target.tvContent1 = null;
    target.tvContent2 = null;
    target.tvContent3 = null;
    target.tvContent4 = null;

    // Listeners are removed through the kept views, not the activity's fields. tvVipContinue, for
    // one, was nulled above, but its view still holds the continue listener.
    viewFirstBg.setOnClickListener(null);
    viewFirstBg = null;
    viewSecondBg.setOnClickListener(null);
    viewSecondBg = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewContinue.setOnClickListener(null);
    viewContinue = null;
  }
}
