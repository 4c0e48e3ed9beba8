/*
 * Shows a subscribe popup whose title, tip text and button action depend on the entrance name
 * passed by launch and on a type value from FrequencyManager. initData reads the extras, registers
 * on EventBus and takes the 2002 and 2003 prices from VipProducts, then overrides them with cached
 * SkuDetails; skuListener replaces them again when details arrive. initViews and the region, buyer
 * and price callbacks all funnel into updateTip. Close, back, a parent tap and FinishEvent2 all
 * end in returnToMain, and onDestroy undoes the EventBus, listener and delayed-task setup.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;
import com.android.billingclient.api.ep;
import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.event.FinishEvent2;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.RateManager;
import com.superpro.billing.SkuWithType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeDialogAActivity extends BaseSubscribeActivity {

    /**
     * Static, so other classes can read it after this screen is gone. initData resets it to false
     * on each creation, and onCloseClick sets it only when the daily count could be incremented.
     */
    public static Boolean dismissedByClose = false;

    @BindView(R.id.btn_vip_confirm)
    RippleLinearLayout mBtnConfirm;
    @BindView(R.id.iv_vip_btn_anim)
    ImageView mIvBtnAnim;
    @BindView(R.id.tv_vip_tip)
    TextView mTvTip;

    private AnimationDrawable btnAnimation;
    /**
     * Compared against 2002 to choose both the tip text in updateTip and the product group
     * onSubscribeClick buys; any other value takes the 2003 path.
     */
    private int vipType;

    private String entranceName;
    private int entranceId;
    private String yearPrice;
    private String monthPrice;
    private boolean showPriceTip;
    private boolean isFirstOpen;
    private String firstInFlag;
    /**
     * Holds the newest delayed updateTip runnable, so onDestroy can cancel it.
     */
    private Runnable refreshTask;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers with a non-activity context start this screen. The
     * callback is kept in the inherited static dialog field, so a later launch replaces it.
     */
    public static void launch(Context context, int entranceId, String sourceName,
                              SubscribeNavigator.SubscribeCallback callback) {
        Intent intent = new Intent(context, SubscribeDialogAActivity.class);
        intent.putExtra("EXTRA_S_E_N", sourceName);
        intent.putExtra("EXTRA_S_E", entranceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog = callback;
    }

    @Override
    public void onRegionChanged() {
        updateTip();
    }

    /**
     * Instead of refreshing at once, the tip is redrawn 800 ms later through postDelayed, and
     * refreshTask keeps that runnable for cancellation in onDestroy.
     */
    @Override
    public void onBuyUserChanged(String originPurchaseType, int baseVipType) {
        super.onBuyUserChanged(originPurchaseType, baseVipType);
        if (refreshTask != null) {
            refreshTask = null;
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                updateTip();
            }
        };
        postDelayed(refreshTask, 800L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_dialog_b;
    }

    @Override
    protected void initData() {
        super.initData();

        final Intent intent = getIntent();
        entranceName = intent.getStringExtra("EXTRA_S_E_N");
        entranceId = intent.getIntExtra("EXTRA_S_E", 0);
        dismissedByClose = false;

        // Registered here and unregistered in onDestroy, so onFinishEvent receives FinishEvent2
        // only while this screen exists.
        EventBus.getDefault().register(this);
        vipType = FrequencyManager.getInstance().getFirstSubCount();
        showPriceTip = FrequencyManager.getInstance().isShowBottomText();
        // Prices start from VipProducts and are replaced below only by a non-empty formatted price
        // from the SKU cache. Passing skuListener lets details that load later reach its callback;
        // onDestroy removes the listener again.
        monthPrice = VipProducts.getMonthlyPrice();
        yearPrice = VipProducts.getYearlyPrice();
        String monthSku = VipProducts.getPrimaryProductId(2002);
        if (!TextUtils.isEmpty(monthSku)) {
            final SkuWithType monthSkuWithType = new SkuWithType(monthSku, "subs");
            final SkuDetails monthSkuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(monthSkuWithType, skuListener);
            if (monthSkuDetails != null) {
                String formattedPrice = monthSkuDetails.getPrice();
                if (!TextUtils.isEmpty(formattedPrice)) {
                    monthPrice = formattedPrice;
                }
            }
        }
        String yearSku = VipProducts.getPrimaryProductId(2003);
        if (!TextUtils.isEmpty(yearSku)) {
            final SkuWithType yearSkuWithType = new SkuWithType(yearSku, "subs");
            final SkuDetails yearSkuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(yearSkuWithType, skuListener);
            if (yearSkuDetails != null) {
                String formattedPrice = yearSkuDetails.getPrice();
                if (!TextUtils.isEmpty(formattedPrice)) {
                    yearPrice = formattedPrice;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        updateTip();
        mBtnConfirm.setMask(R.drawable.svip_btn_bg);
        // The image's drawable must be an AnimationDrawable. It is kept so onPause can stop it and
        // onResume restart it.
        btnAnimation = (AnimationDrawable) mIvBtnAnim.getDrawable();
        btnAnimation.start();
        TextView mTvTitle = findViewById(R.id.tv_vip_title);
        // Default title, kept when entranceName matches no case; for example "magic" selects the
        // effect title and "addtitle" the save-video title.
        int resId = R.string.vip_dialog_b_title;
        switch (entranceName) {
            case "recordmain":
            case "recordfloat":
            case "recordnotice":
                resId = R.string.vip_dialog_b_title_record;
                break;
            case "magic":
                resId = R.string.vip_dialog_b_title_effect;
                break;
            case "brush":
                resId = R.string.vip_dialog_b_title_brush;
                break;
            case "videocut":
                resId = R.string.vip_dialog_b_title_cut;
                break;
            case "addmusic":
            case "addtitle":
                resId = R.string.vip_dialog_b_title_save_video;
                break;
        }
        mTvTitle.setText(resId);
    }

    /**
     * The null check keeps the region, delayed and price callers from touching the tip when mTvTip
     * is not bound. With vipType 2002 it shows the month text with monthPrice; otherwise it shows
     * the year text with yearPrice and the year label. An empty price selects the no-price string,
     * and visibility follows showPriceTip alone, so the text is updated even while hidden.
     */
    private void updateTip() {
        if (mTvTip != null) {
            if (vipType == 2002) {
                if (TextUtils.isEmpty(monthPrice)) {
                    mTvTip.setText(R.string.subscribe_retain_month_no_price);
                } else {
                    mTvTip.setText(
                            String.format(getResources().getString(R.string.subscribe_retain_month), monthPrice)
                    );
                }
            } else {
                if (TextUtils.isEmpty(yearPrice)) {
                    mTvTip.setText(R.string.vip_dialog_tip_no_price);
                } else {
                    mTvTip.setText(String.format(getResources().getString(R.string.vip_dialog_tip), yearPrice, getString(R.string.vip_type_year)));
                }
            }
            if (showPriceTip) {
                mTvTip.setVisibility(View.VISIBLE);
            } else {
                mTvTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean requiresPortrait() {
        return false;
    }

    /**
     * Skips null purchases and null ids. Each id is tested against the 2002 ids and, only when
     * none matched, the 2003 ids. The first match reports sub_success with that id and ends the
     * loop, so at most one event is sent; a null or empty list returns false without reporting.
     */
    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean isMonth = false;
        boolean isYear = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase != null) {
                    final String productId = purchase.iE();
                    if (productId != null) {
                        String[] monthProductIds = VipProducts.getProductIds(2002);
                        String[] yearProductIds = VipProducts.getProductIds(2003);
                        for (String pid : monthProductIds) {
                            if (TextUtils.equals(productId, pid)) {
                                isMonth = true;
                                break;
                            }
                        }
                        if (!isMonth) {
                            for (String pid : yearProductIds) {
                                if (TextUtils.equals(productId, pid)) {
                                    isYear = true;
                                    break;
                                }
                            }
                        }

                        if (isMonth || isYear) {
                            StatisticsReporter.reportGrowing("sub_success",
                                    "isfirstoppenapp", firstInFlag, "page", "popup",
                                    "entrance", entranceName, "test", "null", "sku", productId);
                            break;
                        }
                    }
                }
            }
        }
        return isMonth || isYear;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first-in flag is read before clearFirstInSubDia runs, and firstInFlag keeps that
        // reading for the sub_click and sub_success events sent later from this screen.
        isFirstOpen = AppSettings.isFirstInSubDia();
        firstInFlag = isFirstOpen ? "firstin" : "nofirstin";
        StatisticsReporter.reportGrowing("sub_show",
                "isfirstoppenapp", firstInFlag, "page", "popup",
                "entrance", entranceName, "test", "null");
        AppSettings.clearFirstInSubDia();
        if (btnAnimation != null) {
            btnAnimation.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (btnAnimation != null) {
            btnAnimation.stop();
        }
    }

    @Override
    protected void onSubscribeSuccess() {
    }

    @Override
    public String getPage() {
        return "popup";
    }

    @Override
    public boolean isPaid() {
        return true;
    }

    /**
     * Back goes through the close path, so the daily counting and the follow-up screen apply to it
     * too, and the default back handling is not called.
     */
    @Override
    public void onBackPressed() {
        onCloseClick();
    }

    @OnClick(R.id.iv_vip_close)
    void onCloseClick() {
        // Only when FrequencyManager allows another count today does closing set dismissedByClose
        // and clear the inherited resumed flag. It may then open a follow-up subscribe screen when
        // the rate type is 1, and it sets the prompt flag for the two record entrances. In every
        // case the screen then closes.
        if (FrequencyManager.getInstance().tryIncrementDailyCount()) {
            resumed = false;
            dismissedByClose = true;
            if (RateManager.getRateStrategy().getRateType() == 1) {
                SubscribeNavigator.showSubscribeWithSource(this, FrequencyManager.getInstance().getPositionType(117), entranceId, entranceName, false, null);
            }
            if ("recordfloat".equals(entranceName)
                    || "recordmain".equals(entranceName)) {
                AppSettings.setPromptFlag(true);
            }
        }
        returnToMain();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent2 event) {
        returnToMain();
    }

    void returnToMain() {
        // overridePendingTransition must follow finish to replace its exit animation, here with
        // the no-animation resource on both sides.
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
    }

    @OnClick(R.id.btn_vip_confirm)
    void onSubscribeClick() {
        // vipType 2002 starts the last 2002 product through postRetainEvent; any other value
        // starts the last 2003 product. sub_click is reported in either case, even when no
        // purchase was started, using the productId field.
        if (vipType == 2002) {
            postRetainEvent();
        } else {
            subscribeYearly();
        }
        StatisticsReporter.reportGrowing("sub_click",
                "isfirstoppenapp", firstInFlag, "page", "popup",
                "entrance", entranceName, "test", "null", "sku", productId);
    }

    /**
     * Binding this empty handler makes rl_content clickable while doing nothing, so a tap there
     * neither subscribes nor closes.
     */
    @OnClick(R.id.rl_content)
    void onContentClick() {

    }

    @OnClick(R.id.rl_parent)
    void onParentClick() {
        onCloseClick();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending tip refresh so it cannot run after the screen is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SkuDetailsCacheManager.getInstance().removeListener(skuListener);
        if (refreshTask != null) {
            cancelDelayed(refreshTask);
            refreshTask = null;
        }
    }

    // 获取月订阅信息 发送订阅
    void postRetainEvent() {
        // Uses the last id of the 2002 list; for ids {a, b} it starts b with the "clickmonth"
        // label. A null or empty list, or an empty last id, starts nothing.
        String[] vipIds = VipProducts.getProductIds(2002);
        if (vipIds != null) {
            if (vipIds.length != 0) {
                String id = vipIds[vipIds.length - 1];
                if (TextUtils.isEmpty(id)) {
                    return;
                } else {
                    startSubscribe(id, "clickmonth");
                }
            }
        }
    }

    // 订阅按钮
    void subscribeYearly() {
        // Same rule as postRetainEvent, applied to the 2003 list and labelled "clickyear".
        String[] vipIds = VipProducts.getProductIds(2003);
        if (vipIds != null) {
            if (vipIds.length != 0) {
                String id = vipIds[vipIds.length - 1];
                if (TextUtils.isEmpty(id)) {
                    return;
                } else {
                    startSubscribe(id, "clickyear");
                }
            }
        }
    }

    private ep skuListener = new ep() {
        @Override
        public void gI(int responseCode, List<SkuDetails> skuDetailsList) {
            // An absent or empty list returns early and leaves the tip as it is.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }
            final String monthId = VipProducts.getPrimaryProductId(2002);
            final String yearId = VipProducts.getPrimaryProductId(2003);

            for (SkuDetails skuDetails : skuDetailsList) {
                if (TextUtils.equals(skuDetails.getSku(), monthId)) {
                    monthPrice = skuDetails.getPrice();
                } else if (TextUtils.equals(skuDetails.getSku(), yearId)) {
                    // The year price is rebuilt from micros, while the month price keeps the
                    // store's formatted text. For example, 12345678 micros gives 12.345678f and
                    // Float.toString gives "12.345678". Dividing by 1 at scale 2 with HALF_UP
                    // yields "12.35", so yearPrice becomes, for example, "USD 12.35".
                    Float aFloat = new Float(skuDetails.getPriceAmountMicros() / 1000000.f);
                    BigDecimal bigDecimal = new BigDecimal(Float.toString(aFloat));
                    bigDecimal = bigDecimal.divide(new BigDecimal("1"), 2, RoundingMode.HALF_UP);
                    yearPrice = skuDetails.getPriceCurrencyCode() + " " + bigDecimal.toString();
                }
            }
            // Redraws the tip once after the whole list, whichever prices changed.
            updateTip();
        }
    };
}
