/*
 * Binds SubscribeRetainCActivity's view fields to a layout and detaches them again. The
 * constructor looks up each required id in source, casts it to the field's type and stores it in
 * the target; the confirm and close views also get debounced listeners that call onSubscribeClick
 * and onCloseClick. It keeps the target and those two views so unbind can null every field and
 * remove both listeners, and unbind may run only once.
 */
package com.dravelor.recorder.subscribe.ui;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.R;

public class SubscribeRetainCActivity_ViewBinding implements Unbinder {
	/**
	 * Holds the target until unbind; null means the bindings were already cleared.
	 */
	private SubscribeRetainCActivity activity;

	/**
	 * Kept only so unbind can remove the click listeners set in the constructor.
	 */
	private View mBtnConfirmView;
	private View ivVipCloseView;

	public SubscribeRetainCActivity_ViewBinding(SubscribeRetainCActivity target, View source) {
		this.activity = target;

		View view;
		// findRequiredView throws when the id is absent, and the description string names the
		// field and method in that error; the one view serves both the field and the listener.
		view = Utils.findRequiredView(source, R.id.btn_vip_confirm, "field 'mBtnConfirm' and method 'onSubscribeClick'");
		target.mBtnConfirm = Utils.castView(view, R.id.btn_vip_confirm, "field 'mBtnConfirm'", RippleLinearLayout.class);
		mBtnConfirmView = view;
		// DebouncingOnClickListener ignores repeat clicks in quick succession, so a double tap
		// calls onSubscribeClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSubscribeClick();
			}
		});
		// findRequiredViewAsType combines the lookup with a checked cast; a view of another class
		// fails with an error naming the field.
		target.mBottomTips = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mBottomTips'", TextView.class);
		target.tvVipText1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_text_1, "field 'tvVipText1'", LinearLayout.class);
		target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
		target.llCountdown = Utils.findRequiredViewAsType(source, R.id.ll_countdown, "field 'llCountdown'", LinearLayout.class);
		target.tvContent1 = Utils.findRequiredViewAsType(source, R.id.tv_content1, "field 'tvContent1'", TextView.class);
		target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tv_content2, "field 'tvContent2'", TextView.class);
		target.tvContent3 = Utils.findRequiredViewAsType(source, R.id.tv_content3, "field 'tvContent3'", TextView.class);
		// Close view follows the same pattern as the confirm button, forwarding clicks to
		// onCloseClick.
		view = Utils.findRequiredView(source, R.id.iv_vip_close, "field 'ivVipClose' and method 'onCloseClick'");
		target.ivVipClose = Utils.castView(view, R.id.iv_vip_close, "field 'ivVipClose'", ImageView.class);
		ivVipCloseView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCloseClick();
			}
		});
		target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tv_vip_title, "field 'tvVipTitle'", TextView.class);
		target.tvVipText3 = Utils.findRequiredViewAsType(source, R.id.tv_vip_text_3, "field 'tvVipText3'", LinearLayout.class);
		target.guideline = Utils.findRequiredViewAsType(source, R.id.guideline, "field 'guideline'", Guideline.class);
		target.guideline3 = Utils.findRequiredViewAsType(source, R.id.guideline3, "field 'guideline3'", Guideline.class);
		target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
		target.imageView6 = Utils.findRequiredViewAsType(source, R.id.imageView6, "field 'imageView6'", ImageView.class);
		target.tvTrim = Utils.findRequiredViewAsType(source, R.id.tv_trim, "field 'tvTrim'", AppCompatTextView.class);
		target.imageView5 = Utils.findRequiredViewAsType(source, R.id.imageView5, "field 'imageView5'", ImageView.class);
		target.imageView7 = Utils.findRequiredViewAsType(source, R.id.imageView7, "field 'imageView7'", ImageView.class);
		target.tvHd = Utils.findRequiredViewAsType(source, R.id.tv_hd, "field 'tvHd'", AppCompatTextView.class);
		target.imageView3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'imageView3'", ImageView.class);
		target.imageView8 = Utils.findRequiredViewAsType(source, R.id.imageView8, "field 'imageView8'", ImageView.class);
		target.tvAd = Utils.findRequiredViewAsType(source, R.id.tv_ad, "field 'tvAd'", AppCompatTextView.class);
		target.imageView4 = Utils.findRequiredViewAsType(source, R.id.imageView4, "field 'imageView4'", ImageView.class);
		target.imageView9 = Utils.findRequiredViewAsType(source, R.id.imageView9, "field 'imageView9'", ImageView.class);
		target.tvEffect = Utils.findRequiredViewAsType(source, R.id.tv_effect, "field 'tvEffect'", AppCompatTextView.class);
		target.clBanner = Utils.findRequiredViewAsType(source, R.id.cl_banner, "field 'clBanner'", ConstraintLayout.class);
		target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", AppCompatTextView.class);
		target.ivVipBtnAnim = Utils.findRequiredViewAsType(source, R.id.iv_vip_btn_anim, "field 'ivVipBtnAnim'", ImageView.class);
	}

	@Override 
	public void unbind() {
		SubscribeRetainCActivity target = this.activity;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.activity = null;

		target.mBtnConfirm = null;
		target.mBottomTips = null;
		target.tvVipText1 = null;
		target.tvCountdown = null;
		target.llCountdown = null;
		target.tvContent1 = null;
		target.tvContent2 = null;
		target.tvContent3 = null;
		target.ivVipClose = null;
		target.tvVipTitle = null;
		target.tvVipText3 = null;
		target.guideline = null;
		target.guideline3 = null;
		target.imageView2 = null;
		target.imageView6 = null;
		target.tvTrim = null;
		target.imageView5 = null;
		target.imageView7 = null;
		target.tvHd = null;
		target.imageView3 = null;
		target.imageView8 = null;
		target.tvAd = null;
		target.imageView4 = null;
		target.imageView9 = null;
		target.tvEffect = null;
		target.clBanner = null;
		target.tvConfirm = null;
		target.ivVipBtnAnim = null;

		// Listeners are removed through the stored views, since the target's fields are already
		// null here.
		mBtnConfirmView.setOnClickListener(null);
		mBtnConfirmView = null;
		ivVipCloseView.setOnClickListener(null);
		ivVipCloseView = null;
	}
}
