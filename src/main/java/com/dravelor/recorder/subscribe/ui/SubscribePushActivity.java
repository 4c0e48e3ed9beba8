/*
 * Shows a push-entry subscribe popup that offers only the 2003 product. initData reads the year
 * price from the SKU cache only when the bottom tip is enabled. initViews uses that price for the
 * tip, styles the views and reports sub_show. Purchase results come back through hasValidPurchase,
 * which reports sub_success and tells whether a 2003 id was bought; close and back simply finish
 * the screen without animation.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;
import com.ox.component.ui.widget.ripple.RippleTextView;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.superpro.billing.SkuWithType;
import com.ox.component.ui.widget.image.RoundImageView;

import java.util.List;

public class SubscribePushActivity extends BaseSubscribeActivity {

    @BindView(R.id.btn_vip_confirm)
    RippleTextView mBtnConfirm;
    @BindView(R.id.tv_vip_tip)
    TextView mTvTip;
    @BindView(R.id.rv_top_bg)
    RoundImageView mTvTop;


    private String yearPrice;
    private boolean showPriceTip;
    private boolean isFirstLaunch;
    private String firstInFlag;

    /**
     * Same launch pattern as the dialog popup but without an entrance id: the source name goes in
     * the EXTRA_S_E_N extra and the callback into the inherited static dialog field.
     */
    public static void launch(Context context, String sourceName,
                              SubscribeNavigator.SubscribeCallback callback) {
        Intent intent = new Intent(context, SubscribePushActivity.class);
        intent.putExtra("EXTRA_S_E_N", sourceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_push;
    }

    @Override
    protected void initData() {
        super.initData();
        showPriceTip = FrequencyManager.getInstance().isShowBottomText();
        if (showPriceTip) {
            String yearSku = VipProducts.getPrimaryProductId(2003);
            if (!TextUtils.isEmpty(yearSku)) {
                final SkuWithType yearSkuWithType = new SkuWithType(yearSku, "subs");
                // getCachedSkuDetails takes no listener, so the price is read once here and this
                // class never refreshes it. When nothing is cached, yearPrice stays null and
                // initViews shows the no-price text.
                final SkuDetails yearSkuDetails = SkuDetailsCacheManager.getInstance().getCachedSkuDetails(yearSkuWithType);
                if (yearSkuDetails != null) {
                    yearPrice = yearSkuDetails.getPrice();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        if (showPriceTip) {
            mTvTip.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(yearPrice)) {
                mTvTip.setText(R.string.vip_dialog_tip_no_price);
            } else {
                mTvTip.setText(String.format(getResources().getString(R.string.vip_dialog_tip), yearPrice, getString(R.string.vip_type_year)));
            }
        } else {
            mTvTip.setVisibility(View.GONE);
        }

        mBtnConfirm.setMask(R.drawable.svip_btn_bg);
        // The 8 dp corner radius is converted to pixels by DensityUtil before it is passed to
        // setRadius.
        int radius = DensityUtil.dpToPx(8.0F);
        mTvTop.setRadius(radius);
        TextView tvVipTitle = findViewById(R.id.tv_vip_title);
        TextView tvVipFree = findViewById(R.id.tv_vip_free);
        TextView tvVipContent2 = findViewById(R.id.tv_vip_content_2);
        TypefaceHelper.applyBold(tvVipTitle,tvVipFree,mBtnConfirm);
        TypefaceHelper.applyDefault(tvVipContent2,mTvTip);

        // The first-in flag is read and cleared here in initViews, so sub_show is reported once
        // per creation, and firstInFlag carries that reading into the later click and success
        // events.
        isFirstLaunch = AppSettings.isFirstInSubPush();
        firstInFlag = isFirstLaunch? "firstin" : "nofirstin";
        StatisticsReporter.reportGrowing("sub_show",
                "isfirstoppenapp",firstInFlag,"page","popup",
                "entrance",sourceName,"test","null");
        AppSettings.clearFirstInSubPush();
    }

    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        // Unlike the dialog popup, sub_success is reported for every purchase with a non-null id,
        // matched or not, and the loop continues after a match. The result is true when any id
        // appears in the 2003 list, and false for a null or empty list.
        boolean isYear = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase != null) {
                    final String productId = purchase.iE();
                    if (productId != null) {
                        String[] yearProductIds = VipProducts.getProductIds(2003);
                        for (String pid : yearProductIds) {
                            if (TextUtils.equals(productId, pid)) {
                                isYear = true;
                                break;
                            }
                        }
                        StatisticsReporter.reportGrowing("sub_success",
                                "isfirstoppenapp",firstInFlag,"page","popup",
                                "entrance",sourceName,"test","null",
                                "sku",productId);
                    }
                }
            }
        }
        return isYear;
    }

    @Override
    protected void onSubscribeSuccess() {

    }

    @Override
    public void onBackPressed() {
        onCloseClick();
    }

    @OnClick(R.id.iv_vip_close)
    void onCloseClick() {
        // Close and back only finish the screen; there is no daily count and no follow-up screen.
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
    }

    @OnClick(R.id.btn_vip_confirm)
    void onSubscribeClick() {
        String[] vipIds = VipProducts.getProductIds(2003);
        // One condition guards a null list, an empty list and an empty last id. For ids {a, b} it
        // starts b, and sub_click is reported only when a purchase was started.
        if (vipIds != null && vipIds.length != 0 && !TextUtils.isEmpty(vipIds[vipIds.length - 1])) {
            startSubscribe(vipIds[vipIds.length - 1],"clickyear");
            StatisticsReporter.reportGrowing("sub_click",
                    "isfirstoppenapp", firstInFlag, "page", "popup",
                    "entrance",sourceName,"test","null",
                    "sku",productId);
        }
    }

    @Override
    public String getPage() {
        return "popuppush";
    }
}
