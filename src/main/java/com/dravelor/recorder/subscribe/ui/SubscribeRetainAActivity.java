/*
 * Shows a retain offer for a monthly or yearly subscription, chosen by FrequencyManager's
 * first-sub count, with a price tip, a bouncing highlight and a looping button animation. initData
 * fills monthPrice and yearPrice from defaults and cached SKU details and registers
 * skuDetailsListener, which may later overwrite them and redraw the tip through updateTipText.
 * initViews renders the tip, starts the animations and reports the showing. Confirm starts a
 * purchase of the last id in the chosen group, hasValidPurchase decides whether returned purchases
 * count, and close or back finishes the page and posts SubscribeClosedEvent. onDestroy cancels the
 * animations and unregisters the listener.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.ck;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ep;
import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipProducts;
import com.superpro.billing.SkuWithType;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SubscribeRetainAActivity extends BaseSubscribeActivity {
    @BindView(R.id.btn_vip_confirm)
    RippleLinearLayout mBtnConfirm;
    @BindView(R.id.tv_vip_tip)
    TextView mTvTip;
    @BindView(R.id.tv_vip_text_1)
    LinearLayout tvVipText1;

    private SpringAnimation firstTipAnimator;
    private SpringAnimation secondTipAnimator;

    /**
     * Read once from FrequencyManager; decides whether the price tip is shown at all.
     */
    private boolean priceTipVisible;
    private AnimationDrawable animationDrawable;
    /**
     * Compared with 2002 to pick the monthly texts and purchase; any other value selects the
     * yearly ones.
     */
    private int productType;
    /**
     * Formatted prices shown in the tip. monthPrice falls back to VipProducts' value, while
     * yearPrice stays null until a price arrives, so the tip uses its no-price text until then.
     */
    private String monthPrice;
    private String yearPrice;
    private boolean purchaseInProgress = false;
    private Runnable pendingRunnable;
    /**
     * Whether this is the first showing, captured before AppSettings clears it. firstInState is
     * the label sent with every report from this page.
     */
    private boolean firstIn;
    private String firstInState;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The source goes in
     * "EXTRA_S_E_N", and the callback is kept in the static dialog field rather than in the
     * intent.
     */
    public static void start(Context context, String source, SubscribeNavigator.SubscribeCallback listener) {
        Intent intent = new Intent(context, SubscribeRetainAActivity.class);
        intent.putExtra("EXTRA_S_E_N", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_retain_a;
    }


    @Override
    protected void initData() {
        super.initData();
        priceTipVisible = FrequencyManager.getInstance().isShowBottomText();
        productType = FrequencyManager.getInstance().getFirstSubCount();
        monthPrice = VipProducts.getMonthlyPrice();
        // Only the primary 2002 id is priced here. getSkuDetails may return null, and
        // skuDetailsListener is passed so that a later result can still update the price.
        String monthProductId = VipProducts.getPrimaryProductId(2002);

        if (!TextUtils.isEmpty(monthProductId)) {
            //月
            SkuWithType monthlySku = new SkuWithType(monthProductId, "subs");
            SkuDetails monthDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(monthlySku, skuDetailsListener);
            if (monthDetails != null) {
                // A cached price replaces the default only when non-empty, so a blank entry keeps
                // VipProducts' monthly price.
                String price = monthDetails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    monthPrice = price;
                }
            }
        }

        String yearProductId = VipProducts.getPrimaryProductId(2003);

        if (!TextUtils.isEmpty(yearProductId)) {
            //年
            SkuWithType yearlySku = new SkuWithType(yearProductId, "subs");
            // Same lookup for the primary 2003 id; yearPrice keeps its previous value when there
            // is no usable entry.
            SkuDetails yearDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(yearlySku, skuDetailsListener);
            if (yearDetails != null) {
                String price = yearDetails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    yearPrice = price;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        updateTipText();
        mBtnConfirm.setMask(R.drawable.svip_btn_bg);
        ImageView imageView = (ImageView) findViewById(R.id.iv_vip_btn_anim);
        // The cast expects the layout to give this image view an AnimationDrawable. It is started
        // here and restarted or stopped in onResume and onPause.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        TypefaceHelper.applyDefault(mTvTip);
        initAnimations();
        // The flag is read before clearFirstInRetainA, so only the first showing reports "firstin"
        // and every later one reports "nofirstin".
        firstIn = AppSettings.isFirstInRetainA();
        firstInState = firstIn ? "firstin" : "nofirstin";
        StatisticsReporter.reportGrowing("sub_show", "isfirstoppenapp", firstInState,
                "page", "popupretain",
                "entrance", sourceName, "test", "planA");
        AppSettings.clearFirstInRetainA();
    }

    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean hasMonth = false;
        boolean hasYear = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase == null) {
                    continue;
                }
                String sku = purchase.iE();
                if (sku != null) {
                    String[] monthProductIds = VipProducts.getProductIds(2002);
                    String[] yearProductIds = VipProducts.getProductIds(2003);
                    for (String monthProductId : monthProductIds) {
                        if (TextUtils.equals(sku, monthProductId)) {
                            hasMonth = true;
                            break;
                        }
                    }
                    // The year ids are checked only when no month id matched, so one value is
                    // never counted as both.
                    if (!hasMonth) {
                        for (String yearProductId : yearProductIds) {
                            if (TextUtils.equals(sku, yearProductId)) {
                                hasYear = true;
                                break;
                            }
                        }
                    }
                    if (hasMonth || hasYear) {
                        StatisticsReporter.reportGrowing("sub_success", "isfirstoppenapp", firstInState,
                                "page", "popupretain",
                                "entrance", sourceName, "test", "planA",
                                "sku", sku);
                        break;
                    }
                }
            }
        }
        return hasMonth || hasYear;
    }

    @Override
    public void onRegionChanged() {
        updateTipText();
    }

    @Override
    protected void onSubscribeSuccess() {
        // Success posts the same SubscribeClosedEvent that closing does.
        EventBus.getDefault().post(new SubscribeClosedEvent());
    }

    @Override
    public void onBackPressed() {
        onCloseClick();
    }

    @OnClick(R.id.iv_vip_close)
    void onCloseClick() {
        if (SubscribeDialogAActivity.dismissedByClose) {
            resumed = false;
            if (RateManager.getRateStrategy().getRateType() == 1) {
                SubscribeNavigator.showSubscribeWithSource(this, FrequencyManager.getInstance().getPositionType(117),
                        110,
                        sourceName, false, null);
            }
            finish();
            overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
            EventBus.getDefault().post(new SubscribeClosedEvent());
        } else {
            finish();
            overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
            EventBus.getDefault().post(new SubscribeClosedEvent());
        }
    }

    @OnClick(R.id.btn_vip_confirm)
    void onSubscribeClick() {
        if (productType == 2002) {
            returnToMain();
        } else {
            postRetainEvent();
        }
        StatisticsReporter.reportGrowing("sub_click", "isfirstoppenapp", firstInState,
                "page", "popupretain",
                "entrance", sourceName, "test", "planA",
                "sku", productId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        // Each resume builds fresh spring animations on tvVipText1 and replaces the previous ones,
        // so the bounce replays whenever the page returns to the front.
        initAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static flag means a later retain page takes the plain close path unless
        // the flag is set again.
        SubscribeDialogAActivity.dismissedByClose = false;
        if (firstTipAnimator != null) {
            firstTipAnimator.cancel();
        }
        if (secondTipAnimator != null) {
            secondTipAnimator.cancel();
        }
        // Unregistering stops skuDetailsListener from updating prices and the tip on this
        // destroyed page.
        SkuDetailsCacheManager.getInstance().removeListener(skuDetailsListener);
        if (pendingRunnable != null) {
            removeRunnable(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public String getPage() {
        return "popupnewuserA";
    }

    private void updateTipText() {
        // The null check lets this run from onRegionChanged or skuDetailsListener without assuming
        // the tip view is bound.
        if (mTvTip != null) {
            if (productType == 2002) {
                if (TextUtils.isEmpty(monthPrice)) {
                    mTvTip.setText(R.string.subscribe_retain_month_no_price);
                } else {
                    // The monthly template takes only the price; the yearly template below also
                    // takes the year-type label.
                    mTvTip.setText(String.format(getResources().getString(R.string.subscribe_retain_month), monthPrice));
                }
            } else {
                if (TextUtils.isEmpty(yearPrice)) {
                    mTvTip.setText(R.string.vip_dialog_tip_no_price);
                } else {
                    mTvTip.setText(String.format(getResources().getString(R.string.vip_dialog_tip), yearPrice, getString(R.string.vip_type_year)));
                }
            }
            if (priceTipVisible) {
                mTvTip.setVisibility(View.VISIBLE);
            } else {
                mTvTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Buys the last 2002 id, tagged "clickmonth"; for example, ids ["m1", "m2"] buy "m2". A null
     * or empty list, or a blank last id, makes it do nothing.
     */
    void returnToMain() {
        String[] productIds = VipProducts.getProductIds(2002);
        if (productIds == null || productIds.length == 0 || TextUtils.isEmpty(productIds[productIds.length - 1])) {
            return;
        }
        startSubscribe(productIds[productIds.length - 1], "clickmonth");
    }

    /**
     * Yearly counterpart: buys the last 2003 id tagged "clickyear", with the same empty checks.
     */
    void postRetainEvent() {
        String[] productIds = VipProducts.getProductIds(2003);
        if (productIds == null || productIds.length == 0 || TextUtils.isEmpty(productIds[productIds.length - 1])) {
            return;
        }
        startSubscribe(productIds[productIds.length - 1], "clickyear");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class binds the views, or finishes the page without a layout for a VIP user.
        if (isFinishing()) {
            return;
        }

    }

    private ep skuDetailsListener = new ep() {

        @Override
        public void gI(int responseCode, List<SkuDetails> skuDetailsList) {
            // A null or empty list leaves prices and the tip unchanged.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }
            String month = VipProducts.getPrimaryProductId(2002);
            String year = VipProducts.getPrimaryProductId(2003);
            for (SkuDetails skuDetails : skuDetailsList) {
                String priceOriginal;
                long priceAmountML;
                String priceCurrencySymbol;
                String sku = skuDetails.getSku();
                // The month price is taken as the store's formatted string, while the year price
                // is rebuilt from micros and the currency code.
                if (TextUtils.equals(sku, month)) {
                    priceOriginal = skuDetails.getPrice();
                    monthPrice = priceOriginal;
                } else if (TextUtils.equals(sku, year)) {
                    priceAmountML = skuDetails.getPriceAmountMicros();
                    priceCurrencySymbol = skuDetails.getPriceCurrencyCode();
                    // micro-units to a price rounded to two decimals
                    BigDecimal b1 = new BigDecimal(Float.toString((float) priceAmountML / 1000000));
                    BigDecimal b2 = new BigDecimal(1);
                    BigDecimal roundedPrice = b1.divide(b2, 2, RoundingMode.HALF_UP);
                    // For example, 9990000 micros with code "USD" gives 9.99f and the string
                    // "9.99". Scale 2 keeps 9.99, and yearPrice becomes "USD 9.99". Dividing by 1
                    // only applies the scale and the HALF_UP rounding.
                    yearPrice = priceCurrencySymbol + " " + roundedPrice.toString();
                }
            }
            // The tip is redrawn once after the loop, even if no entry matched either primary id.
            updateTipText();
        }
    };


    private void initAnimations() {
        // Two springs scale tvVipText1 in X and Y from 0.95 back to 1. Stiffness 250 with damping
        // ratio 0.1 makes them overshoot and oscillate several times before settling.
        firstTipAnimator = new SpringAnimation(tvVipText1, SpringAnimation.SCALE_X, 1f);
        secondTipAnimator = new SpringAnimation(tvVipText1, SpringAnimation.SCALE_Y, 1f);

        firstTipAnimator.getSpring().setStiffness(250f);
        firstTipAnimator.getSpring().setDampingRatio(0.1f);
        firstTipAnimator.setStartValue(0.95f);

        secondTipAnimator.getSpring().setStiffness(250f);
        secondTipAnimator.getSpring().setDampingRatio(0.1f);
        secondTipAnimator.setStartValue(0.95f);

        firstTipAnimator.start();
        secondTipAnimator.start();
    }

}
