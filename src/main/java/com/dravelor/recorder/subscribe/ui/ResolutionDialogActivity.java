/*
 * Shows a dialog-style screen that lists recording resolutions. Picking a free resolution saves it
 * to settings and starts recording, while picking a VIP one starts a subscription purchase or a
 * promo. initData loads prices, resolution labels and the width/height table, and initViews builds
 * one ResolutionItem row per label; row taps go through onResolutionClicked. Purchase state is
 * shared through pendingPurchase and subscribed: startSubscribe sets the first, hasValidPurchase
 * or onPurchaseError sets the second, and checkPendingPurchase in onResume reacts when a started
 * purchase did not complete. billingListener can refresh prices later and then redraws the bottom
 * tip.
 */
package com.dravelor.recorder.subscribe.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;
import com.android.billingclient.api.ep;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleTextView;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.event.RecordStateEvent;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.dravelor.recorder.ui.settings.SettingDlgRadioItem;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.ToastUtils;
import com.superpro.billing.SkuWithType;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.videoconfig.Pair;
import com.dravelor.recorder.videoconfig.VideoConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResolutionDialogActivity extends BaseSubscribeActivity {
    @BindView(R.id.tv_action)
    RippleTextView mBtnConfirm;
    @BindView(R.id.tv_remind)
    TextView mTvReminding;
    @BindView(R.id.ll_resolution_parent)
    LinearLayout mResolutionParent;
    @BindView(R.id.tv_tip)
    TextView mTvBottomTip;
    /**
     * Rows built in initViews in the same order as shortResolutions; onResolutionClicked walks
     * this list to clear the rows that were not tapped.
     */
    private List<ResolutionItem> resolutionItems;
    /**
     * Whether the remind box is ticked; only onCleanup reads it, when the activity is destroyed.
     */
    private boolean remindChecked;
    private String[] shortResolutions;
    private String[] vipResolutions;
    /**
     * Maps each index of VideoConfig.getResolutions() to a "WIDTHxHEIGHT" string. applyResolution
     * looks it up with the index of the chosen label in shortResolutions, so both lists are
     * assumed to share indexing.
     */
    private HashMap<Integer, String> resolutionMap;
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    /**
     * Null until a purchase result is known; checkPendingPurchase acts only once it is non-null
     * and false.
     */
    private Boolean subscribed;
    /**
     * Set by startSubscribe and cleared by checkPendingPurchase once the started purchase is seen
     * to have failed.
     */
    private boolean pendingPurchase;
    private String monthlyPrice;
    private String yearlyPrice;
    /**
     * Compared with 2002 to choose the month tip and the month purchase; any other value takes the
     * year path.
     */
    private int subscribeType;
    private int entrance;
    private boolean firstInApp;


    /**
     * Passes both entrance values as extras and keeps the callback in the inherited static field
     * dialog. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
     */
    public static void start(Context context, String entrance, SubscribeNavigator.SubscribeCallback callback, int subscribeEntrance) {
        Intent intent = new Intent(context, ResolutionDialogActivity.class);
        intent.putExtra("EXTRA_S_E_N", entrance);
        intent.putExtra("EXTRA_S_E", subscribeEntrance);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-open flag is read once and then cleared, so only this instance reports
        // "firstin" and later launches report "nofirstin".
        firstInApp = AppSettings.isFirstOpen();
        if (firstInApp) {
            AppSettings.clearFirstOpen();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the billing flow, which is where a
        // cancelled purchase is noticed.
        checkPendingPurchase();
        StatisticsReporter.reportGrowing("sub_show", "isfirstoppenapp", firstInApp ? "firstin" : "nofirstin", "page", "popupresolution", "entrance", sourceName, "test", "null");
    }

    @Override
    protected void onPurchaseError(int responseCode) {
        super.onPurchaseError(responseCode);
        // Only a still-unknown state becomes false; a result already stored by hasValidPurchase is
        // kept.
        if (subscribed == null) {
            subscribed = false;
        }
    }

    @Override
    public void onRegionChanged() {
        updateBottomTip();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resolution;
    }

    @Override
    protected void initData() {
        super.initData();
        // Launch entrance code, later forwarded as the "Entrance" extra to the recording and
        // permission screens.
        entrance = getIntent().getIntExtra("EXTRA_S_E", 0);
        subscribeType = FrequencyManager.getInstance().getFirstSubCount();
        this.monthlyPrice = VipProducts.getMonthlyPrice();
        this.yearlyPrice = VipProducts.getYearlyPrice();
        // Defaults come from VipProducts and are replaced by cached SkuDetails when available.
        // billingListener is passed in so later results can update the prices, and onDestroy
        // removes it.
        final String monthlyKey = VipProducts.getSku(2002);
        if (!TextUtils.isEmpty(monthlyKey)) {
            SkuWithType monthSubs = new SkuWithType(monthlyKey, "subs");
            SkuDetails record = SkuDetailsCacheManager.getInstance().getSkuDetails(monthSubs, billingListener);
            if (record != null) {
                String tmp = record.getPrice();
                if (!TextUtils.isEmpty(tmp)) {
                    this.monthlyPrice = tmp;
                }
            }
        }
        final String yearlyKey = VipProducts.getSku(2003);
        if (!TextUtils.isEmpty(yearlyKey)) {
            SkuWithType yearSubs = new SkuWithType(yearlyKey, "subs");
            SkuDetails record = SkuDetailsCacheManager.getInstance().getSkuDetails(yearSubs, billingListener);
            if (record != null) {
                // The yearly price is rebuilt from micros rather than taken as the formatted
                // string. For example, 12000000 micros becomes 12.0, is rounded half-up to two
                // decimals as "12.00", and with currency code USD gives "USD 12.00".
                BigDecimal bigDecimal = new BigDecimal(Float.toString(record.getPriceAmountMicros() / (float) 1000000));
                BigDecimal newBigDecimal = bigDecimal.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
                this.yearlyPrice = record.getPriceCurrencyCode() + " " + newBigDecimal.toString();
            }
        }
        this.shortResolutions = getResources().getStringArray(R.array.short_video_resolutions);
        this.vipResolutions = getResources().getStringArray(R.array.vip_video_resolutions);

        // Index i holds the i-th configured pair as a string such as "1280x720"; a null list
        // leaves the map empty.
        this.resolutionMap = new HashMap<>();
        List<Pair<Integer, Integer>> oriPairs = VideoConfig.getResolutions();
        if (oriPairs != null) {
            int size = oriPairs.size();
            for (int i = 0; i < size; i++) {
                int width = oriPairs.get(i).first;
                int height = oriPairs.get(i).second;
                resolutionMap.put(i, width + "x" + height);
            }
        }
        checkedIcon = getResources().getDrawable(R.drawable.icon_box_check);
        uncheckedIcon = getResources().getDrawable(R.drawable.icon_box);
        remindChecked = false;
    }

    @Override
    protected void initViews() {
        this.resolutionItems = new ArrayList<>();
        // Adds one row per short label. The ResolutionItem constructor marks a row as VIP when its
        // label is also in vipResolutions, so initData must have filled both arrays first.
        for (String item : shortResolutions) {
            ResolutionItem resolutionItem = new ResolutionItem(item);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mResolutionParent.addView(resolutionItem.getView(), layoutParams);
            resolutionItems.add(resolutionItem);
        }
        updateBottomTip();
        mBtnConfirm.setMask(R.drawable.svip_btn_bg);
        TextView mtvTitle = findViewById(R.id.tv_resolution_title);
        TypefaceHelper.applyHeadline(mtvTitle,mBtnConfirm);
        TypefaceHelper.applyCaption(mTvBottomTip);
    }

    /**
     * Called from initViews, onRegionChanged and billingListener. The null check covers calls made
     * while the bound view is absent, since the binding both sets and clears mTvBottomTip.
     */
    private void updateBottomTip() {
        if (mTvBottomTip != null) {
            // With subscribeType 2002 the month text with monthlyPrice is used, otherwise the year
            // text with yearlyPrice; an empty price falls back to the matching no-price string.
            if (subscribeType == 2002) {

                mTvBottomTip.setText(TextUtils.isEmpty(monthlyPrice) ?
                        String.format(getResources().getString(R.string.subscribe_retain_month_no_price)) :
                        String.format(getResources().getString(R.string.subscribe_retain_month), monthlyPrice));
            } else {
                mTvBottomTip.setText(TextUtils.isEmpty(yearlyPrice) ?
                        String.format(getResources().getString(R.string.vip_dialog_tip_no_price)) :
                        String.format(getResources().getString(R.string.vip_dialog_tip), yearlyPrice, getString(R.string.vip_type_year)));

            }
            // FrequencyManager decides visibility on every update, whichever text was chosen.
            if (FrequencyManager.getInstance().isShowBottomText()) {
                mTvBottomTip.setVisibility(View.VISIBLE);
            } else {
                mTvBottomTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean requiresPortrait() {
        return false;
    }

    @OnClick(R.id.tv_remind)
    public void onRemindingClick() {
        toggleReminding();
    }

    /**
     * Swaps the flag and the left drawable together, so the icon always matches remindChecked.
     */
    private void toggleReminding() {
        if (remindChecked) {
            remindChecked = false;
            mTvReminding.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
        } else {
            remindChecked = true;
            mTvReminding.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
        }
    }

    @Override
    protected boolean hasValidPurchase(List<ck> purchases) {
        boolean subMonth = false;
        boolean subYear = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase == null) {
                    continue;
                }
                String sku = purchase.iE();
                if (sku == null) {
                    continue;
                }
                final String[] monthly = VipProducts.getSkuList(2002);
                final String[] yearly = VipProducts.getSkuList(2003);
                for (String id : monthly) {
                    if (TextUtils.equals(sku, id)) {
                        subMonth = true;
                        break;
                    }
                }
                if (!subMonth) {
                    for (String id : yearly) {
                        if (TextUtils.equals(sku, id)) {
                            subYear = true;
                            break;
                        }
                    }
                }
                if (subMonth || subYear) {
                    StatisticsReporter.reportGrowing("sub_success", "isfirstoppenapp", firstInApp ? "firstin" : "nofirstin", "page", "popupresolution", "entrance", sourceName, "test", "null", "sku", sku);
                    break;
                }
            }
        }
        subscribed = subMonth || subYear;
        return subscribed;
    }

    @Override
    protected void onSubscribeSuccess() {
    }

    @Override
    public String getPage() {
        return "popupresolution";
    }

    @Override
    public boolean isPaid() {
        return true;
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    /**
     * Closes with no transition animation; used by the back press and after a free resolution is
     * applied.
     */
    void returnToMain() {
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
    }

    /**
     * Returns true only when a started purchase ended with subscribed false. The flag is cleared
     * so this fires once per attempt, the cancel is recorded, and the result of
     * RateManager.tryShowVipDialog is returned so callers can stop.
     */
    private boolean checkPendingPurchase() {
        if (pendingPurchase && subscribed != null && !subscribed) {
            pendingPurchase = false;
            AppSettings.setPurchaseCanceled(true);
            return RateManager.tryShowVipDialog(this);
        }
        return false;
    }

    @OnClick(R.id.tv_action)
    public void onActionClick() {
        // Same branching as the VIP rows: 2002 starts the month SKU and any other value the year
        // SKU. The click report is sent afterwards with the inherited productId.
        if (subscribeType == 2002) {
            postRetainEvent();
        } else {
            startYearlyPurchase();
        }
        StatisticsReporter.reportGrowing("sub_click", "isfirstoppenapp", firstInApp ? "firstin" : "nofirstin", "page", "popupresolution", "entrance", sourceName, "test", "null", "sku", productId);
    }


    /**
     * Uses the last entry of the 2002 SKU list and does nothing if the list is null, empty or ends
     * with an empty string. For example, a list {"a","b"} starts "b" with the label "clickmonth".
     */
    void postRetainEvent() {
        final String[] subs = VipProducts.getSkuList(2002);
        if (subs != null && subs.length != 0 && !TextUtils.isEmpty(subs[subs.length - 1])) {
            startSubscribe(subs[subs.length - 1], "clickmonth");
        }
    }

    /**
     * Same as postRetainEvent, but for the 2003 list with the label "clickyear".
     */
    void startYearlyPurchase() {
        final String[] subs = VipProducts.getSkuList(2003);
        if (subs != null && subs.length != 0 && !TextUtils.isEmpty(subs[subs.length - 1])) {
            startSubscribe(subs[subs.length - 1], "clickyear");
        }
    }

    @Override
    protected void startSubscribe(String sub, String from) {
        // The attempt is marked after the base class starts it, so the next onResume can detect a
        // cancel.
        super.startSubscribe(sub, from);
        pendingPurchase = true;
    }


    /**
     * For each returned SkuDetails, updates whichever of the two prices matches its SKU, using the
     * same micros rounding as initData for the yearly price. It then redraws the tip once; a null
     * or empty list changes nothing.
     */
    private ep billingListener = new ep() {
        @Override
        public void gI(int responseCode, List<SkuDetails> skuDetailsList) {
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                String monthlyKey = VipProducts.getSku(2002);
                String yearlyKey = VipProducts.getSku(2003);
                for (SkuDetails value : skuDetailsList) {
                    if (TextUtils.equals(value.getSku(), monthlyKey)) {
                        monthlyPrice = value.getPrice();
                    } else if (TextUtils.equals(value.getSku(), yearlyKey)) {
                        BigDecimal bigDecimal = new BigDecimal(Float.toString(value.getPriceAmountMicros() / (float) 1000000));
                        BigDecimal newBigDecimal = bigDecimal.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
                        yearlyPrice = value.getPriceCurrencyCode() + " " + newBigDecimal.toString();
                    }
                }
                updateBottomTip();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // onCleanup saves the reminder time if the box is ticked. The listener is removed so gI
        // can no longer update this activity.
        super.onDestroy();
        onCleanup();
        SkuDetailsCacheManager.getInstance().removeListener(billingListener);


    }

    /**
     * One selectable row for a resolution label. The radio button is made non-clickable, so only
     * the row's own listener checks it.
     */
    private class ResolutionItem implements View.OnClickListener {
        private String resolution;
        private ViewGroup itemView;
        private RadioButton checkBox;
        private TextView nameView;
        private ImageView vipIcon;
        private boolean vipOnly;

        public ResolutionItem(String res) {
            this.resolution = res;
            this.itemView = (ViewGroup) View.inflate(ResolutionDialogActivity.this,
                    R.layout.item_resolution, null);
            itemView.setTag(resolution);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.vipIcon = itemView.findViewById(R.id.iv_vip_icon);
            this.checkBox = itemView.findViewById(R.id.rb_check);
            checkBox.setButtonDrawable(R.drawable.setting_radio_state);
            checkBox.setClickable(false);
            nameView.setText(resolution);
            TypefaceHelper.applyDefault(nameView, checkBox);
            vipOnly = false;
            // A row is VIP when its label is also in vipResolutions; it then gets the highlight
            // color, bold text and the VIP icon.
            for (String vipRes : vipResolutions) {
                if (TextUtils.equals(vipRes, resolution)) {
                    nameView.setTextColor(Color.parseColor("#FFFFD000"));
                    TypefaceHelper.applyBold(nameView);
                    vipIcon.setVisibility(View.VISIBLE);
                    vipOnly = true;
                    break;
                }
            }
            itemView.setOnClickListener(this);
        }

        ViewGroup getView() {
            return this.itemView;
        }

        void uncheck() {
            if (checkBox != null) {
                checkBox.setChecked(false);
            }
        }


        @Override
        @Instrumented
        public void onClick(View v) {
            // Hands the click to VdsAgent before the row's own handling.
            VdsAgent.onClick(this, v);
            // The tapped row checks itself here; onResolutionClicked clears the other rows.
            checkBox.setChecked(true);
            onResolutionClicked(resolution, vipOnly);
        }
    }

    /**
     * Clears every row whose label differs from the tapped one. It then either starts a purchase
     * path for a VIP row, or applies the free resolution and starts recording.
     */
    private void onResolutionClicked(String resolution, boolean vipOnly) {
        if (resolutionItems != null && !resolutionItems.isEmpty()) {
            for (ResolutionItem item : resolutionItems) {
                if (!TextUtils.equals(item.resolution, resolution)) {
                    item.uncheck();
                }
            }
            if (vipOnly) {
                //去订阅
                RateNewStrategyBean.RateNewStrategyBeanConfig newBeanConfig = RateManager.getRateStrategy();
                // With no rate strategy nothing happens, and the VIP row stays checked.
                if (newBeanConfig == null) {
                    return;
                }
                // Rate type 1 shows the promo screen with code 111 instead of starting a purchase
                // directly.
                if (newBeanConfig.getRateType() == 1) {
                    SubscribeNavigator.showPendingPromoAlt(this, 111);
                } else {
                    if (subscribeType == 2002) {
                        postRetainEvent();
                    } else {
                        startYearlyPurchase();
                    }
                }
            } else {
                //无需订阅
                StatisticsReporter.reportGrowing("solution_normalclick");
                // If a cancelled purchase makes checkPendingPurchase show the VIP dialog, the
                // choice is neither saved nor recorded and the screen stays open.
                if (!checkPendingPurchase()) {
                    applyResolution(resolution);
                    startRecordIfPermitted();
                    returnToMain();
                }
            }
        }
    }

    /**
     * Stores the label's index as the user choice, falling back to index 0 for an unknown label,
     * then writes width and height from resolutionMap. For example, an index mapped to "1280x720"
     * gives width 1280 and height 720 when the record mode is 0, and 720 by 1280 for any other
     * mode except -1.
     */
    private void applyResolution(String resolution) {
        int choice = 0;
        for (choice = 0; choice < shortResolutions.length; choice++) {
            if (shortResolutions[choice].equals(resolution)) {
                break;
            }
        }
        if (choice >= shortResolutions.length) {
            choice = 0;
        }
        AppSettings.setUserResChoice(choice);
        String rightChoice = resolutionMap.get(choice);
        // skip entries marked as invalid and take the next one
        while (rightChoice.equals("INVALIDE_DATA")) {
            rightChoice = resolutionMap.get(++choice);
        }
        String[] arr = rightChoice.split("x");
        int mode = SettingsStore.getRecordMode();
        if (mode != -1) {
            if (mode == 0) {
                SettingsStore.setVideoWidth(Integer.valueOf(arr[0]));
                SettingsStore.setVideoHeight(Integer.valueOf(arr[1]));
            } else {
                SettingsStore.setVideoWidth(Integer.valueOf(arr[1]));
                SettingsStore.setVideoHeight(Integer.valueOf(arr[0]));
            }

        } else {
            // Mode -1 takes the orientation from the current device configuration: landscape swaps
            // the pair, portrait keeps it, and any other value leaves the stored size unchanged.
            int phoneRotation = AppContext.getAppContext().getResources().getConfiguration().orientation;
            if (phoneRotation == Configuration.ORIENTATION_LANDSCAPE) {
                SettingsStore.setVideoWidth(Integer.valueOf(arr[1]));
                SettingsStore.setVideoHeight(Integer.valueOf(arr[0]));
            } else if (phoneRotation == Configuration.ORIENTATION_PORTRAIT) {
                SettingsStore.setVideoWidth(Integer.valueOf(arr[0]));
                SettingsStore.setVideoHeight(Integer.valueOf(arr[1]));
            }
        }
        String recommendText = AppContext.getAppContext().getString(R.string.auto_recommended);
        String bitStr = SettingsStore.getBitRateString();
        // The bitrate is recomputed only while the stored bitrate string equals the
        // auto-recommended label, so a manually chosen bitrate is kept.
        if (bitStr.equals(recommendText)) {
            SettingsStore.setBitRate(SettingDlgRadioItem.getBitrateBasedOnResolution());
        }
        // The label itself is saved last.
        SettingsStore.setVideoResolution(resolution);
    }

    /**
     * With storage permission granted, posts RecordStateEvent(false) and starts the recording
     * screen with the entrance code; otherwise the request path starts it on grant. Because the
     * application context is used, FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void startRecordIfPermitted() {
        if (ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(AppContext.getAppContext());
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new RecordStateEvent(false));
            Intent recordIntent = new Intent(AppContext.getAppContext(),
                    StartRecordTransparentActivity.class);
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            recordIntent.putExtra("Entrance", entrance);
            AppContext.getAppContext().startActivity(recordIntent);
        }
    }

    private void requestStoragePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // On grant, StoragePermissionGrantedEvent is posted before the same record start as in
            // startRecordIfPermitted. On denial, a permanent denial opens
            // RequestStoragePermissionActivity with RECORD_TAG and the entrance code; any other
            // denial shows a toast.
            com.yanzhenjie.permission.AndPermission.with(context).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RecordStateEvent(false));
                    Intent recordIntent = new Intent(AppContext.getAppContext(),
                            StartRecordTransparentActivity.class);
                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    recordIntent.putExtra("Entrance", entrance);
                    AppContext.getAppContext().startActivity(recordIntent);
                }
            }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(ResolutionDialogActivity.this,
                                RequestStoragePermissionActivity.class);
                        intent.putExtra("RECORD_TAG", true);
                        intent.putExtra("Entrance", entrance);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(AppContext.getAppContext()
                                .getString(R.string.no_storage_permission));
                    }
                }
            }).start();
        }
    }

    /**
     * The reminder time is saved only if the box is ticked when the activity is destroyed.
     */
    private void onCleanup() {
        if (remindChecked) {
            AppSettings.saveLastNotifyRecordTimeAsync();
        }
    }

    /**
     * Returns false while the last saved reminder time is within the interval that TimeUtils
     * checks against the current time, and true otherwise.
     */
    public static boolean shouldShowRateDialog() {
        if (TimeUtils.isWithinInterval(AppSettings.getLastNotifyRecordTime(),
                System.currentTimeMillis())) {
            return false;
        } else {
            return true;
        }
    }
}
