/*
 * Reports subscription-screen events through StatisticsReporter, labeled with the device key as
 * channel, and holds them back while BuyUserManager still gives the source as unknown. Held events
 * go into a static list shared by all instances, drained on a ThreadPool task when the tracker
 * hears a buy-user change or is unregistered. The constructor registers the tracker with
 * RecordApplication, and only unregister removes it. trackClick stores the clicked sku, and
 * trackSuccess and trackFail report only after a click has set it.
 */
package com.dravelor.recorder.vip;

import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.statistics.StatisticsReporter;

import java.util.concurrent.CopyOnWriteArrayList;

public class SubscribeTracker implements BuyUserManager.BuyUserListener {

    private StateProvider provider;
    private String source;
    /**
     * Static, so events queued by every instance are flushed together; created lazily on the first
     * queued event.
     */
    private static CopyOnWriteArrayList<String> pendingEvents;

    public SubscribeTracker(StateProvider provider) {
        this.provider = provider;
        RecordApplication.getInstance().addStatsListener(this);
    }

    private void trackOrQueue(String event) {
        String source = BuyUserManager.getInstance().getSource();
        // Hold events back until the attribution source is known
        if (TextUtils.equals(source, "unknown")) {
            if (pendingEvents == null) {
                // A CopyOnWriteArrayList lets the flush loop iterate while other threads add
                // events, without a ConcurrentModificationException.
                pendingEvents = new CopyOnWriteArrayList<>();
            }
            pendingEvents.add(event);
        } else {
            // The channel is prepended here, so the queued strings carry no channel until they are
            // flushed.
            StatisticsReporter.reportVideoEdit("pay",
                    "subscribenew", getChannel() + "_" + event);
        }
    }

    private void flushPending() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (pendingEvents != null && !pendingEvents.isEmpty()) {
                        for (String event : pendingEvents) {
                            StatisticsReporter.reportVideoEdit("pay",
                                    "subscribenew", getChannel() + "_" + event);
                        }
                        pendingEvents.clear();
                    }
                }
            }
        });
    }

    public void trackShow() {
        // Example: page main and product vip give main_vip_show, reported as the device key
        // followed by _main_vip_show.
        trackOrQueue(provider.getPage() + "_" + provider.getProduct() + "_show");
        if (provider.isPaid()) {
            StatisticsReporter.reportFunEvent("pay_show");
        }
    }

    public void trackClick(String sku) {
        // Remembered so trackSuccess and trackFail know a click happened; nothing here clears it,
        // so every later result is reported.
        source = sku;
        trackOrQueue(provider.getPage() + "_" + provider.getProduct() + "_" + sku);
        if (provider.isPaid()) {
            StatisticsReporter.reportFunEvent("pay_click");
        }
    }

    public void trackSuccess(String sku) {
        // Unlike most events, success is reported at once even while the source is unknown, and it
        // uses the sku's short name instead of the raw sku.
        if (!TextUtils.isEmpty(source)) {
            StatisticsReporter.reportVideoEdit("pay",
                    "subscribenew",
                    getChannel() + "_" + provider.getPage() + "_" + provider.getProduct()
                            + "_" + getSkuName(sku) + "_success");
        }
    }

    public void trackFail(int responseCode, String sku) {
        if (!TextUtils.isEmpty(source)) {
            // Uses the sku stored by trackClick, not the argument; the argument only feeds the
            // sub_fail report, and response code 7 ends the event with _fail7.
            trackOrQueue(provider.getPage() + "_" + provider.getProduct()
                    + "_" + source + "_fail" + responseCode);
            StatisticsReporter.reportGrowing("sub_fail",
                    new String[]{"sku", getSkuName(sku),
                            "subFailReason", responseCode + ""});
        }
    }

    public static void trackGoogleError() {
        StatisticsReporter.reportVideoEdit("pay",
                "subscribenew", getChannel() + "_googleError_show");
    }

    public static String getSkuName(String sku) {
        String sourcekey = "unknown";
        // Only the primary products for 2003 and 2002 get names; any other sku gives unknown.
        if (TextUtils.equals(sku, VipProducts.getPrimaryProductId(2003))) {
            sourcekey = "clickyear";
        } else if (TextUtils.equals(sku, VipProducts.getPrimaryProductId(2002))) {
            sourcekey = "clickmonth";
        }
        return sourcekey;
    }

    public static String getChannel() {
        return StatisticsReporter.getDeviceKey();
    }

    public void unregister() {
        RecordApplication.getInstance().removeStatsListener(this);
        // Events still held are reported on unregister even if the source is still unknown.
        flushPending();
    }

    @Override
    public void onBuyUserChanged(String source, int buyUserFlag) {
        // Any change flushes the queue; the source and flag passed in are not inspected.
        flushPending();
    }

    public interface StateProvider {

        boolean isPaid();

        String getPage();

        String getProduct();
    }
}
