/*
 * Shows a full-screen subscription page with an auto-playing image banner, two plan cards and a
 * continue button, and starts a monthly or yearly purchase for the chosen card. Which plan sits on
 * which card depends on primaryProductId: 2002 puts yearly on the first card and monthly on the
 * second, and any other value swaps them; refreshPrices, updatePaymentText and onContinueBtnClick
 * all follow that mapping. Prices start from VipProducts defaults, are replaced by cached SKU
 * details in initData, and are refreshed whenever purchaseHistoryListener receives details. Show,
 * click and success events go to StatisticsReporter tagged with whether this is the first visit,
 * and the page closes for a VIP user, after a restore that finds access, or on a
 * SubscribeClosedEvent.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.ck;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ep;
import com.jaeger.library.StatusBarUtil;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.widget.GlideImageLoader;
import com.superpro.billing.SkuWithType;
import com.youth.banner.Banner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plan-B variant of the subscription page; purchase flow, purchase listening and the delayed-post
 * helpers come from BaseSubscribeActivity.
 */
public class SubscribeBActivity extends BaseSubscribeActivity {

    @BindView(R.id.iv_vip_close)
    ImageView mCloseView;

    @BindView(R.id.tv_people_choice)
    TextView tvPeopleChoice;

    @BindView(R.id.banner)
    Banner banner;

    @BindView(R.id.tv_vip_title)
    TextView tvVipTitle;

    @BindView(R.id.tv_content1)
    TextView tvContent1;

    @BindView(R.id.tv_content2)
    TextView tvContent2;

    @BindView(R.id.tv_content3)
    TextView tvContent3;

    @BindView(R.id.tv_content4)
    TextView tvContent4;

    @BindView(R.id.tv_privacy_police)
    TextView tvPrivacyPolice;

    @BindView(R.id.tv_resore)
    TextView tvResore;

    @BindView(R.id.cl_vip_first)
    ConstraintLayout mBgFirst;

    @BindView(R.id.iv_vip_first_check)
    ImageView mCheckFirst;

    @BindView(R.id.tv_vip_first)
    AppCompatTextView mTvFirst;

    @BindView(R.id.tv_vip_first_tip)
    TextView tvVipFirstTip;

    @BindView(R.id.cl_vip_second)
    ConstraintLayout mBgSecond;

    @BindView(R.id.iv_vip_second_check)
    ImageView mCheckSecond;

    @BindView(R.id.tv_vip_second_tip)
    TextView mTvSecondTip;

    @BindView(R.id.tv_vip_second)
    AppCompatTextView mTvSecond;

    @BindView(R.id.tv_vip_bottom_tip)
    TextView mTvBottomTips;

    @BindView(R.id.tv_vip_continue)
    TextView tvVipContinue;

    @BindView(R.id.ll_free_vip_trial)
    LinearLayout llFreeVipTrial;


    /**
     * Set by handleBack once the promo has been shown, so a second close or back press finishes
     * the page instead of showing the promo again; onStart also reads it.
     */
    private boolean promoShown;

    /**
     * Free-trial labels per plan, read once in initData and substituted into the card texts and
     * the bottom payment text.
     */
    private String monthlyFreeTrialText;
    private String yearlyFreeTrialText;

    /**
     * Display prices: the monthly one keeps the store's formatted string, the yearly one is
     * rebuilt as currency code plus amount; an empty value makes refreshPrices and
     * updatePaymentText use the no-price string resources.
     */
    private String monthlyPrice;
    private String yearlyPrice;

    /**
     * Per-day prices that computePrices derives by dividing the display amount by 30.4 or by 365.
     */
    private String monthlyDailyPrice;
    private String yearlyDailyPrice;

    // 1：第一项，2：第二项
    private int selectedPlan;

    // 2002：月订阅，2003：年订阅
    private int primaryProductId;

    private boolean firstOpen;

    /**
     * Either "firstin" or "nofirstin", fixed in onCreate and sent with every statistics event from
     * this page.
     */
    private String firstInTag;

    /**
     * Background of the continue button; started in initViews and onResume, stopped in onPause.
     */
    private AnimationDrawable btnAnimation;

    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private Runnable delayedRunnable;

    /**
     * Receives SKU details for the primary monthly and yearly products and rewrites the matching
     * price field before redrawing the cards; it is passed to SkuDetailsCacheManager in initData
     * and removed in onDestroy.
     */
    private ep purchaseHistoryListener = new ep() {
        @Override
        public void gI(int responseCode,
                                         List<SkuDetails> skuDetailsList) {
            // A null or empty list leaves the current prices in place and skips the redraw.
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {

                String primaryMonthlyProductId = VipProducts.getPrimaryProductId(2002);
                String primaryYearlyProductId = VipProducts.getPrimaryProductId(2003);

                for (SkuDetails details : skuDetailsList) {
                    if (TextUtils.equals(details.getSku(), primaryMonthlyProductId)) {
                        monthlyPrice = details.getPrice();
                    } else if (TextUtils.equals(details.getSku(), primaryYearlyProductId)) {
                        // Example: 95990000 micros gives 95.99f, Float.toString gives "95.99" so
                        // BigDecimal avoids the float's binary error, scale 2 HALF_UP keeps 95.99,
                        // and currency "USD" yields "USD 95.99".
                        float f1 = details.getPriceAmountMicros() / (1000.0f * 1000);
                        BigDecimal b1 = new BigDecimal(Float.toString(f1));
                        BigDecimal b2 = new BigDecimal(1);
                        BigDecimal price = b1.divide(b2, 2, RoundingMode.HALF_UP);
                        yearlyPrice = details.getPriceCurrencyCode() + " " + price.toString();
                    }
                }

                // Redraws cards and bottom text with whichever prices matched; an SKU matching
                // neither id changes nothing.
                refreshPrices();
            }
        }
    };
    /**
     * Shows the close button; initViews posts it with a one-second delay, and the null check
     * covers a view that was never bound.
     */
    Runnable showCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCloseView != null) {
                mCloseView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Entrance and the main-activity flag travel as intent extras, while the callback goes into
     * the static dialog field, so a later launch replaces the callback of an earlier one.
     */
    public static void launch(Context context, String entrance, boolean isMainActivity, SubscribeNavigator.SubscribeCallback callback) {
        Intent intent = new Intent(context, SubscribeBActivity.class);
        intent.putExtra("EXTRA_S_E_N", entrance);
        intent.putExtra("EXTRA_S_MA", isMainActivity);

        context.startActivity(intent);
        dialog = callback;
    }

    /**
     * Same as launch.
     */
    public static void start(Context context, String entrance, boolean isMainActivity, SubscribeNavigator.SubscribeCallback callback) {
        launch(context, entrance, isMainActivity, callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_b;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);

        // Four feature images that the banner cycles through every 3000 ms.
        List<Integer> data = new ArrayList<>();
        data.add(R.drawable.record);
        data.add(R.drawable.edit);
        data.add(R.drawable.music);
        data.add(R.drawable.magic);

        banner
                .setImageLoader(new GlideImageLoader())
                .setImages(data)
                .setBannerStyle(0)
                .isAutoPlay(true)
                .setDelayTime(3000)
                .start();

        // Fills the cards with whatever prices are in the fields at this point.
        refreshPrices();

        // The close button starts hidden and appears after one second through showCloseRunnable.
        postDelayed(showCloseRunnable, 1000);


        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)banner.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height keeps a 1080:672 ratio to screen width, e.g. a 720 px wide screen gives a 448 px
        // tall banner.
        layoutParams.height = (int) (ScreenUtil.getScreenWidth(AppContext.getAppContext())*672f/1080);
        banner.setLayoutParams(layoutParams);

        // The layout must give the continue button an AnimationDrawable background, otherwise this
        // cast throws.
        btnAnimation = (AnimationDrawable)tvVipContinue.getBackground();
        btnAnimation.start();


        try {
            String description = tvPeopleChoice.getText().toString();
            // Colours the literal "92.89%" (six characters, hence start + 6); if the text lacks
            // it, indexOf returns -1, setSpan throws, and the catch leaves the text unstyled.
            int start = description.indexOf("92.89%");
            SpannableString styledText = new SpannableString(description);
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6F61")), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPeopleChoice.setText(styledText);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        TypefaceHelper.applyRobotoBoldItalic(tvVipTitle);
        TypefaceHelper.applyRobotoRegular(tvContent1, tvContent2, tvContent3, tvContent4, tvPrivacyPolice, tvResore);
        TypefaceHelper.applyRobotoMedium(tvVipContinue, tvPeopleChoice, mTvFirst, mTvSecond);
        TypefaceHelper.applyDefault(mTvSecondTip, tvVipFirstTip);

        // Both links are made clickable over their whole text; makeClickable decides the action by
        // view id.
        makeClickable(tvPrivacyPolice.getText().toString(), tvPrivacyPolice);

        makeClickable(tvResore.getText().toString(), tvResore);

    }

    @Override
    protected void initData() {
        super.initData();

        EventBus.getDefault().register(this);

        // The second card is selected by default, which matches updatePaymentText(true) in
        // refreshPrices.
        selectedPlan = 2;
        // Decides the card-to-plan mapping; 2002 puts monthly on the second card, any other value
        // puts yearly there.
        primaryProductId = FrequencyManager.getInstance().getFirstSubCount();

        monthlyFreeTrialText = VipProducts.getFreeTrialText(2002);
        yearlyFreeTrialText = VipProducts.getFreeTrialText(2003);


        monthlyPrice = VipProducts.getMonthlyPrice();
        yearlyPrice = VipProducts.getYearlyPrice();

        // This local primaryProductId holds a SKU string and hides the int field of the same name,
        // so the field keeps the value set above.
        String primaryProductId = VipProducts.getPrimaryProductId(2002);
        if (!TextUtils.isEmpty(primaryProductId)) {
            SkuWithType skuWithType = new SkuWithType(primaryProductId, "subs");
            // A cached hit updates the price now; purchaseHistoryListener is handed over as well,
            // and its override refreshes the prices whenever it is called with details.
            SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, purchaseHistoryListener);
            if (skuDetails != null) {
                String price = skuDetails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    monthlyPrice = price;
                }
            }
        }

        primaryProductId = VipProducts.getPrimaryProductId(2003);
        if (!TextUtils.isEmpty(primaryProductId)) {
            SkuWithType skuWithType = new SkuWithType(primaryProductId, "subs");
            SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, purchaseHistoryListener);
            if (skuDetails != null) {
                // Same micros-to-amount conversion as in purchaseHistoryListener, e.g. 95990000
                // micros becomes "USD 95.99" for currency "USD".
                float f = skuDetails.getPriceAmountMicros() / (1000.0f * 1000);
                BigDecimal b1 = new BigDecimal(Float.toString(f));
                BigDecimal b2 = new BigDecimal(1);
                BigDecimal price = b1.divide(b2, 2, RoundingMode.HALF_UP);
                yearlyPrice = skuDetails.getPriceCurrencyCode() + " " + price.toString();
            }
        }
    }

    /**
     * Replaces the view's text with a single clickable span covering all of it, drawn underlined
     * in the light select colour.
     */
    private void makeClickable(String text, TextView view) {
        SpannableStringBuilder clickableSpanBuilder = new SpannableStringBuilder(text);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // One span class serves both views, so the action is chosen by the id of the
                // clicked view.
                switch (widget.getId()) {
                    case R.id.tv_privacy_police:
                        AppUtils.openUrl(AppContext.getAppContext(), "http://privacy-policy.example/");
                        break;
                    case R.id.tv_resore:
                        // 查询用户是否已购订阅
                        if (VipChecker.hasVipAccess()) {
                            finish();
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_no_purchase_record));
                            registerSubscribeListener();
                        }
                        break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.subscribe_text_select_color_light));
                ds.setUnderlineText(true);
            }
        };
        // The span end comes from the view's current text, which is the same string passed in as
        // text.
        clickableSpanBuilder.setSpan(span, 0, view.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the default press colour on the link.
        view.setHighlightColor(Color.TRANSPARENT);
        view.setText(clickableSpanBuilder);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Left empty: this page adds no action of its own on a successful purchase.
     */
    @Override
    protected void onSubscribeSuccess() {
    }

    /**
     * Writes both card titles and their tips from primaryProductId and the current prices, then
     * rebuilds the bottom payment text; skipped until views are bound.
     */
    private void refreshPrices() {

        if (mTvFirst != null) {


            // With 2002 the first card shows the yearly price and the second the monthly trial;
            // any other value shows monthly first and the yearly trial second.
            if (primaryProductId == 2002) {

                mTvSecond.setText(String.format(getResources().getString(R.string.vip_activity_b_second), monthlyFreeTrialText));

                if (TextUtils.isEmpty(yearlyPrice)) {
                    mTvFirst.setText(R.string.vip_activity_g_first_yearly_no_price);
                } else {
                    mTvFirst.setText(String.format(getResources().getString(R.string.vip_activity_yearly), yearlyPrice));
                    tvVipFirstTip.setText(String.format(getResources().getString(R.string.vip_activity_b_first_yearly_tip),monthlyFreeTrialText, yearlyPrice));
                }

                if (TextUtils.isEmpty(monthlyPrice)) {
                    mTvSecondTip.setText(R.string.vip_activity_b_second_monthly_tip_no_price);
                } else {
                    mTvSecondTip.setText(String.format(getResources().getString(R.string.vip_activity_b_second_monthly_tip), monthlyPrice));
                }



            } else {
                mTvSecond.setText(String.format(getResources().getString(R.string.vip_activity_b_second), yearlyFreeTrialText));

                if (TextUtils.isEmpty(monthlyPrice)) {
                    mTvFirst.setText(R.string.vip_activity_g_first_monthly_no_price);
                } else {
                    mTvFirst.setText(String.format(getResources().getString(R.string.vip_activity_g_first_monthly), monthlyPrice));
                    tvVipFirstTip.setText(String.format(getResources().getString(R.string.vip_activity_b_first_monthly_tip), monthlyFreeTrialText, monthlyPrice));
                }

                if (TextUtils.isEmpty(yearlyPrice)) {
                    mTvSecondTip.setText(R.string.vip_activity_b_second_yearly_tip_no_price);
                } else {
                    mTvSecondTip.setText(String.format(getResources().getString(R.string.vip_activity_b_second_yearly_tip), yearlyPrice));
                }


            }

            // Always rebuilt as if the second card were selected, which matches the default
            // selectedPlan of 2 set in initData.
            updatePaymentText(true);

            // The bottom tips are hidden whichever value isShowBottomText returns.
            if (FrequencyManager.getInstance().isShowBottomText()) {
                mTvBottomTips.setVisibility(View.GONE);
            } else {
                mTvBottomTips.setVisibility(View.GONE);
            }

        }
    }

    /**
     * isMonthly is true when the second card is selected. Monthly text is used for 2002 with the
     * second card or 2003 with the first card; everything else, including any other
     * primaryProductId, gets the yearly text. Example: 2003 with the second card gives false on
     * both sides, so the yearly text is shown.
     */
    private void updatePaymentText(boolean isMonthly) {
        computePrices();

        // && binds tighter than ||, so this reads as (2002 and monthly) or (2003 and not monthly).
        if (primaryProductId == 2002 && isMonthly || primaryProductId == 2003 && !isMonthly) {
            // The trial text fills two placeholders and the price a third; the no-price resource
            // takes only the two trial placeholders.
            String bottomText = TextUtils.isEmpty(monthlyPrice) ?
                    String.format(getResources().getString(R.string.subscribe_payment_month_no_price), monthlyFreeTrialText, monthlyFreeTrialText) :
                    String.format(getResources().getString(R.string.subscribe_payment_monthly),
                            monthlyFreeTrialText, monthlyFreeTrialText, monthlyPrice);
            setupBottomTips(bottomText);
        } else {
            String bottomText = TextUtils.isEmpty(yearlyPrice) ?
                    String.format(getResources().getString(R.string.subscribe_payment_year_no_price), yearlyFreeTrialText, yearlyFreeTrialText) :
                    String.format(getResources().getString(R.string.subscribe_payment_yearly),
                                    yearlyFreeTrialText, yearlyFreeTrialText, yearlyPrice);
            setupBottomTips(bottomText);
        }
    }

    /**
     * Takes the first decimal number in each display price, divides it by the days in the period,
     * rounds it to two places HALF_UP, and keeps any text before the number as the prefix.
     */
    private void computePrices() {
        if (!TextUtils.isEmpty(monthlyPrice)) {
            try {
                Matcher m = Pattern.compile("(\\d+\\.\\d+)").matcher(monthlyPrice);
                // The find result is not checked; when the price has no decimal number, such as
                // "USD 30", group throws and the catch sets the fallback.
                m.find();

                String sPrice = m.group(1) == null ? "29.99" : m.group(1);
                double price = Double.valueOf(sPrice);
                // Example: "USD 29.99" gives 29.99 / 30.4 = 0.9865, rounded to 0.99, and with the
                // prefix "USD " becomes "USD 0.99".
                price = price / 30.4;
                double nPrice = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // The number is appended in double form, so a result such as 0.9 appears with a
                // single decimal.
                monthlyDailyPrice = monthlyPrice.substring(0, monthlyPrice.indexOf(m.group(1))) + nPrice;

            } catch (Exception e) {

                monthlyDailyPrice = "USD 0.99";
            }
        }

        if (!TextUtils.isEmpty(yearlyPrice)) {
            try {
                Matcher m = Pattern.compile("(\\d+\\.\\d+)").matcher(yearlyPrice);
                m.find();

                String sPrice = m.group(1) == null ? "95.99" : m.group(1);
                double price = Double.valueOf(sPrice);
                // Example: "USD 95.99" gives 95.99 / 365 = 0.2630, rounded to 0.26, giving "USD
                // 0.26".
                price = price / 365;
                double nPrice = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                yearlyDailyPrice = yearlyPrice.substring(0, yearlyPrice.indexOf(m.group(1))) + nPrice;

            } catch (Exception e) {
                yearlyDailyPrice = "USD 0.26";
            }
        }
    }


    /**
     * Finds the bold, privacy and cancel phrases in bottomText by their first occurrence and turns
     * the last two into underlined links; the bold phrase is optional.
     */
    private void setupBottomTips(String bottomText) {
        // 加粗文字
        String underline3daycancle = getResources().getString(R.string.subscribe_line_blod_3_day_cancle);
        int u3dStart = bottomText.indexOf(underline3daycancle);
        int u3dEnd = u3dStart + underline3daycancle.length();
        // 下划线文字
        String linePrivacy = getResources().getString(R.string.subscribe_line_privacy);
        int privacyStart = bottomText.indexOf(linePrivacy);
        int privacyEnd = privacyStart + linePrivacy.length();
        // 可点击文字2
        String lineCancle = getResources().getString(R.string.subscribe_line_cancle);
        int cancleStart = bottomText.indexOf(lineCancle);
        int cancleEnd = cancleStart + lineCancle.length();
        // Without both link phrases the text is set plain, so no span is ever built from an index
        // of -1.
        if (privacyStart == -1 || cancleStart == -1) {
            mTvBottomTips.setText(bottomText);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(bottomText);
        // 加粗
        if (u3dStart != -1) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), u3dStart, u3dEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 可点击
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openUrl(AppContext.getAppContext(), "http://privacy-policy.example/");
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), cancleStart, cancleEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 可点击2
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openUrl(AppContext.getAppContext(), "https://subscription-cancel.example/");
            }
        }, cancleStart, cancleEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The links take the view's normal text colour and no highlight, so only the underline
        // marks them.
        mTvBottomTips.setHighlightColor(getResources().getColor(R.color.transparent));
        mTvBottomTips.setLinkTextColor(mTvBottomTips.getCurrentTextColor());
        mTvBottomTips.setMovementMethod(LinkMovementMethod.getInstance());
        mTvBottomTips.setText(builder);
    }

    /**
     * Repeated taps on the selected card do nothing; otherwise the first card is selected, the
     * second cleared, and the bottom text rebuilt for the first card (isMonthly false).
     */
    @OnClick(R.id.cl_vip_first)
    void onFirstBtnClick() {

        if (selectedPlan != 1) {
            selectedPlan = 1;

            selectFirst(true);
            selectSecond(false);
            updatePaymentText(false);

            // Only the tip of the selected card stays visible.
            tvVipFirstTip.setVisibility(View.VISIBLE);
            mTvSecondTip.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.cl_vip_second)
    void onSecondBtnClick() {
        if (selectedPlan != 2) {
            selectedPlan = 2;

            selectSecond(true);
            selectFirst(false);
            // true marks the second card; updatePaymentText maps it to monthly or yearly through
            // primaryProductId.
            updatePaymentText(true);

            tvVipFirstTip.setVisibility(View.GONE);
            mTvSecondTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the first card between its selected and unselected background, check icon, typeface
     * and text colour; selectSecond does the same for the second card.
     */
    private void selectFirst(boolean selected) {

        if (selected) {
            mBgFirst.setBackgroundResource(R.drawable.sub_text_bg_selected);
            mCheckFirst.setImageResource(R.drawable.icon_sub_a_check_on);
            TypefaceHelper.applyDefault(mTvFirst);
            mTvFirst.setTextColor(getResources().getColor(R.color.subscribe_text_select_color));
        } else {
            mBgFirst.setBackground(null);
            mCheckFirst.setImageResource(R.drawable.icon_sub_a_check_off);
            TypefaceHelper.applyUnselectedTypeface(mTvFirst);
            mTvFirst.setTextColor(getResources().getColor(R.color.subscribe_text_un_select_color));
        }

    }

    private void selectSecond(boolean selected) {

        if (selected) {
            mBgSecond.setBackgroundResource(R.drawable.sub_text_bg_selected);
            mCheckSecond.setImageResource(R.drawable.icon_sub_a_check_on);
            TypefaceHelper.applyDefault(mTvSecond);
            mTvSecond.setTextColor(getResources().getColor(R.color.subscribe_text_select_color));
        } else {
            mBgSecond.setBackground(null);
            mCheckSecond.setImageResource(R.drawable.icon_sub_a_check_off);
            TypefaceHelper.applyUnselectedTypeface(mTvSecond);
            mTvSecond.setTextColor(getResources().getColor(R.color.subscribe_text_un_select_color));
        }

    }

    /**
     * Finishes the page 150 ms after the event arrives, through the shared thread pool.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFinishEvent(SubscribeClosedEvent event) {
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150L);
    }

    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean hasPurchasedMonthly = false;
        boolean hasPurchasedYearly = false;
        if (purchases != null) {

            for (ck purchase : purchases) {
                if (purchase == null) {
                    continue;
                }
                String sku = purchase.iE();
                if (sku != null) {
                    String[] monthlySku = VipProducts.getProductIds(2002);
                    String[] yearlySku = VipProducts.getProductIds(2003);

                    for (String id : monthlySku) {
                        if (TextUtils.equals(sku, id)) {
                            hasPurchasedMonthly = true;
                            break;
                        }
                    }

                    if (!hasPurchasedMonthly) {
                        for (String id : yearlySku) {
                            if (TextUtils.equals(sku, id)) {
                                hasPurchasedYearly = true;
                                break;
                            }
                        }
                    }

                    if (hasPurchasedMonthly || hasPurchasedYearly) {
                        StatisticsReporter.report("sub_success", "isfirstoppenapp", firstInTag, "page", "fullscreen",
                                "entrance", sourceName, "test","planb", "sku", sku);
                        break;
                    }
                }

            }

        }

        // A null or empty list, or one with no matching SKU, returns false.
        return hasPurchasedMonthly || hasPurchasedYearly;
    }

    @Override
    public String getPage() {
        // Page name this activity gives to the base class.
        return "fullscreenA";
    }

    @Override
    public boolean isPaid() {
        // Always reports this page as a paid page.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class binds the views, or finishes the page without a layout for a VIP user.
        if (isFinishing()) {
            return;
        }

        // Reads the first-visit flag before clearing it below, so only the first showing is tagged
        // "firstin".
        firstOpen = AppSettings.isFirstInSub();
        firstInTag = firstOpen ? "firstin" : "nofirstin";
        StatisticsReporter.report("sub_show", "isfirstoppenapp", firstInTag, "page", "fullscreen",
                "entrance", sourceName, "test","planB");

        AppSettings.clearFirstInSub();
        // Starts listening for purchase updates as soon as the page is shown.
        registerSubscribeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (btnAnimation !=null) {
            btnAnimation.start();
        }
        // A user who gained access while away, for example through a purchase, finds the page
        // closed on return.
        if (VipChecker.hasVipAccess()) {
            finish();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (btnAnimation !=null){
            btnAnimation.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Banner autoplay follows visibility: it stops here and starts again in onStart.
        banner.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the price listener, the event bus registration and any pending close-button or
        // delayed posts, so none of them reach this destroyed activity.
        SkuDetailsCacheManager.getInstance().removeListener(purchaseHistoryListener);
        EventBus.getDefault().unregister(this);
        if (showCloseRunnable != null) {
            removeCallbacks(showCloseRunnable);
            showCloseRunnable = null;
        }
        if (null != delayedRunnable) {
            removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
    }

    @OnClick(R.id.iv_vip_close)
    void onBackClick() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The first close or back press may show a promo instead of leaving; once promoShown is true,
     * or when showPromoForActivity returns false, the page finishes and dismissedByClose is reset.
     */
    private void handleBack() {
        if (promoShown || !SubscribeNavigator.showPromoForActivity(this, sourceName)) {
            finish();
            SubscribeDialogAActivity.dismissedByClose = false;

        } else {
            promoShown = true;
            // The inherited resumed flag is cleared while the promo is up; onStart clears it again
            // when the page comes back into view.
            resumed = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (promoShown) {
            resumed = false;
        }

        banner.startAutoPlay();
    }


    @OnClick(R.id.tv_vip_continue)
    void onContinueBtnClick() {


        // The card-to-plan mapping mirrors refreshPrices: with 2002, card 1 is yearly and card 2
        // monthly; otherwise the reverse.
        if (selectedPlan == 1) {
            if (primaryProductId == 2002) {
                subscribeYearly();
            } else {
                subscribeMonthly();
            }
        } else if (selectedPlan == 2){
            if (primaryProductId == 2002) {
                subscribeMonthly();
            } else {
                subscribeYearly();
            }
        }


        // The click is reported after the purchase call, with whatever the inherited productId
        // holds at that moment.
        StatisticsReporter.report("sub_click", "isfirstoppenapp", firstInTag, "page", "fullscreen", "entrance",
                sourceName, "test","planB", "sku", productId);
    }

    /**
     * Buys the last id listed for the plan; a null or empty list, or an empty last id, starts
     * nothing, and the tag passed along names the click.
     */
    void subscribeMonthly() {
        String[] monthlyIds = VipProducts.getProductIds(2002);
        if (monthlyIds != null && monthlyIds.length != 0) {
            String productId = monthlyIds[monthlyIds.length - 1];
            if (!TextUtils.isEmpty(productId)) {
                startSubscribe(productId, "clickmonth");
            }
        }
    }

    void subscribeYearly() {
        String[] yearlyIds = VipProducts.getProductIds(2003);
        if (yearlyIds != null && yearlyIds.length != 0) {
            String productId = yearlyIds[yearlyIds.length - 1];
            if (!TextUtils.isEmpty(productId)) {
                startSubscribe(productId, "clickyear");
            }
        }
    }

}
