/*
 * Shows a retention subscription screen that offers one of two product groups, chosen by planType,
 * with a bottom price notice, a running countdown and a bouncing tip. initData loads default
 * prices and overwrites them from SkuDetailsCacheManager, and billingListener rewrites them from
 * SKU lists it receives; each such price change ends in refreshBottomTips, which builds the notice
 * with two clickable phrases. onCreate starts a 100 ms countdown loop that runs until onDestroy
 * clears alive, and onDestroy also cancels the springs, removes the listener and drops any pending
 * refresh. The confirm button starts a purchase of the last id in the chosen group, and
 * hasValidPurchase reports success once a purchase matches either group.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.subscribe.ui.view.MainVipItemView;
import com.dravelor.recorder.utils.AppUtils;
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

/**
 * Fields marked BindView are filled by SubscribeRetainCActivity_ViewBinding; they are null before
 * binding and after unbind.
 */
public class SubscribeRetainCActivity extends BaseSubscribeActivity {
    @BindView(R.id.btn_vip_confirm)
    RippleLinearLayout mBtnConfirm;

    @BindView(R.id.tv_vip_tip)
    TextView mBottomTips;

    @BindView(R.id.tv_vip_text_1)
    LinearLayout tvVipText1;

    @BindView(R.id.tv_countdown)
    TextView tvCountdown;

    @BindView(R.id.ll_countdown)
    LinearLayout llCountdown;

    @BindView(R.id.tv_content1)
    TextView tvContent1;

    @BindView(R.id.tv_content2)
    TextView tvContent2;

    @BindView(R.id.tv_content3)
    TextView tvContent3;

    @BindView(R.id.iv_vip_close)
    ImageView ivVipClose;

    @BindView(R.id.tv_vip_title)
    TextView tvVipTitle;

    @BindView(R.id.tv_vip_text_3)
    LinearLayout tvVipText3;

    @BindView(R.id.guideline)
    Guideline guideline;

    @BindView(R.id.guideline3)
    Guideline guideline3;

    @BindView(R.id.imageView2)
    ImageView imageView2;

    @BindView(R.id.imageView6)
    ImageView imageView6;

    @BindView(R.id.tv_trim)
    AppCompatTextView tvTrim;

    @BindView(R.id.imageView5)
    ImageView imageView5;

    @BindView(R.id.imageView7)
    ImageView imageView7;

    @BindView(R.id.tv_hd)
    AppCompatTextView tvHd;

    @BindView(R.id.imageView3)
    ImageView imageView3;

    @BindView(R.id.imageView8)
    ImageView imageView8;

    @BindView(R.id.tv_ad)
    AppCompatTextView tvAd;

    @BindView(R.id.imageView4)
    ImageView imageView4;

    @BindView(R.id.imageView9)
    ImageView imageView9;

    @BindView(R.id.tv_effect)
    AppCompatTextView tvEffect;

    @BindView(R.id.cl_banner)
    ConstraintLayout clBanner;

    @BindView(R.id.tv_confirm)
    AppCompatTextView tvConfirm;

    /**
     * Display prices, set from VipProducts defaults in initData and then replaced by cached
     * SkuDetails prices or by billingListener; an empty value makes refreshBottomTips choose the
     * text without a price.
     */
    private String monthPrice;
    private String yearPrice;

    /**
     * Copied from FrequencyManager.isShowBottomText in initData; it only decides whether
     * mBottomTips is visible.
     */
    private boolean trialEnabled;
    /**
     * Epoch millis from MainVipItemView at which the countdown began; the remaining time is
     * measured from it.
     */
    long countDownStartTime;
    // 3天
    final long trialDurationMillis = 1000 * 60 * 60 * 24 * 3;
    /**
     * Set true in onCreate and false in onDestroy; updateCountdown returns at once when it is
     * false, which ends the 100 ms ticker loop.
     */
    boolean alive;
    /**
     * Frame animation on the confirm button image, started in initViews and onResume and stopped
     * in onPause.
     */
    private AnimationDrawable animDrawable;
    @BindView(R.id.iv_vip_btn_anim)
    ImageView ivVipBtnAnim;

    private String monthSku;
    private String yearSku;

    private SpringAnimation tipAnimatorFirst;
    private SpringAnimation tipAnimatorSecond;
    /**
     * From FrequencyManager.getFirstSubCount; the value 2002 selects the 2002 product group for
     * both the notice and the confirm action, any other value selects the 2003 group.
     */
    private int planType;
    private boolean isFirstOpen;
    /**
     * Either firstin or nofirstin, sent as isfirstoppenapp with each statistics event of this
     * page.
     */
    private String firstOpenTag;
    /**
     * Refresh posted by onBuyUserChanged, kept so onDestroy can take it off the queue.
     */
    private Runnable pendingRefresh;
    /**
     * Passed to getSkuDetails in initData and handed to removeListener in onDestroy.
     */
    private ep billingListener = new ep() {

        @Override
        public void gI(int responseCode, List<SkuDetails> skuList) {
            // A null or empty list leaves the current prices and text untouched.
            if (skuList == null || skuList.isEmpty()) {
                return;
            }
            String monthlyProductId = VipProducts.getPrimaryProductId(2002);
            String yearlyProductId = VipProducts.getPrimaryProductId(2003);
            for (SkuDetails sku : skuList) {
                if (TextUtils.equals(sku.getSku(), monthlyProductId)) {
                    // For the 2002 id the already formatted price string is kept as given.
                    monthPrice = sku.getPrice();
                } else if (TextUtils.equals(sku.getSku(), yearlyProductId)) {
                    // For the 2003 id the price is rebuilt from micros: 29,990,000 micros gives
                    // 29.99f, BigDecimal "29.99", scaled to two places with HALF_UP, then "USD
                    // 29.99" for currency code USD; 30,000,000 gives "30.00". Going through
                    // Float.toString keeps the short decimal form rather than the binary expansion
                    // of the float.
                    float s = sku.getPriceAmountMicros() / 1000000f;
                    BigDecimal price = new BigDecimal(Float.toString(s));
                    BigDecimal bigDecimal1 = new BigDecimal(1);
                    price = price.divide(bigDecimal1, 2, RoundingMode.HALF_UP);
                    yearPrice = sku.getPriceCurrencyCode() + " " + price.toString();

                }
            }
            // Called once after the whole list, so both prices show in a single update.
            refreshBottomTips();
        }
    };

    /**
     * The extra EXTRA_S_E_N carries the entrance; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * Context start the page. The callback goes into the static field dialog, so it is shared by
     * all instances and replaced on each call.
     */
    public static void start(Context context, String entrance, SubscribeNavigator.SubscribeCallback callback) {
        Intent starter = new Intent(context, SubscribeRetainCActivity.class);
        starter.putExtra("EXTRA_S_E_N", entrance);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
        dialog = callback;
    }

    @Override
    public void onBuyUserChanged(String region, int buyUser) {
        super.onBuyUserChanged(region, buyUser);
        if (pendingRefresh != null) {
            pendingRefresh = null;
        }
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                refreshBottomTips();
            }
        };
        postDelayed(pendingRefresh, 800L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_retain_c;
    }


    @Override
    protected void initViews() {
        refreshBottomTips();
        mBtnConfirm.setMask(R.drawable.svip_btn_bg);

        // The cast requires the image's drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        animDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_vip_btn_anim)).getDrawable();
        animDrawable.start();

        TypefaceHelper.applyRobotoMedium(mBottomTips, tvContent1, tvContent2, tvContent3, tvCountdown, tvConfirm);
        TypefaceHelper.applyRobotoBoldItalic(tvVipTitle);
        TypefaceHelper.applyRobotoRegular(tvTrim, tvEffect, tvAd, tvHd);
        // Plays the scale spring once at first display; onResume plays it again.
        setupTipAnimators();


        // Read before clearFirstInRetainC below, so only the first showing of this page reports
        // firstin.
        isFirstOpen = AppSettings.isFirstInRetainC();
        firstOpenTag = (isFirstOpen ? "firstin" : "nofirstin");

        StatisticsReporter.reportGrowing("sub_show", "isfirstoppenapp", firstOpenTag, "page", "popupretain", "entrance", sourceName, "test", "planC");
        AppSettings.clearFirstInRetainC();
    }

    @Override
    protected void initData() {
        super.initData();
        trialEnabled = FrequencyManager.getInstance().isShowBottomText();
        planType = FrequencyManager.getInstance().getFirstSubCount();

        monthSku = VipProducts.getFreeTrialText(2002);
        yearSku = VipProducts.getFreeTrialText(2003);

        monthPrice = VipProducts.getMonthlyPrice();
        yearPrice = VipProducts.getYearlyPrice();
        String monthlyProductId = VipProducts.getPrimaryProductId(2002);
        // An empty primary id skips the lookup and leaves the default.
        if (!TextUtils.isEmpty(monthlyProductId)) {
            SkuWithType monthlySku = new SkuWithType(monthlyProductId, "subs");
            SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(monthlySku, billingListener);
            if (skuDetails != null) {
                String price = skuDetails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    monthPrice = price;
                }
            }
        }
        String yearlyProductId = VipProducts.getPrimaryProductId(2003);
        if (!TextUtils.isEmpty(yearlyProductId)) {
            // Despite its local name, this lookup uses the 2003 primary id.
            SkuWithType monthlySku = new SkuWithType(yearlyProductId, "subs");
            SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(monthlySku, billingListener);
            if (skuDetails != null) {
                String price = skuDetails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    yearPrice = price;
                }
            }
        }
    }

    @Override
    public void onRegionChanged() {
        refreshBottomTips();
    }

    private void refreshBottomTips() {
        // Does nothing while mBottomTips is null, before binding or after unbind.
        if (mBottomTips != null) {
            // planType 2002 uses the subscribe_retain_month strings with monthPrice; other values
            // use vip_dialog_tip with yearPrice and the vip_type_year label. An empty price picks
            // the variant that takes no price argument.
            if (planType == 2002) {
                applyClickableTips(TextUtils.isEmpty(monthPrice) ? String.format(getResources().getString(R.string.subscribe_retain_month_no_price)) : String.format(getResources().getString(R.string.subscribe_retain_month), monthPrice));
            } else {
                applyClickableTips(TextUtils.isEmpty(yearPrice) ? String.format(getResources().getString(R.string.vip_dialog_tip_no_price)) : String.format(getResources().getString(R.string.vip_dialog_tip), yearPrice, getString(R.string.vip_type_year)));
            }
            if (trialEnabled) {
                mBottomTips.setVisibility(View.VISIBLE);
            } else {
                mBottomTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean hasValidPurchase(List<ck> data) {
        boolean isCommonYeaUser = false;
        boolean isCommonMonUser = false;
        if (data != null) {
            for (ck line : data) {
                if (line != null) {
                    String sku = line.iE();
                    if (sku != null) {
                        String[] skuMons = VipProducts.getProductIds(2002);
                        String[] skuIds = VipProducts.getProductIds(2003);
                        for(String s : skuMons){
                            if(TextUtils.equals(sku, s)){
                                isCommonMonUser = true;
                                break;
                            }
                        }
                        // The 2003 list is searched only when the 2002 list gave no match.
                        if(!isCommonMonUser){
                            for(String s : skuIds){
                                if(TextUtils.equals(sku, s)){
                                    isCommonYeaUser = true;
                                    break;
                                }
                            }
                        }
                        // Because the loop breaks on the first match, both flags are still false
                        // whenever the next entry is examined.
                        if (isCommonYeaUser || isCommonMonUser) {
                            StatisticsReporter.reportGrowing("sub_success", "isfirstoppenapp", firstOpenTag, "page", "popupretain", "entrance", sourceName, "test", "planC", "sku", sku);
                            break;
                        }
                    }
                }
            }
        }
        return isCommonYeaUser || isCommonMonUser;
    }

    @Override
    protected void onSubscribeSuccess() {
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
            if(RateManager.getRateStrategy().getRateType() == 1) {
                SubscribeNavigator.showSubscribeWithSource(this, FrequencyManager.getInstance().getPositionType(117), 110,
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
        if (planType == 2002) {
            returnToMain();
        } else {
            postRetainEvent();
        }
        StatisticsReporter.reportGrowing("sub_click", "isfirstoppenapp", firstOpenTag, "page", "popupretain", "entrance", sourceName, "test", "planC", "sku", productId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animDrawable != null) {
            animDrawable.start();
        }
        setupTipAnimators();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;
        if (tipAnimatorFirst != null) {
            tipAnimatorFirst.cancel();
        }
        if (tipAnimatorSecond != null) {
            tipAnimatorSecond.cancel();
        }
        SkuDetailsCacheManager.getInstance().removeListener(billingListener);
        if (pendingRefresh != null) {
            removeCallbacks(pendingRefresh);
            pendingRefresh = null;
        }
    }

    @Override
    public String getPage() {
        return "popupnewuserB";
    }

    /**
     * Buys the last id of the 2002 list with label clickmonth; a null or empty list, or an empty
     * last id, does nothing.
     */
    void returnToMain() {
        String[] skuMons = VipProducts.getProductIds(2002);
        if(skuMons == null || skuMons.length == 0){
            return;
        }
        String sku = skuMons[skuMons.length - 1];
        if(TextUtils.isEmpty(sku)){
            return;
        }
        startSubscribe(sku, "clickmonth");
    }

    /**
     * Buys the last id of the 2003 list with label clickyear; a null or empty list, or an empty
     * last id, does nothing.
     */
    void postRetainEvent() {
        String[] skuYears = VipProducts.getProductIds(2003);
        if(skuYears == null || skuYears.length == 0){
            return;
        }
        String sku = skuYears[skuYears.length - 1];
        if(TextUtils.isEmpty(sku)){
            return;
        }
        startSubscribe(sku, "clickyear");
    }

    /**
     * Bolds the first subscribe_line_blod_3_day_cancle phrase if present and makes the first
     * subscribe_line_privacy and subscribe_line_cancle phrases underlined links. If either link
     * phrase is missing, plain text is shown and nothing is clickable. Example: in "Read Privacy
     * or Cancel" with phrases "Privacy" and "Cancel", the spans cover 5..12 and 16..22.
     */
    private void applyClickableTips(String tips) {
        String suffixTips = getResources().getString(R.string.subscribe_line_blod_3_day_cancle);
        int suffixIndex = tips.indexOf(suffixTips);//特殊提示位置
        int suffixSize = suffixTips.length();//包含空格

        String clickTips = getResources().getString(R.string.subscribe_line_privacy);
        int clickStartIndex = tips.indexOf(clickTips);//点击播位置
        int clickableSize = clickTips.length();//包含空格

        String clickTips1 = getResources().getString(R.string.subscribe_line_cancle);
        int clickStartIndex1 = tips.indexOf(clickTips1);//点击播位置
        int clickableSize1 = clickTips1.length();//包含空格

        if (clickStartIndex == -1 || clickStartIndex1 == -1) {
            mBottomTips.setText(tips);
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        // Bold is optional; a missing phrase only skips this span.
        if (suffixIndex != -1) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), suffixIndex, suffixIndex + suffixSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.setSpan(new UnderlineSpan(), clickStartIndex, clickStartIndex + clickableSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //开始设置clickablespan
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                // The click is passed to VdsAgent first, then the page opens with the application
                // context.
                AppUtils.openUrl(AppContext.getAppContext(), "http://links.example/privacy");
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, clickStartIndex, clickStartIndex + clickableSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new UnderlineSpan(), clickStartIndex1, clickStartIndex1 + clickableSize1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //开始设置clickablespan
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                AppUtils.openUrl(AppContext.getAppContext(), "https://links.example/cancel");
            }
        };
        spannableStringBuilder.setSpan(clickableSpan1, clickStartIndex1, clickStartIndex1 + clickableSize1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the press colour and the link colour matches the text, so
        // links differ only by underline; LinkMovementMethod is needed for the ClickableSpans to
        // receive taps.
        mBottomTips.setHighlightColor(getResources().getColor(R.color.transparent));
        mBottomTips.setLinkTextColor(mBottomTips.getCurrentTextColor());
        mBottomTips.setMovementMethod(LinkMovementMethod.getInstance());
        mBottomTips.setText(spannableStringBuilder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class binds the views, or finishes the page without a layout for a VIP user.
        if (isFinishing()) {
            return;
        }
        // The start time is read before the first updateCountdown, so the first tick already has a
        // base.
        countDownStartTime = MainVipItemView.getCountDownStartTime();
        alive = true;
        updateCountdown();
    }

    /**
     * Remaining = 3 days − (now − countDownStartTime). Example: started 1 h ago gives 259,200,000
     * − 3,600,000 = 255,600,000 ms, shown as 71:00:00:000 and checked again 100 ms later. At zero
     * or below the row is hidden and no further tick is posted.
     */
    private void updateCountdown() {
        if (!alive) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        long remainTime = trialDurationMillis - (currentTimeMillis - countDownStartTime);
        if (remainTime <= 0) {
            llCountdown.setVisibility(View.GONE);
        } else {
            tvCountdown.setText(formatCountdown(remainTime));
            // Visibility is set only when it changes, not on every 100 ms tick.
            if (llCountdown.getVisibility() != View.VISIBLE) {
                llCountdown.setVisibility(View.VISIBLE);
            }
            postDelayed(countdownTicker, 100L);
        }
    }

    /**
     * Splits millis into hours, minutes, seconds and milliseconds by repeated division, padding
     * the first three to two digits and the last to three. Example: 3,723,045 gives 1 h, 2 min, 3
     * s, 45 ms, so "01:02:03:045". Hours are not wrapped at 24, so 72 hours print as 72.
     */
    public final String formatCountdown(long time) {
        int[] counts = new int[]{1000 * 60 * 60, 1000 * 60, 1000, 1};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            long value = time / counts[i];
            time -= value * counts[i];
            // Index 3 holds milliseconds: 0–9 gets two leading zeros, 10–99 one.
            if (i == 3) {
                if (value >= 0 && value <= 9) {
                    builder.append('0');
                    builder.append('0');
                } else if (value > 9 && value < 100) {
                    builder.append('0');
                }
            } else {
                if (value >= 0 && value <= 9) {
                    builder.append('0');
                }
            }
            builder.append(String.valueOf(value));
            if (i != counts.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * Re-enters updateCountdown, which posts this same Runnable again while time remains.
     */
    Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };

    /**
     * Builds new SCALE_X and SCALE_Y springs on tvVipText1 that start at 0.95 and settle at 1;
     * stiffness 250 with damping ratio 0.1 makes the scale overshoot and swing several times
     * before resting. The new pair replaces the fields, so onDestroy cancels only the latest pair.
     */
    private void setupTipAnimators() {
        tipAnimatorFirst = new SpringAnimation(tvVipText1, SpringAnimation.SCALE_X, 1f);
        tipAnimatorSecond = new SpringAnimation(tvVipText1, SpringAnimation.SCALE_Y, 1f);
        tipAnimatorFirst.getSpring().setStiffness(250f);
        tipAnimatorFirst.getSpring().setDampingRatio(0.1f);
        tipAnimatorFirst.setStartValue(0.95F);
        tipAnimatorSecond.getSpring().setStiffness(250f);
        tipAnimatorSecond.getSpring().setDampingRatio(0.1f);
        tipAnimatorSecond.setStartValue(0.95F);
        tipAnimatorFirst.start();
        tipAnimatorSecond.start();
    }
}
