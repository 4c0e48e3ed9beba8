/*
 * Base for subscription screens. If the user already has VIP access, it finishes at once.
 * Otherwise it inflates the subclass layout, reads the source name and back-to-main flag from the
 * intent, and registers a purchase listener with the shared BillingManager. startSubscribe
 * launches a "subs" purchase flow. Purchase updates that the subclass's hasValidPurchase accepts
 * while the screen is started trigger tracking, onSubscribeSuccess, a success event and finish.
 * finish posts a closed event for the retain and dialog subclasses and can reopen MainActivity;
 * onDestroy unregisters everything and completes the shared callback.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.event.SubscribeSuccessEvent;
import com.dravelor.recorder.event.SubscribePageClosedEvent;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.RegionChecker;
import com.dravelor.recorder.utils.ToastUtils;
import com.superpro.billing.BillingListenerAdapter;
import com.superpro.billing.BillingManager;
import com.superpro.billing.BillingOperations;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseSubscribeActivity extends XActivity
        implements SubscribeTracker.StateProvider, BuyUserManager.BuyUserListener,
        RegionChecker.RegionListener {

    /**
     * Static, so it is shared by every subscribe screen; whichever one is destroyed first
     * completes and clears it.
     */
    protected static SubscribeNavigator.SubscribeCallback dialog;
    protected String sourceName;
    protected BillingOperations billingHelper;
    protected String productId;
    /**
     * True only between onStart and onStop; billing callbacks arriving while the screen is not
     * started are ignored for success handling and failure tracking.
     */
    protected boolean resumed;
    /**
     * Set only by startSubscribe, so success and failure are tracked just for flows begun on this
     * screen; a valid purchase reported otherwise still runs onSubscribeSuccess and closes the
     * screen.
     */
    protected boolean subscribeClicked = false;
    private boolean backToMain;
    private SubscribeTracker presenter;
    private SubscribeStateListener subscribeStateListener;
    private Unbinder unbinder;
    private BillingListenerAdapter purchaseListener = new BillingListenerAdapter() {

        @Override
        public void onPurchasesUpdated(List<ck> purchaseList) {
            super.onPurchasesUpdated(purchaseList);
            // 查询支付是否成功
            if (hasValidPurchase(purchaseList) && resumed) {
                if (subscribeClicked) {
                    // The last purchase in the list is the one whose id is tracked as the success.
                    ck purchase = purchaseList.get(purchaseList.size() - 1);
                    presenter.trackSuccess(purchase.iE());

                    StatisticsReporter.reportPurchase(purchaseList, getPage() + "_" + getProduct());
                }
                onSubscribeSuccess();
                trackEvent("sub_success", getPurchasedSku(purchaseList));
                // finish runs before the success event is posted, and itself posts the closed
                // event and may start MainActivity.
                finish();
                EventBus.getDefault().post(new SubscribeSuccessEvent(1));
            }
        }

        @Override
        public void onBillingError(int errorCode) {
            super.onBillingError(errorCode);
            // Code 0 is treated as no error; code 100 also shows a toast and records a separate
            // error. onPurchaseError runs for every code, whether or not the screen is started.
            if (errorCode != 0 && resumed && subscribeClicked) {
                presenter.trackFail(errorCode, productId);
                if (errorCode == 100) {
                    ToastUtils.showToast(R.string.vip_error_toast);
                    SubscribeTracker.trackGoogleError();
                }
            }
            onPurchaseError(errorCode);
        }

        // Returns the id of the first purchase that matches a product id of group 2002, then group
        // 2003. With no match it returns the id of the last non-null purchase, which may be null,
        // and "" for a null or empty list; for example, ids [a, b] with no match yield "b".
        protected String getPurchasedSku(List<ck> purchaseList) {
            String skuId = "";
            if (purchaseList != null) {
                for (ck purchase : purchaseList) {
                    if (purchase != null) {
                        String skuIdPur = purchase.iE();
                        skuId = skuIdPur;
                        if (skuIdPur != null) {
                            //判断每个sku
                            String[] skuArray = VipProducts.getProductIds(2002);
                            String[] skuYearArray = VipProducts.getProductIds(2003);
                            for (String sku : skuArray) {
                                if (TextUtils.equals(skuIdPur, sku)) {
                                    return sku;
                                }
                            }
                            for (String sku : skuYearArray) {
                                if (TextUtils.equals(skuIdPur, sku)) {
                                    return sku;
                                }
                            }
                        }
                    }
                }
            }
            return skuId;
        }
    };

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public abstract String getPage();

    @Override
    public String getProduct() {
        return sourceName;
    }

    @Override
    public boolean isPaid() {
        return false;
    }

    /**
     * Decides which purchase updates count as success; returning true closes the screen.
     */
    protected abstract boolean hasValidPurchase(List<ck> purchaseList);

    protected abstract void onSubscribeSuccess();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips initData, so presenter, unbinder and the listeners stay unset;
        // onDestroy null-checks presenter and unbinder for this case.
        if (VipChecker.hasVipAccess()) {
            if (SdkManager.TestConfig.isDebugMode()) {
                ToastUtils.showToast("already Vip!");
            }
            finish();
            return;
        }

        // Portrait is forced only below Android O, and subclasses can opt out by overriding
        // requiresPortrait.
        if (requiresPortrait() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // initData must run before initViews and trackShow because it creates presenter and
        // billingHelper.
        initData();
        initViews();
        overridePendingTransition(0, 0);
        presenter.trackShow();
    }

    protected boolean requiresPortrait() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes source and back-to-main from the new intent, but nothing is re-tracked and
        // getIntent still returns the old intent.
        if (intent != null) {
            sourceName = intent.getStringExtra("EXTRA_S_E_N");
            backToMain = intent.getBooleanExtra("EXTRA_S_MA", false);
        }
    }

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            sourceName = intent.getStringExtra("EXTRA_S_E_N");
            backToMain = intent.getBooleanExtra("EXTRA_S_MA", false);
        }
        presenter = new SubscribeTracker(this);
        // Registered on the shared manager, so it must be removed in onDestroy or callbacks would
        // keep reaching a destroyed screen.
        BillingManager.getInstance().addListener(purchaseListener);
        billingHelper = BillingManager.getInstance().getBillingClient();
        RecordApplication.getInstance().addStatsListener(this);
    }

    protected void startSubscribe(String productId, String trackId) {
        this.productId = productId;
        subscribeClicked = true;
        presenter.trackClick(trackId);
        billingHelper.launchPurchaseFlow(this, productId, "subs");
        trackEvent("sub_click", productId);
    }

    protected void launchPurchase(String productId, String trackId) {
        startSubscribe(productId, trackId);
    }

    /**
     * The first matching rule wins, and page names are checked before the source name. For
     * example, page "popupnewuserB" reports page "popupretain" with plan "planb", and a source of
     * "resolution" on any other page reports "popupresolution". Only "videopopupB", reached when
     * no earlier rule matched, sends an extra growing report.
     */
    private void trackEvent(String event, String product) {
        String page = getPage();
        String popup = "plana";
        if ("fullscreenA".equals(page)) {
            page = "fullscreen";
        } else if ("popupnewuserA".equals(page)) {
            page = "popupretain";
            popup = "plana";
        } else if ("popupnewuserB".equals(page)) {
            page = "popupretain";
            popup = "planb";
        } else if ("resolution".equals(sourceName)) {
            page = "popupresolution";
        } else if (SubscribeNavigator.isPopupSourceStrict(sourceName)) {
            page = "popup";
        } else if ("videopopupB".equals(page)) {
            StatisticsReporter.reportGrowing("sub_click", new String[]{"page", "videopopupB"});
        }
        StatisticsReporter.reportPageSku(event, page, product, sourceName, popup);
    }

    @Override
    public void onBuyUserChanged(String oldGaid, int buyFrom) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Paired with the call in onCreate, so the screen shows no transition animation when it
        // opens or leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
        RecordApplication.getInstance().removeStatsListener(this);
        BillingManager.getInstance().removeListener(purchaseListener);
        // Completes the callback only once, because it is nulled right after.
        if (dialog != null) {
            dialog.onComplete();
            dialog = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void finish() {
        // The closed event is posted and MainActivity started before super.finish, and this
        // happens on every finish path, including the VIP early exit.
        postRetainEvent();
        returnToMain();
        super.finish();
    }

    private void returnToMain() {
        // Only screens opened with the back-to-main extra set to true reopen MainActivity.
        if (backToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", true);
            intent.putExtra("E_S_S_A", false);
            startActivity(intent);
        }
    }

    private void postRetainEvent() {
        if (this instanceof SubscribeRetainAActivity
                || this instanceof SubscribeRetainBActivity
                || this instanceof SubscribeRetainCActivity
                || this instanceof SubscribeDialogAActivity) {
            EventBus.getDefault().post(new SubscribePageClosedEvent());
        }
    }

    protected void onPurchaseError(int errorCode) {

    }

    @Override
    public void onRegionChanged() {
    }

    protected void registerSubscribeListener() {
        // A new listener is made only when none exists or the current one is disabled.
        // queryPurchases then asks billing to report current purchases through the registered
        // listeners.
        if (subscribeStateListener == null || !subscribeStateListener.isEnabled()) {
            subscribeStateListener = new SubscribeStateListener();
            BillingManager.getInstance().addListener(subscribeStateListener);
            BillingManager.getInstance().getBillingClient().queryPurchases();
            subscribeStateListener.setEnabled(true);
        }
    }

    /**
     * Reacts only to billing errors, by unregistering itself; registerSubscribeListener sets
     * enabled after registering it.
     */
    static class SubscribeStateListener extends BillingListenerAdapter {

        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onBillingError(int errorCode) {
            super.onBillingError(errorCode);
            BillingManager.getInstance().removeListener(this);
        }

    }

}
