/*
 * Shows a subscription retention screen with one confirm button and a bottom tip line that quotes
 * a price. initData seeds the month and year prices from VipProducts and overrides them with any
 * cached SkuDetails; billingListener overwrites them again when details arrive and redraws the
 * tip. refreshTips picks the month or year wording from vipType and hands it to setTipText, which
 * bolds one phrase and turns two phrases into links. The confirm click starts a purchase from the
 * 2002 or 2003 product group, and hasValidPurchase reports which bought product matched. onDestroy
 * unregisters the listener and cancels any pending delayed refresh.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ep;
import com.android.billingclient.api.ck;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.superpro.billing.SkuWithType;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SubscribeRetainBActivity extends BaseSubscribeActivity {

    @BindView(R.id.btn_vip_confirm)
    TextView mBtnConfirm;
    @BindView(R.id.tv_vip_tip)
    TextView mBottomTips;

    private String monthSku;
    private String yearSku;
    private String monthPrice;
    private String yearPrice;
    /**
     * Read from AppSettings in initViews before the flag is cleared, so only the first showing
     * reports "firstin".
     */
    private boolean isFirstOpen;
    /**
     * Reused as the "isfirstoppenapp" value in the show, click and success reports.
     */
    private String firstOpenTag;
    /**
     * Pending delayed refresh, kept so onDestroy can cancel it.
     */
    private Runnable refreshTask;
    /**
     * Compared only against 2002; any other value, including 0, selects the year wording and the
     * 2003 purchase path.
     */
    private int vipType;


    private boolean showTips;

    /**
     * Launches the screen with FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it; the
     * source name travels as the "EXTRA_S_E_N" extra.
     */
    public static void start(Context context, String sourceName, SubscribeNavigator.SubscribeCallback subscribeCallback) {
        Intent intent = new Intent(context, SubscribeRetainBActivity.class);
        intent.putExtra("EXTRA_S_E_N", sourceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The callback goes into a static field, so each start call replaces the one kept by the
        // previous call.
        dialog = subscribeCallback;
    }

    @Override
    public void onBuyUserChanged(String sourceName, int userType) {
        super.onBuyUserChanged(sourceName, userType);
        if (refreshTask != null) {
            refreshTask = null;
        }
        // The tip is redrawn 800 ms after the user type changes, not at once; onDestroy removes
        // this runnable if it is still pending.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshTips();
            }
        };
        postDelayed(refreshTask, 800L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_retain_b;
    }

    @Override
    protected void initData() {
        super.initData();

        // Decides whether refreshTips shows or hides the tip view.
        showTips = FrequencyManager.getInstance().isShowBottomText();
        vipType = FrequencyManager.getInstance().getFirstSubCount();
        monthSku = VipProducts.getFreeTrialText(2002);
        yearSku = VipProducts.getFreeTrialText(2003);
        //init price
        monthPrice = VipProducts.getMonthlyPrice();
        yearPrice = VipProducts.getYearlyPrice();
        final String gzMtId = VipProducts.getPrimaryProductId(2002);
        if (!TextUtils.isEmpty(gzMtId)) {
            SkuWithType skuWithType = new SkuWithType(gzMtId, "subs");
            // The listener is passed along with the lookup, and onDestroy later removes it from
            // the cache manager.
            SkuDetails details = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, billingListener);
            if (details != null) {
                final String priceText = details.getPrice();
                // An empty price from the details keeps the fallback price.
                if (!TextUtils.isEmpty(priceText)) {
                    monthPrice = priceText;

                }
            }
        }
        final String gzYsId = VipProducts.getPrimaryProductId(2003);
        if (!TextUtils.isEmpty(gzYsId)) {
            SkuWithType skuWithType = new SkuWithType(gzYsId, "subs");
            SkuDetails details = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, billingListener);
            if (details != null) {
                final String priceText = details.getPrice();
                if (!TextUtils.isEmpty(priceText)) {
                    yearPrice = priceText;

                }
            }
        }
    }

    @Override
    public void onRegionChanged() {
        refreshTips();
    }

    /**
     * Receives SkuDetails lists, matches each entry against the primary 2002 and 2003 ids, and
     * redraws the tip only when the list is non-empty.
     */
    private ep billingListener = new ep() {
        @Override
        public void gI(int resultCode, List<SkuDetails> skuDetailsList) {
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                final String monthId = VipProducts.getPrimaryProductId(2002);
                final String yearId = VipProducts.getPrimaryProductId(2003);
                for (SkuDetails details : skuDetailsList) {
                    if (TextUtils.equals(details.getSku(), monthId)) {
                        // The month price uses the store's formatted price string, while the year
                        // price below is rebuilt from the currency code and micros.
                        monthPrice = details.getPrice();
                    } else if (TextUtils.equals(details.getSku(), yearId)) {
                        // Micros become a two-decimal amount. For example, 12990000 micros gives
                        // 12.99f, then "12.99" after HALF_UP rounding to scale 2, so yearPrice
                        // becomes "USD 12.99" for a USD code.
                        final float price = ((float) details.getPriceAmountMicros()) / 1000000f;
                        BigDecimal pe = new BigDecimal(Float.toString(price));
                        final BigDecimal divide = pe.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
                        yearPrice = details.getPriceCurrencyCode() + " " + divide.toString();
                    }
                }
                //refresh the tip text.
                refreshTips();
            }
        }
    };

    @Override
    protected void initViews() {
        // Draws the tip with the prices chosen in initData.
        refreshTips();
        TypefaceHelper.applyDefault(mBottomTips);

        //report of ActivityB
        isFirstOpen = AppSettings.isFirstInRetainB();
        firstOpenTag = isFirstOpen ? "firstin" : "nofirstin";

        StatisticsReporter.reportGrowing("sub_show",
                "isfirstoppenapp", firstOpenTag, "page", "popupretain",
                "entrance", sourceName,
                "test", "planB");
        // Runs after the flag is read, so later showings report "nofirstin".
        AppSettings.clearFirstInRetainB();
    }


    /**
     * The mBottomTips null check keeps callbacks that arrive while the view is not bound from
     * touching it. An empty price picks the no-price string; otherwise the price is substituted
     * into the template, and the year template also gets the year type label.
     */
    private void refreshTips() {
        if (mBottomTips != null) {
            if (vipType == 2002) {
                String textT;
                if (TextUtils.isEmpty(monthPrice)) {
                    textT = String.format(getResources().getString(R.string.subscribe_retain_month_no_price));
                } else {
                    textT = String.format(getResources().getString(R.string.subscribe_retain_month), monthPrice);
                }
                setTipText(textT);
            } else {
                String textT;
                if (TextUtils.isEmpty(yearPrice)) {
                    textT = String.format(getResources().getString(R.string.vip_dialog_tip_no_price));
                } else {
                    textT = String.format(getResources().getString(R.string.vip_dialog_tip), yearPrice, getString(R.string.vip_type_year));
                }
                setTipText(textT);
            }

            if (showTips) {
                mBottomTips.setVisibility(View.VISIBLE);
            } else {
                mBottomTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean hasMonth = false;
        boolean hasYear = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase != null) {
                    String purchaseProduct = purchase.iE();
                    if (purchaseProduct != null) {
                        final String[] monthItems = VipProducts.getProductIds(2002);
                        final String[] yearItems = VipProducts.getProductIds(2003);
                        for (String monthItem : monthItems) {
                            if (TextUtils.equals(purchaseProduct, monthItem)) {
                                hasMonth = true;
                                break;
                            }
                        }
                        // The 2002 ids are checked first, and the 2003 ids only when no 2002 id
                        // matched.
                        if (!hasMonth) {
                            for (String yearItem : yearItems) {
                                if (TextUtils.equals(purchaseProduct, yearItem)) {
                                    hasYear = true;
                                    break;
                                }
                            }
                        }
                        if (hasMonth || hasYear) {
                            // Reports success once, for the first matching purchase, then stops
                            // scanning.
                            StatisticsReporter.reportGrowing("sub_success",
                                    "isfirstoppenapp", firstOpenTag, "page", "popupretain",
                                    "entrance", sourceName,
                                    "test", "planB",
                                    "sku", purchaseProduct);
                            break;
                        }
                    }
                }
            }
        }
        return hasMonth || hasYear;
    }

    @Override
    protected void onSubscribeSuccess() {
        // Closing the screen and a successful purchase both post the same SubscribeClosedEvent.
        EventBus.getDefault().post(new SubscribeClosedEvent());
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close icon: it finishes without a transition animation and
        // posts SubscribeClosedEvent.
        onCloseClick();
    }

    @OnClick(R.id.iv_vip_close)
    void onCloseClick() {
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
        EventBus.getDefault().post(new SubscribeClosedEvent());
    }

    @OnClick(R.id.btn_vip_confirm)
    void onSubscribeClick() {
        if (vipType == 2002) {
            returnToMain();
        } else {
            postRetainEvent();
        }
        // The click is reported even when no purchase was started because the product id list was
        // empty; the reported productId is inherited, not set here.
        StatisticsReporter.reportGrowing("sub_click",
                "isfirstoppenapp", firstOpenTag, "page", "popupretain",
                "entrance", sourceName,
                "test", "planB",
                "sku", productId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the price listener so late SkuDetails results do not reach this destroyed
        // screen.
        SkuDetailsCacheManager.getInstance().removeListener(billingListener);
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    @Override
    public String getPage() {
        return "popupnewuserB";
    }


    /**
     * Buys the last id of the 2002 group, tagged "clickmonth". For ids {"a","b"} it starts "b"; it
     * does nothing if the array is null or empty, or if the last id is empty.
     */
    void returnToMain() {
        String subItems[] = VipProducts.getProductIds(2002);
        if (subItems != null && subItems.length != 0 && !TextUtils.isEmpty(subItems[subItems.length - 1])) {
            startSubscribe(subItems[subItems.length - 1], "clickmonth");
        }
    }

    /**
     * Same selection as returnToMain, but for the 2003 group with the tag "clickyear".
     */
    void postRetainEvent() {
        String subItems[] = VipProducts.getProductIds(2003);
        if (subItems != null && subItems.length != 0 && !TextUtils.isEmpty(subItems[subItems.length - 1])) {
            startSubscribe(subItems[subItems.length - 1], "clickyear");
        }
    }


    /**
     * Searches the text for three resource phrases and styles the first occurrence of each. A
     * phrase found at index 10 with length 7 is styled over the range [10,17).
     */
    private void setTipText(String text) {
        String line1 = getResources().getString(R.string.subscribe_line_blod_3_day_cancle);
        int lineBlod1 = text.indexOf(line1);
        int lineBlod2 = lineBlod1 + line1.length();
        String line2 = getResources().getString(R.string.subscribe_line_privacy);
        int line3 = text.indexOf(line2);
        int line4 = line3 + line2.length();
        String line5 = getResources().getString(R.string.subscribe_line_cancle);
        int line6 = text.indexOf(line5);
        int line7 = line6 + line5.length();
        // If either link phrase is missing, the plain text is shown, and the bold phrase is not
        // styled either.
        if (line3 == -1 || line6 == -1) {
            mBottomTips.setText(text);
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            if (lineBlod1 != -1) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), lineBlod1, lineBlod2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spannable.setSpan(new UnderlineSpan(), line3, line4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    // Tapping the privacy phrase opens a web page through AppUtils.openUrl using
                    // the application context.
                    AppUtils.openUrl(AppContext.getAppContext(), "https://privacy.example/policy");
                }
            }, line3, line4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), line6, line7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    AppUtils.openUrl(AppContext.getAppContext(), "https://support.example/cancel");
                }
            }, line6, line7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A transparent highlight stops a tap from flashing, and the link colour is set to the
            // current text colour so links differ from the text only by their underline.
            mBottomTips.setHighlightColor(getResources().getColor(R.color.transparent));
            mBottomTips.setLinkTextColor(mBottomTips.getCurrentTextColor());
            // LinkMovementMethod is what passes taps to the ClickableSpans; without it the links
            // would not respond.
            mBottomTips.setMovementMethod(LinkMovementMethod.getInstance());
            mBottomTips.setText(spannable);
        }
    }
}
