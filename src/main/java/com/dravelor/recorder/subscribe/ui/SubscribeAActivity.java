/*
 * Runs a full-screen subscription page that offers two plan cards, shows their prices and terms,
 * and starts a store purchase for the selected one. initData loads cached or default prices and
 * hands billingListener to SkuDetailsCacheManager; updatePriceTexts then fills the card texts, and
 * updatePaymentTips/setBottomTips build the clickable terms line. Card clicks change selectedPlan,
 * which the continue button maps together with planType to product group 2002 or 2003 before
 * calling the inherited launchPurchase. Lifecycle methods pause and resume the looping banner
 * video and button animation. onDestroy releases the video, unregisters the listeners and cancels
 * delayed tasks.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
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
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.widget.ScaleManager;
import com.dravelor.recorder.widget.TextureVideoView;
import com.superpro.billing.SkuWithType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeAActivity extends BaseSubscribeActivity {
    @BindView(R.id.cl_vip_first)
    View mBgFirst;

    @BindView(R.id.cl_vip_second)
    View mBgSecond;

    @BindView(R.id.iv_vip_first_check)
    ImageView mCheckFirst;

    @BindView(R.id.iv_vip_second_check)
    ImageView mCheckSecond;

    @BindView(R.id.tv_vip_bottom_tip)
    TextView mTvBottomTips;
    /**
     * Still image shown behind the banner video area.
     */
    @BindView(R.id.iv_video_bg)
    ImageView ivVideoBg;

    /**
     * Plays the bundled banner clip; initViews opens it, onPause and onResume stop and restart it,
     * and onDestroy releases it.
     */
    @BindView(R.id.vv_vip_top_banner)
    TextureVideoView mVideoView;

    @BindView(R.id.tv_vip_second)
    TextView mTvSecond;

    @BindView(R.id.iv_vip_close)
    View mCloseView;

    @BindView(R.id.tv_vip_second_tip)
    TextView mTvSecondTip;

    @BindView(R.id.tv_vip_first)
    TextView mTvFirst;

    @BindView(R.id.rl_bottom_view)
    RelativeLayout rlBottomView;

    @BindView(R.id.tv_privacy_police)
    TextView tvPrivacyPolice;

    @BindView(R.id.tv_resore)
    TextView tvResore;

    @BindView(R.id.tv_vip_continue)
    AppCompatTextView tvVipContinue;

    @BindView(R.id.rl_banner)
    ConstraintLayout rlBanner;

    @BindView(R.id.tv_title)
    AppCompatTextView tvTitle;

    @BindView(R.id.tv_people_choice)
    TextView tvPeopleChoice;

    @BindView(R.id.tv_vip_first_tip)
    TextView tvVipFirstTip;

    /**
     * Selected card: 1 for the first card, 2 for the second. initData starts it at 2, and only the
     * card click handlers change it.
     */
    private int selectedPlan;
    /**
     * Read from FrequencyManager in initData and compared with 2002 (and with 2003 in
     * updatePaymentTips) to decide which product group each card and the continue button use.
     */
    private int planType;

    /**
     * Free-trial texts for groups 2002 and 2003, formatted into the card and terms strings.
     */
    private String firstPeriodLabel;
    private String secondPeriodLabel;

    /**
     * Display prices. monthlyPrice keeps the store's formatted price, while yearlyPrice is rebuilt
     * as "currency code + space + amount to two decimals". An empty value selects the no-price
     * string variants.
     */
    private String monthlyPrice;
    private String yearlyPrice;
    /**
     * Per-day prices filled by computeDailyPrices, which each updatePaymentTips call runs.
     */
    private String monthlyDailyPrice;
    private String yearlyDailyPrice;
    /**
     * Set once the exit promo has been shown, so the next back action finishes the page instead of
     * offering it again.
     */
    private boolean hasShownExitDialog;
    /**
     * Background animation of the continue button, taken in initViews, stopped in onPause and
     * restarted in onResume.
     */
    private AnimationDrawable continueAnimation;
    private boolean isFirstOpen;
    /**
     * "firstin" or "nofirstin", worked out once in onCreate and sent with every statistics event
     * from this page.
     */
    private String firstOpenTag;

    /**
     * Opens the page with the entrance name and a flag under fixed extra keys, and stores the
     * callback in the inherited static field dialog, which later pages can reach.
     */
    public static void start(Context context, String from, boolean monthlyAvailable,
                             SubscribeNavigator.SubscribeCallback cb) {
        Intent intent = new Intent(context, SubscribeAActivity.class);
        intent.putExtra("EXTRA_S_E_N", from);
        intent.putExtra("EXTRA_S_MA", monthlyAvailable);
        context.startActivity(intent);
        dialog = cb;
    }

    /**
     * Handed to SkuDetailsCacheManager for both product ids in initData and removed in onDestroy.
     * Its gI parses the same two products as initData and then refreshes the texts.
     */
    private ep billingListener = new ep() {
        @Override
        public void gI(int i, List<SkuDetails> list) {
            // A null or empty list is ignored, leaving the current prices shown.
            if (null != list && !list.isEmpty()) {
                String monthlyId = VipProducts.getPrimaryProductId(2002);
                String yearlyId = VipProducts.getPrimaryProductId(2003);
                for (SkuDetails rd : list) {
                    if (TextUtils.equals(rd.getSku(), monthlyId)) {
                        monthlyPrice = rd.getPrice();
                    } else if (TextUtils.equals(rd.getSku(), yearlyId)) {
                        // The yearly amount comes from micros, not the formatted price: 95990000
                        // micros gives 95.99f, Float.toString gives "95.99", and scaling to 2
                        // digits HALF_UP keeps "95.99", so with code USD the field becomes "USD
                        // 95.99". Going through Float.toString keeps float noise out of the
                        // BigDecimal.
                        float yearlyPriceNumber = rd.getPriceAmountMicros() / 1000000f;
                        BigDecimal bg = new BigDecimal(Float.toString(yearlyPriceNumber));
                        BigDecimal round = bg.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
                        yearlyPrice = rd.getPriceCurrencyCode() + " " + round.toString();
                    }
                }
                // Does nothing while the views are not bound yet, because updatePriceTexts checks
                // mTvFirst first.
                updatePriceTexts();
            }
        }
    };

    @Override
    public void onRegionChanged() {
        updatePriceTexts();
    }

    /**
     * Seeds every text field with defaults from VipProducts, then replaces prices with cached
     * store details where they exist. EventBus registration happens here and is undone in
     * onDestroy.
     */
    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        // The second card starts selected, which matches updatePriceTexts calling
        // updatePaymentTips(true).
        selectedPlan = 2;
        planType = FrequencyManager.getInstance().getFirstSubCount();
        firstPeriodLabel = VipProducts.getFreeTrialText(2002);
        secondPeriodLabel = VipProducts.getFreeTrialText(2003);
        monthlyPrice = VipProducts.getMonthlyPrice();
        yearlyPrice = VipProducts.getYearlyPrice();

        String monthlyProductId = VipProducts.getPrimaryProductId(2002);
        if (!TextUtils.isEmpty(monthlyProductId)) {
            SkuWithType skuWithType = new SkuWithType(monthlyProductId, "subs");
            // A null result leaves the default monthly price in place. The listener is also handed
            // over, so later details can still update the price through gI.
            SkuDetails deails = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, billingListener);
            if (null != deails) {
                String price = deails.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    monthlyPrice = price;
                }
            }
        }

        String yearlyProductId = VipProducts.getPrimaryProductId(2003);
        if (!TextUtils.isEmpty(yearlyProductId)) {
            SkuWithType skuWithType = new SkuWithType(yearlyProductId, "subs");
            SkuDetails details = SkuDetailsCacheManager.getInstance().getSkuDetails(skuWithType, billingListener);
            if (null != details) {
                // Same micros-to-two-decimals conversion as in gI, so cached and later prices look
                // alike.
                float yearlyPriceNumber = details.getPriceAmountMicros() / 1000000f;
                BigDecimal bg = new BigDecimal(Float.toString(yearlyPriceNumber));
                BigDecimal round = bg.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
                yearlyPrice = details.getPriceCurrencyCode() + " " + round.toString();
            }
        }
    }

    /**
     * Fills both cards for the current planType. With planType 2002 the first card shows the
     * yearly price and the second card's tip shows the monthly price; any other planType swaps
     * them. Each missing price falls back to its no-price string.
     */
    private void updatePriceTexts() {
        // mTvFirst being null means the views are not bound yet, so early callbacks from gI or
        // onRegionChanged return without touching views.
        if(mTvFirst !=null){
            if (planType == 2002) {
                mTvSecond.setText(String.format(getResources().getString(R.string.vip_activity_b_second), firstPeriodLabel));
                if (TextUtils.isEmpty(yearlyPrice)) {
                    mTvFirst.setText(R.string.vip_activity_g_first_yearly_no_price);
                } else {
                    mTvFirst.setText(String.format(getResources().getString(R.string.vip_activity_yearly), yearlyPrice));
                    tvVipFirstTip.setText(String.format(getResources().getString(R.string.vip_activity_b_first_yearly_tip), firstPeriodLabel, yearlyPrice ));
                }
                if (TextUtils.isEmpty(monthlyPrice)) {
                    mTvSecondTip.setText(R.string.vip_activity_b_second_monthly_tip_no_price);
                } else {
                        mTvSecondTip.setText(String.format(getResources().getString(R.string.vip_activity_b_second_monthly_tip), monthlyPrice));
                }

            } else {
                mTvSecond.setText(String.format(getResources().getString(R.string.vip_activity_b_second), secondPeriodLabel));

                if (TextUtils.isEmpty(monthlyPrice)) {
                    mTvFirst.setText(R.string.vip_activity_g_first_monthly_no_price);
                } else {

                    mTvFirst.setText(String.format(getResources().getString(R.string.vip_activity_g_first_monthly), monthlyPrice));
                    tvVipFirstTip.setText(String.format(getResources().getString(R.string.vip_activity_b_first_monthly_tip), firstPeriodLabel, monthlyPrice ));

                }
                if (TextUtils.isEmpty(yearlyPrice)) {
                    mTvSecondTip.setText(R.string.vip_activity_b_second_yearly_tip_no_price);
                } else {
                    mTvSecondTip.setText(String.format(getResources().getString(R.string.vip_activity_b_second_yearly_tip), yearlyPrice));

                }
            }
            // Always rebuilds the terms line as if the second card were selected, even when the
            // first card is the current one.
            updatePaymentTips(true);

            if (FrequencyManager.getInstance().isShowBottomText()) {
                mTvBottomTips.setVisibility(View.GONE);
            } else {
                mTvBottomTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isSecond tells which card the terms describe. Monthly terms are chosen when planType is 2002
     * and the second card is meant, or planType is 2003 and the first card is meant. Every other
     * case, including any other planType, gets the yearly terms.
     */
    private void updatePaymentTips(boolean isSecond) {
        // Refreshes the per-day prices from whatever prices are current before the terms are
        // built.
        computeDailyPrices();
        if (planType == 2002 && isSecond || planType == 2003 && !isSecond) {
            // monthly plan
            String content = TextUtils.isEmpty(monthlyPrice) ?
                    String.format(getResources().getString(R.string.subscribe_payment_month_no_price), firstPeriodLabel, firstPeriodLabel) :
                    String.format(getResources().getString(R.string.subscribe_payment_monthly),
                            firstPeriodLabel, firstPeriodLabel, monthlyPrice);

            setBottomTips(content);
        } else {
            // yearly plan
            String content = TextUtils.isEmpty(yearlyPrice) ? String.format(getResources().getString(R.string.subscribe_payment_year_no_price), secondPeriodLabel, secondPeriodLabel) :
                    String.format(getResources().getString(R.string.subscribe_payment_yearly),
                            secondPeriodLabel, secondPeriodLabel, yearlyPrice);

            setBottomTips(content);
        }
    }

    /**
     * Finds the first occurrence of three resource phrases in content and styles them: the
     * cancel-by phrase in bold, the privacy and cancel phrases underlined and opening their help
     * pages.
     */
    private void setBottomTips(String content) {
        String cancelStr = getResources().getString(R.string.subscribe_line_blod_3_day_cancle);
        int cancelStrStartIndex = content.indexOf(cancelStr);
        int cancelStrEndIndex = cancelStrStartIndex + cancelStr.length();


        String privacyStr = getResources().getString(R.string.subscribe_line_privacy);
        int privacyStartIndex = content.indexOf(privacyStr);
        int privacyEndIndex = privacyStartIndex + privacyStr.length();

        String cancleStr = getResources().getString(R.string.subscribe_line_cancle);
        int cancleStartIndex = content.indexOf(cancleStr);
        int cancleEndIndex = cancleStartIndex + cancleStr.length();

        // The links are added only when both the privacy and the cancel phrase are found, because
        // their spans use the indexes directly and -1 would be out of range. Otherwise the text is
        // set plain and even the bold phrase is dropped.
        if (privacyStartIndex != -1 && cancleStartIndex != -1) {
            SpannableStringBuilder span = new SpannableStringBuilder(content);

            // The bold phrase is optional; a missing phrase only skips its span.
            if (cancelStrStartIndex != -1) {
                span.setSpan(new StyleSpan(Typeface.BOLD), cancelStrStartIndex, cancelStrEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            span.setSpan(new UnderlineSpan(), privacyStartIndex, privacyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan privacyCickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppUtils.openUrl(AppContext.getAppContext(), "http://privacy-policy.example/");
                }

            };
            span.setSpan(privacyCickableSpan, privacyStartIndex, privacyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            span.setSpan(new UnderlineSpan(), cancleStartIndex, cancleEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan cancleCickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppUtils.openUrl(AppContext.getAppContext(), "https://subscription-help.example/");
                }

            };
            span.setSpan(cancleCickableSpan, cancleStartIndex, cancleEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // A transparent highlight and the normal text color keep the links looking like plain
            // text, and LinkMovementMethod is needed for the ClickableSpans to get taps.
            mTvBottomTips.setHighlightColor(getResources().getColor(R.color.transparent));
            mTvBottomTips.setLinkTextColor(mTvBottomTips.getCurrentTextColor());
            mTvBottomTips.setMovementMethod(LinkMovementMethod.getInstance());
            mTvBottomTips.setText(span);
        } else {
            mTvBottomTips.setText(content);
        }
    }


    /**
     * Sets up the visible page: price texts, the close button shown after a delay, bottom view
     * stretching, the banner video, the button animation, the highlighted literal and the link
     * texts.
     */
    @Override
    protected void initViews() {
        StatusBarUtil.setTranslucentForImageView(SubscribeAActivity.this, 0, null);
        updatePriceTexts();

        // The close button appears only 1000 ms after the page opens; onDestroy cancels the
        // runnable if the page closes earlier.
        runDelayed(showCloseRunnable, 1000);

        // Runs once, after the first layout pass, when the bottom view's window position is known,
        // and removes itself at once so later layouts don't grow the margin again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] position = new int[2];
                View rlBottomView = findViewById(R.id.rl_bottom_view);
                rlBottomView.getLocationInWindow(position);
                // stretch the bottom view down to the screen bottom
                if (position[1] + rlBottomView.getHeight() < DensityUtil.getScreenHeight()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBottomView.getLayoutParams();
                    // The margin is set to the whole gap, not added to: with screen height 2000,
                    // view top at 1500 and height 300, the view ends at 1800, so topMargin becomes
                    // 200 and the view then ends at the screen bottom.
                    params.topMargin = DensityUtil.getScreenHeight() - position[1] - rlBottomView.getHeight();
                    rlBottomView.setLayoutParams(params);
                }
            }
        });
        // Looping is off; onCompleted restarts the clip itself, so there is a pause between
        // rounds.
        mVideoView.setPlayLooping(false);
        mVideoView.setScaleType(ScaleManager.ScaleType.FIT_CENTER);
        Uri carUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vip_banner_v_2);
        mVideoView.setVideoURI(carUri);

        mVideoView.setVideoStateListener(new TextureVideoView.VideoStateListener() {
            @Override
            public void onStarted(MediaPlayer player, int what) {
            }

            @Override
            public void onCompleted(MediaPlayer player, int what) {
                // replay from the start after a short pause
                runDelayed(new Runnable() {
                    // The check matters because the restart runs 1000 ms later, when the page may
                    // be finishing and the view released.
                    @Override
                    public void run() {
                        if (mVideoView != null && !isFinishing()) {
                            mVideoView.seekTo(0);
                            mVideoView.start();
                        }
                    }
                }, 1000);

            }

            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            }

            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent, int scene, int value) {

            }

            @Override
            public boolean onDownloadProgress(MediaPlayer player, int downloadSpeed, int undownloadSize, int state) {
                return false;
            }

            @Override
            public boolean onError(MediaPlayer player, int errorType, int what, int scene) {
                return false;
            }
        }, 11);

        // The video is only opened here; onResume starts it when it is not playing.
        mVideoView.openVideo();
        // The cast assumes the continue button's background drawable is an AnimationDrawable;
        // anything else throws ClassCastException here.
        continueAnimation = (AnimationDrawable) tvVipContinue.getBackground();
        continueAnimation.start();
        TextView continueView = (TextView) findViewById(R.id.tv_vip_continue);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView peopleChoiceView = (TextView) findViewById(R.id.tv_people_choice);

        // Colors the fixed literal in the people-choice text, 6 characters long. If the literal is
        // missing, indexOf gives -1, setSpan throws, and the catch leaves the text uncolored.
        try {
            String text = peopleChoiceView.getText().toString();
            int peopleIdx = text.indexOf("92.89%");
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6F61")), peopleIdx, peopleIdx + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            peopleChoiceView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Typefaces are applied per text group through TypefaceHelper; the card texts get
        // different ones again whenever selection changes.
        TypefaceHelper.applyEmphasisTypeface(mTvBottomTips, continueView, peopleChoiceView);
        TypefaceHelper.applyTitleTypeface(titleView);
        TypefaceHelper.applyBodyTypeface(mTvFirst, mTvSecond, tvPrivacyPolice, tvResore);
        TypefaceHelper.applyButtonTypeface(tvVipContinue, tvPeopleChoice);
        TypefaceHelper.applyEmphasisTypeface(mTvSecondTip, tvVipFirstTip);
        // Turns the privacy and restore labels into links, using the text each already holds.
        setupLinkText(tvPrivacyPolice.getText().toString(), tvPrivacyPolice);
        setupLinkText(tvResore.getText().toString(), tvResore);

    }

    /**
     * Makes all of tvView's text one link whose action depends on the view id: the privacy label
     * opens the policy page, and the restore label closes the page for a VIP user or else shows a
     * toast and calls registerSubscribeListener again.
     */
    private void setupLinkText(String str, TextView tvView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                switch (widget.getId()) {
                    case R.id.tv_privacy_police:
                        AppUtils.openUrl(AppContext.getAppContext(),
                                "http://privacy-policy.example/");
                        break;
                    case R.id.tv_resore:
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
                // Draws the link in the light selected color with an underline, in place of the
                // default link color.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.subscribe_text_select_color_light));
                ds.setUnderlineText(true);
            }
        };

        // The span covers 0 to tvView.length(), the length of the text the view holds when called;
        // callers pass that same text as str, so the range matches.
        ssb.setSpan(clickableSpan, 0, tvView.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Highlight color 0 is fully transparent, so tapping shows no highlight box.
        tvView.setHighlightColor(0);
        tvView.setText(ssb);
        tvView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_a;
    }

    /**
     * Holds the last scheduled refresh so onDestroy can cancel it.
     */
    private Runnable delayedRefreshTask;

    /**
     * After the parent handles the change, price texts are refreshed 800 ms later. The field is
     * replaced with the new runnable, so only the latest one can be cancelled in onDestroy.
     */
    @Override
    public void onBuyUserChanged(String source, int freq) {
        super.onBuyUserChanged(source, freq);
        if (delayedRefreshTask != null) {
            delayedRefreshTask = null;
        }
        delayedRefreshTask = new Runnable() {
            @Override
            public void run() {
                updatePriceTexts();
            }
        };
        runDelayed(delayedRefreshTask, 800);
    }

    /**
     * Goes through the purchases until one whose iE() value appears in the product ids of group
     * 2002 or 2003, reports a single sub_success event with that id, and returns true. Null lists,
     * null items and null ids are skipped, and false comes back when nothing matches.
     */
    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean isMonthPurMatch = false;
        boolean isYearPreMatch = false;
        if (null != purchases) {
            for (ck vp : purchases) {

                if (vp != null) {
                    String productid = vp.iE();
                    if (productid != null) {
                        String[] monthlyProductIdS = VipProducts.getProductIds(2002);
                        String[] yearlyProductIdS = VipProducts.getProductIds(2003);
                        for (String product : monthlyProductIdS) {
                            if (TextUtils.equals(productid, product)) {
                                isMonthPurMatch = true;
                                break;
                            }
                        }
                        // The yearly ids are checked only when no monthly id matched, so each
                        // purchase counts for one group.
                        if (!isMonthPurMatch) {
                            for (String product : yearlyProductIdS) {
                                if (TextUtils.equals(productid, product)) {
                                    isYearPreMatch = true;
                                    break;
                                }
                            }
                        }
                        if (isMonthPurMatch || isYearPreMatch) {
                            StatisticsReporter.reportGrowing("sub_success"
                                    , "isfirstoppenapp", firstOpenTag, "page",
                                    "fullscreen",
                                    "entrance", sourceName, "test", "planA",
                                    "sku", productid);
                            // Stops at the first match, so one event is reported even if several
                            // purchases match.
                            break;
                        }
                    }
                }
            }
        }
        return isMonthPurMatch || isYearPreMatch;
    }

    @Override
    protected void onSubscribeSuccess() {
    }

    /**
     * Page name used by the inherited code for this layout.
     */
    @Override
    public String getPage() {
        return "fullscreenA";
    }

    @Override
    public boolean isPaid() {
        return true;
    }


    /**
     * Shows the close button; the null check covers a page whose views were never bound.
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
     * Works out the first-open tag before reporting sub_show and only then clears the stored flag,
     * so the first showing is reported as firstin and later ones as nofirstin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class binds the views, or finishes the page without a layout for a VIP user.
        if (isFinishing()) {
            return;
        }
        isFirstOpen = AppSettings.isFirstInSubA();
        firstOpenTag = isFirstOpen ? "firstin" : "nofirstin";

        StatisticsReporter.reportGrowing("sub_show"
                , "isfirstoppenapp", firstOpenTag, "page",
                "fullscreen",
                "entrance", sourceName, "test", "planA");

        AppSettings.clearFirstInSubA();
        // Starts listening for purchase results for the whole life of the page.
        registerSubscribeListener();
    }

    /**
     * Closes the page when VIP access exists, e.g. after a purchase made while it was paused, and
     * otherwise restarts the button animation and the video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (VipChecker.hasVipAccess()) {
            finish();
        }
        if (null != continueAnimation) {
            continueAnimation.start();
        }
        if (mVideoView != null && mVideoView.isPlaying() == false) {
            mVideoView.start();
        }
    }

    /**
     * Stops the animation and pauses only a playing video, matching what onResume restarts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (continueAnimation != null) {
            continueAnimation.stop();
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * The close button and system back share handleBack, so both follow the same promo-then-finish
     * steps.
     */
    @OnClick(R.id.iv_vip_close)
    void onBackClick() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The first back action asks SubscribeNavigator to show the promo for this entrance. When it
     * is shown, the page stays open and the flag is set; the next back action, or a promo that is
     * not shown, finishes the page and clears SubscribeDialogAActivity.dismissedByClose.
     */
    private void handleBack() {
        if (hasShownExitDialog || !SubscribeNavigator.showPromoForActivity(SubscribeAActivity.this, sourceName)) {
            finish();
            SubscribeDialogAActivity.dismissedByClose = false;
        } else {
            hasShownExitDialog = true;
            // Clears the inherited resumed flag while the promo is on top; onStart clears it again
            // when the page comes back.
            resumed = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasShownExitDialog) {
            resumed = false;
        }
    }

    /**
     * Maps the selected card to a product group: first card with planType 2002 buys from group
     * 2003, second card with planType 2002 buys from group 2002, and any other planType swaps the
     * two. A selectedPlan other than 1 or 2 buys nothing but still reports the click.
     */
    @OnClick(R.id.tv_vip_continue)
    void onContinueBtnClick() {
        if (selectedPlan == 1) {
            if (planType == 2002) {
                postRetainEvent();
            } else {
                returnToMain();
            }
        } else if (selectedPlan == 2) {
            if (planType == 2002) {
                returnToMain();
            } else {
                postRetainEvent();
            }
        }
        // productId is the inherited field, so the reported sku is whatever the parent holds at
        // this moment.
        StatisticsReporter.reportGrowing("sub_click"
                , "isfirstoppenapp", firstOpenTag, "page",
                "fullscreen",
                "entrance", sourceName, "test", "planA",
                "sku", productId);
    }

    /**
     * Buys the last id of group 2002 with the "clickmonth" tag; a null or empty list, or an empty
     * last id, makes it return without buying.
     */
    void returnToMain() {
        String[] productIds = VipProducts.getProductIds(2002);
        if (null == productIds || productIds.length == 0 || TextUtils.isEmpty(productIds[productIds.length - 1])) {
            return;
        }
        launchPurchase(productIds[productIds.length - 1], "clickmonth");
    }


    /**
     * Same as returnToMain but uses the last id of group 2003 and the "clickyear" tag.
     */
    void postRetainEvent() {
        String[] productIds = VipProducts.getProductIds(2003);
        if (null == productIds || productIds.length == 0 || TextUtils.isEmpty(productIds[productIds.length - 1])) {
            return;
        }
        launchPurchase(productIds[productIds.length - 1], "clickyear");
    }

    /**
     * Clicks on the card that is already selected do nothing. Otherwise the two cards swap their
     * looks, the terms are rebuilt for the first card, and only the first card's tip stays
     * visible.
     */
    @OnClick(R.id.cl_vip_first)
    void onFirstBtnClick() {
        if (selectedPlan != 1) {

            selectedPlan = 1;
            setFirstPlanSelected(true);
            setSecondPlanSelected(false);
            updatePaymentTips(false);
            tvVipFirstTip.setVisibility(View.VISIBLE);
            mTvSecondTip.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of onFirstBtnClick for the second card, rebuilding the terms with isSecond true.
     */
    @OnClick(R.id.cl_vip_second)
    void onSecondBtnClick() {

        if (selectedPlan != 2) {
            selectedPlan = 2;
            setSecondPlanSelected(true);
            setFirstPlanSelected(false);
            updatePaymentTips(true);
            tvVipFirstTip.setVisibility(View.GONE);
            mTvSecondTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted when a subscribe page closes; this page finishes 150 ms later on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFinishEvent(SubscribeClosedEvent event) {
        ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish();

            }
        }, 150);
    }

    /**
     * Undoes what initData, initViews and onBuyUserChanged set up: the video, the billing
     * listener, the EventBus registration and both delayed runnables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
        SkuDetailsCacheManager.getInstance().removeListener(billingListener);
        EventBus.getDefault().unregister(this);

        if (showCloseRunnable != null) {
            cancelDelayed(showCloseRunnable);
            showCloseRunnable = null;
        }
        if (delayedRefreshTask != null) {
            cancelDelayed(delayedRefreshTask);
            delayedRefreshTask = null;
        }
    }

    /**
     * Switches the first card between its selected look (background, check icon, emphasis font,
     * select color) and its plain look; callers always set the other card to the opposite state.
     */
    private void setFirstPlanSelected(boolean isSelect) {
        if (isSelect) {
            mBgFirst.setBackgroundResource(R.drawable.sub_text_bg_selected);
            mCheckFirst.setImageResource(R.drawable.icon_sub_a_check_on);
            TypefaceHelper.applyEmphasisTypeface(mTvFirst);
            mTvFirst.setTextColor(getResources().getColor(R.color.subscribe_text_select_color));
        } else {
            mBgFirst.setBackground(null);
            mCheckFirst.setImageResource(R.drawable.icon_sub_a_check_off);
            TypefaceHelper.applyNormalTypeface(mTvFirst);
            mTvFirst.setTextColor(getResources().getColor(R.color.subscribe_text_un_select_color));
        }
    }

    private void setSecondPlanSelected(boolean isSelect) {
        if (isSelect) {
            mBgSecond.setBackgroundResource(R.drawable.sub_text_bg_selected);
            mCheckSecond.setImageResource(R.drawable.icon_sub_a_check_on);
            TypefaceHelper.applyEmphasisTypeface(mTvSecond);
            mTvSecond.setTextColor(getResources().getColor(R.color.subscribe_text_select_color));
        } else {
            mBgSecond.setBackground(null);
            mCheckSecond.setImageResource(R.drawable.icon_sub_a_check_off);
            TypefaceHelper.applyNormalTypeface(mTvSecond);
            mTvSecond.setTextColor(getResources().getColor(R.color.subscribe_text_un_select_color));
        }
    }


    /**
     * Turns each non-empty price into a per-day string by taking the first "digits.digits" number,
     * dividing it (by 30.4 for monthly, 365 for yearly) and rounding HALF_UP to 2 places, then
     * putting back whatever came before the number. An empty price leaves its daily value
     * unchanged.
     */
    private void computeDailyPrices() {
        if (!TextUtils.isEmpty(monthlyPrice)) {
            try {
                Pattern pattern = Pattern.compile("(\\d+\\.\\d+)");
                Matcher matcher = pattern.matcher(monthlyPrice);
                // When no decimal number is found, e.g. a price written without a decimal point,
                // group(1) throws IllegalStateException and the catch stores the fixed fallback
                // string.
                matcher.find();
                String pricePush = matcher.group(1);
                double price = null == pricePush ? 29.99 : Double.valueOf(pricePush);
                // Example: "USD 9.99" gives 9.99 / 30.4 = 0.3286, rounded to 0.33, so the result
                // is "USD 0.33". The double is appended as is, so 0.30 would show as "0.3".
                double dailyPrice = new BigDecimal(price / 30.4).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                monthlyDailyPrice = monthlyPrice.substring(0, monthlyPrice.indexOf(matcher.group(1))) + dailyPrice;
            } catch (Exception e) {
                monthlyDailyPrice = "USD 0.99";
            }
        }

        if (!TextUtils.isEmpty(yearlyPrice)) {
            try {
                Pattern pattern = Pattern.compile("(\\d+\\.\\d+)");
                Matcher matcher = pattern.matcher(yearlyPrice);
                matcher.find();
                String pricePush = matcher.group(1);
                double price = null == pricePush ? 95.99 : Double.valueOf(pricePush);
                // Example: "USD 95.99" gives 95.99 / 365 = 0.2630, rounded to 0.26, so the result
                // is "USD 0.26". Text after the number is dropped.
                double dailyPrice = new BigDecimal(price / 365).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                yearlyDailyPrice = yearlyPrice.substring(0, yearlyPrice.indexOf(matcher.group(1))) + dailyPrice;
            } catch (Exception e) {
                yearlyDailyPrice = "USD 0.26";
            }
        }
    }
}
