/*
 * Shows a subscription card with a countdown, a buy action and a price tip. The countdown covers
 * 72 hours from a start time stored in SettingsStore, so it carries on across launches.
 * startCountDown recomputes the remaining time from that stored start and replaces any running
 * CountDownTimer. The attach, detach and visibility callbacks set the attached flag and stop or
 * restart the timer, and becoming visible also sends show statistics. Inflation fills the view
 * fields, starts the first countdown, makes the action post a PayEvent on EventBus, and sizes and
 * fills the tip by region.
 */
package com.dravelor.recorder.subscribe.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.event.PayEvent;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.RegionChecker;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.DensityUtil;
import com.superpro.billing.SkuWithType;

import org.greenrobot.eventbus.EventBus;

public class MainVipItemView extends RelativeLayout {
    /**
     * 1000*60*60*72 = 259,200,000 ms, which stays inside int range before it widens to long.
     */
    final long COUNTDOWN_DURATION = 1000*60 * 60 * 72;
    TextView titleView;
    TextView countdownView;
    TextView actionView;
    long startTime;
    /**
     * Gates startCountDown. It is set false on detach or when hidden, so no new timer starts while
     * the card cannot be seen.
     */
    boolean attached;
    /**
     * Each start cancels the previous timer, so ticks never come from two timers at once.
     */
    CountDownTimer countDownTimer;

    public MainVipItemView(Context context) {
        this(context, null);
    }

    public MainVipItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MainVipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.tv_vip_title);
        countdownView = (TextView)findViewById(R.id.tv_vip_countdown);
        actionView = (TextView)findViewById(R.id.tv_vip_action);
        // Must come before startCountDown, which measures elapsed time from startTime. startTime
        // is read only here.
        startTime = getCountDownStartTime();

        attached = true;
        startCountDown();

        // Read once at inflation, so every click posts this value even if the count changes later.
        final int firstSubCount = FrequencyManager.getInstance().getFirstSubCount();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                EventBus.getDefault().post(new PayEvent(firstSubCount));
            }
        });

        TextView tvTip = (TextView) findViewById(R.id.tv_card_tip);
        // In this branch the tip is collapsed by giving it zero height and zero top margin instead
        // of hiding it, and its text is left unset.
        if(!RegionChecker.getInstance().isOutsideChina()){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvTip.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.height = 0;
            tvTip.setLayoutParams(layoutParams);
        }else{
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvTip.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dpToPx(11.3f);
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            tvTip.setLayoutParams(layoutParams);
            // Only 2002 and 2003 set text: 2002 uses the monthly string resources and 2003 the
            // yearly ones. Any other value leaves the tip sized but keeps the layout's text.
            switch (firstSubCount){
                case 2002:
                    String productId = VipProducts.getPrimaryProductId(2002);
                    if(!TextUtils.isEmpty(productId)){
                        SkuWithType skuWithType = new SkuWithType(productId,"subs");
                        SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getCachedSkuDetails(skuWithType);
                        String price = null;
                        if(skuDetails != null){
                            price = skuDetails.getPrice();
                        }
                        // Uses the cached billing price when the cache has details with a
                        // non-empty price, and the fixed price string otherwise. An empty product
                        // id sets no text at all.
                        if(TextUtils.isEmpty(price)){
                            tvTip.setText(getContext().getString(R.string.vip_dialog_tip,getContext().getString(R.string.vip_price_monthly),getContext().getString(R.string.vip_type_month)));
                        }else{
                            tvTip.setText(getContext().getString(R.string.vip_dialog_tip,price,getContext().getString(R.string.vip_type_month)));
                        }
                    }
                    break;
                case 2003:
                    productId = VipProducts.getPrimaryProductId(2003);
                    if(!TextUtils.isEmpty(productId)){
                        SkuWithType skuWithType = new SkuWithType(productId,"subs");
                        SkuDetails skuDetails = SkuDetailsCacheManager.getInstance().getCachedSkuDetails(skuWithType);
                        String price = null;
                        if(skuDetails != null){
                            price = skuDetails.getPrice();
                        }
                        if(TextUtils.isEmpty(price)){
                            tvTip.setText(getContext().getString(R.string.vip_dialog_tip,getContext().getString(R.string.vip_price_yearly),getContext().getString(R.string.vip_type_year)));
                        }else{
                            tvTip.setText(getContext().getString(R.string.vip_dialog_tip,price,getContext().getString(R.string.vip_type_year)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        TypefaceHelper.applyDefault(titleView, countdownView,tvTip);
        TypefaceHelper.applyBold(actionView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // countDownRunnable is assigned at construction, so this check mostly guards against
        // attaching before inflation has set countdownView. Restarting recomputes the remaining
        // time, so time spent detached still counts.
        if(attached && countDownRunnable != null && countdownView != null){
            removeCallbacks(countDownRunnable);
            startCountDown();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The branches mirror attach and detach. reportCardShow runs on every change to VISIBLE,
        // not only the first.
        if (visibility == VISIBLE) {
            attached = true;
            if(attached && countDownRunnable != null && countdownView != null){
                removeCallbacks(countDownRunnable);
                startCountDown();
            }
            reportCardShow();
        }else{
            attached = false;
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        }
    }

    public void reportCardShow(){
        StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel()+"_card_card_show");
        // The first report after the flag is set says "firstin". Clearing the flag right after
        // makes later reports say "nofirstin".
        StatisticsReporter.reportGrowing("sub_show", "isfirstoppenapp", AppSettings.isFirstInSubCard()?"firstin":"nofirstin", "page", "card", "entrance", "homePage");
        AppSettings.clearFirstInSubCard();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            startCountDown();
        }
    };

    private void startCountDown(){
        if(attached){
            // Example: if the start was 10 hours ago, wait = 259,200,000 - 36,000,000 =
            // 223,200,000 ms, which is 62 hours. Once 72 hours have passed, wait is zero or
            // negative and the timer finishes without ticking.
            long wait = COUNTDOWN_DURATION - (System.currentTimeMillis() - startTime);
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            // Shows the view again because an earlier onFinish may have set it to GONE.
            if(countdownView.getVisibility() != VISIBLE){
                countdownView.setVisibility(VISIBLE);
            }
            // Ticks every 150 ms so the millisecond field keeps changing on screen.
            countDownTimer = new CountDownTimer(wait, 150L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText(formatTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    countdownView.setVisibility(GONE);
                }
            }.start();
        }
    }

    /**
     * Splits millis into hours, minutes, seconds and milliseconds by repeated division and
     * subtraction. It pads the first three to two digits and milliseconds to three. Example:
     * 3,723,004 gives 1 h with 123,004 left, then 2 min with 3,004 left, then 3 s and 4 ms, so
     * "01:02:03:004". Hours above 99 print in full, and the whole window reads "72:00:00:000".
     */
    public final String formatTime(long millis){
        int[] timeArrays = new int[]{1000*60*60, 1000*60, 1000, 1};
        StringBuilder sbt = new StringBuilder();
        for(int i=0; i<timeArrays.length; ++i){
            long value = millis / timeArrays[i];
            millis -= (value*timeArrays[i]);
            if(i  == 3){
                if(value>=0L && value <= 9L){
                    sbt.append('0').append('0');
                }else if(value > 9L && value <100L){
                    sbt.append('0');
                }
            }else {
                if(value >= 0 && value <= 9){
                    sbt.append('0');
                }
            }
            sbt.append(String.valueOf(value));
            if(i != timeArrays.length-1){
                sbt.append(':');
            }
        }
        return sbt.toString();
    }

    public static long getCountDownStartTime() {
        //读取存储的时间
        long time = SettingsStore.getInstance().getLong("co_do_s_t");
        // A value of zero or less means no start time is stored yet, so the current time is saved
        // and the 72-hour window begins now. Later calls return that same stored value.
        if(time <= 0) {
            time = System.currentTimeMillis();
            saveCountDownStartTime(time);
        }
        return time;
    }

    /**
     * Overwriting the start only affects views inflated afterwards, since startTime is read in
     * onFinishInflate.
     */
    public static void saveCountDownStartTime(long startTime) {
        SettingsStore.getInstance().put("co_do_s_t", startTime);
    }


    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);

    }
}
