/*
 * Routes a subscription page request to one of several activities by numeric page type, then
 * reports a "sub_show" page-entrance event with a page category, a source name and a plan label.
 * The three routing methods differ in how the source is obtained and reported, and in which
 * activity a few types open. The eligibility methods ask FrequencyManager whether a popup type may
 * show, pick its configured page type and record the showing. A type that matches no branch opens
 * nothing but is still reported with an empty category.
 */
package com.dravelor.recorder.vip;

import android.app.Activity;
import android.content.Context;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.subscribe.ui.ResolutionDialogActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeBActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeDialogAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribePushActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainBActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainCActivity;
import com.dravelor.recorder.subscribe.ui.WatchAdRetainActivity;
import com.dravelor.recorder.subscribe.ui.WatchAdRetainActivity2;

public class SubscribeNavigator {


    /**
     * Shorthand with no first-launch flag and no callback.
     */
    public static void showSubscribe(Context context, int type, int popupType) {
        showSubscribeWithCallback(context, type, popupType, false, null);
    }

    /**
     * Same shorthand for the alternate routing, which differs only for type 200.
     */
    public static void showSubscribeAlt(Context context, int type, int popupType) {
        showSubscribeWithCallbackAlt(context, type, popupType, false, null);
    }

    /**
     * @param strHas    跟进场景不同进行的统计字段
     */
    public static void showSubscribeWithSource(Context context, int type, int popupType, String strHas, boolean isFirstIn, SubscribeCallback mSubscribeCallback) {
        // strHas must be non-null; two scene names are rewritten to their reporting names, so
        // "firstin" becomes "openapp" before it reaches type 117 or the report.
        if (strHas.equals("firstin")) {
            strHas = "openapp";
        } else if (strHas.equals("resolution")) {
            strHas = "popupresolution";
        }

        // The plan stays "plana" unless retain type 301 or 302 selects "planb" or "planc".
        String plan = "plana";
        String pageType = "";
        // The event name derived from the popup type is what most launched activities receive.
        String popupName = EventNames.getEventName(popupType);
        if (type == 200) {
            // Called before the launch in every branch, dialog and push types included.
            showFullPageSubscribeOnce();
            SubscribeDialogAActivity.launch(context, popupType, popupName, mSubscribeCallback);
            pageType = "popupresolution";
        } else if (type == 300) {
            showFullPageSubscribeOnce();
            SubscribeRetainAActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
        } else if (type == 301) {
            showFullPageSubscribeOnce();
            SubscribeRetainBActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planb";
        } else if (type == 302) {
            showFullPageSubscribeOnce();
            SubscribeRetainCActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planc";
        } else if (type == 4) {
            showFullPageSubscribeOnce();
            SubscribePushActivity.launch(context, popupName, mSubscribeCallback);
            pageType = "popuppush";
        } else if (type == 5) {
            showFullPageSubscribeOnce();
            // Type 5 is the resolution dialog, the same page showPendingPromo falls back to, and
            // it also receives the popup type.
            ResolutionDialogActivity.start(context, popupName, mSubscribeCallback, popupType);
            pageType = "popupresolution";
        } else if (type == 100) {
            showFullPageSubscribeOnce();
            SubscribeAActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 101) {
            showFullPageSubscribeOnce();
            SubscribeBActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 117) {
            showFullPageSubscribeOnce();
            // Unlike the other branches, this one passes the normalized scene string instead of
            // the event name.
            WatchAdRetainActivity.start(context, strHas, mSubscribeCallback);
            pageType = "fullscreen";
        }

        // Reports the category as chosen, without the popup override the other routing methods
        // apply, and with strHas as the source; this method has no type 118 branch.
        StatisticsReporter.reportPageEntrance("sub_show", pageType, strHas, plan);
    }

    /**
     * Here the reported source comes from the popup type, not from the caller.
     */
    public static void showSubscribeWithCallback(Context context, int type, int popupType, boolean isFirstIn, SubscribeCallback mSubscribeCallback) {
        // from is the popup name that is reported as the source and tested by isPopupSource;
        // popupName is the event name passed to the activities.
        String from = EventNames.getPopupName(popupType);
        String plan = "plana";
        String pageType = "";
        String popupName = EventNames.getEventName(popupType);
        // Type 200 opens the dialog activity, which also takes the raw popup type.
        if (type == 200) {
            showFullPageSubscribeOnce();
            SubscribeDialogAActivity.launch(context, popupType, popupName, mSubscribeCallback);
            pageType = "popupresolution";
        } else if (type == 300) {
            showFullPageSubscribeOnce();
            SubscribeRetainAActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
        } else if (type == 301) {
            showFullPageSubscribeOnce();
            SubscribeRetainBActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planb";
        } else if (type == 302) {
            showFullPageSubscribeOnce();
            SubscribeRetainCActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planc";
        } else if (type == 4) {
            showFullPageSubscribeOnce();
            SubscribePushActivity.launch(context, popupName, mSubscribeCallback);
            pageType = "popuppush";
        } else if (type == 5) {
            showFullPageSubscribeOnce();
            ResolutionDialogActivity.start(context, popupName, mSubscribeCallback, popupType);
            pageType = "popupresolution";
        } else if (type == 100) {
            showFullPageSubscribeOnce();
            SubscribeAActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 101) {
            showFullPageSubscribeOnce();
            SubscribeBActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 117) {
            showFullPageSubscribeOnce();
            WatchAdRetainActivity.start(context, popupName, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 118) {
            showFullPageSubscribeOnce();
            WatchAdRetainActivity2.start(context, popupName, mSubscribeCallback);
            pageType = "fullscreen";
        }

        // When from is not one of the listed in-app scenes, the category is reported as "popup"
        // whatever page opened; for example, source "recordfloat" reports "popup".
        StatisticsReporter.reportPageEntrance("sub_show",
                isPopupSource(from) ? "popup" : pageType, from, plan);
    }

    /**
     * Identical to showSubscribeWithCallback except that type 200 opens the second ad-retain
     * activity instead of the dialog, still reported as "popupresolution".
     */
    public static void showSubscribeWithCallbackAlt(Context context, int type, int popupType, boolean isFirstIn, SubscribeCallback mSubscribeCallback) {
        String from = EventNames.getPopupName(popupType);
        String plan = "plana";
        String pageType = "";
        String popupName = EventNames.getEventName(popupType);
        if (type == 200) {
            showFullPageSubscribeOnce();
            WatchAdRetainActivity2.start(context, popupName, mSubscribeCallback);
            pageType = "popupresolution";
        } else if (type == 300) {
            showFullPageSubscribeOnce();
            SubscribeRetainAActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
        } else if (type == 301) {
            showFullPageSubscribeOnce();
            SubscribeRetainBActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planb";
        } else if (type == 302) {
            showFullPageSubscribeOnce();
            SubscribeRetainCActivity.start(context, popupName, mSubscribeCallback);
            pageType = "popupretain";
            plan = "planc";
        } else if (type == 4) {
            showFullPageSubscribeOnce();
            SubscribePushActivity.launch(context, popupName, mSubscribeCallback);
            pageType = "popuppush";
        } else if (type == 5) {
            showFullPageSubscribeOnce();
            ResolutionDialogActivity.start(context, popupName, mSubscribeCallback, popupType);
            pageType = "popupresolution";
        } else if (type == 100) {
            showFullPageSubscribeOnce();
            SubscribeAActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 101) {
            showFullPageSubscribeOnce();
            SubscribeBActivity.start(context, popupName, isFirstIn, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 117) {
            showFullPageSubscribeOnce();
            WatchAdRetainActivity.start(context, popupName, mSubscribeCallback);
            pageType = "fullscreen";
        } else if (type == 118) {
            showFullPageSubscribeOnce();
            WatchAdRetainActivity2.start(context, popupName, mSubscribeCallback);
            pageType = "fullscreen";
        }

        StatisticsReporter.reportPageEntrance("sub_show",
                isPopupSource(from) ? "popup" : pageType, from, plan);
    }

    /**
     * Returns true for any source outside the seven listed scene names, so an unknown or new name
     * counts as a popup; a null source throws.
     */
    public static boolean isPopupSource(String source) {
        return !(source.equals("openapp")
                || source.equals("popupresolution")
                || source.equals("aftervideo")
                || source.equals("localnotify")
                || source.equals("recordmain")
                || source.equals("recordnotice")
                || source.equals("resolution"));
    }

    /**
     * Same test with "recordfloat" also treated as a scene, so "recordfloat" returns true from
     * isPopupSource but false here.
     */
    public static boolean isPopupSourceStrict(String source) {
        return !(source.equals("openapp")
                || source.equals("popupresolution")
                || source.equals("aftervideo")
                || source.equals("localnotify")
                || source.equals("recordfloat")
                || source.equals("recordmain")
                || source.equals("recordnotice")
                || source.equals("resolution"));
    }

    // Falls back to the resolution dialog (type 5) when the configured page is not due.
    public static boolean showPendingPromo(Context context, int popupType) {
        // Primary path: frequency rules must allow the popup type and free use must not cover it;
        // the page shown is the type configured for it.
        if (FrequencyManager.getInstance().canShowAd(popupType)
                && !FrequencyManager.getInstance().canShowWithFreeUse(popupType, true)) {
            showSubscribe(context, FrequencyManager.getInstance().getPositionType(popupType), popupType);
            // Recorded after the launch call so that frequency limits count this showing.
            FrequencyManager.getInstance().recordShown(popupType);
            return true;
        } else if (ResolutionDialogActivity.shouldShowRateDialog()
                && FrequencyManager.getInstance().isDialogRetained(popupType)) {
            // The fallback path never calls recordShown, so this showing does not count against
            // the popup type's frequency.
            showSubscribe(context, 5, popupType);
            return true;
        }
        // false means neither condition held and nothing was launched.
        return false;
    }

    /**
     * Same decision as showPendingPromo, routed through the alternate navigation, so a configured
     * type 200 opens the second ad-retain activity.
     */
    public static boolean showPendingPromoAlt(Context context, int popupType) {
        if (FrequencyManager.getInstance().canShowAd(popupType)
                && !FrequencyManager.getInstance().canShowWithFreeUse(popupType, true)) {
            showSubscribeAlt(context, FrequencyManager.getInstance().getPositionType(popupType), popupType);
            FrequencyManager.getInstance().recordShown(popupType);
            return true;
        } else if (ResolutionDialogActivity.shouldShowRateDialog()
                && FrequencyManager.getInstance().isDialogRetained(popupType)) {
            showSubscribeAlt(context, 5, popupType);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the page was launched and recorded.
     */
    public static boolean showSvipEntrance(Context context) {
        // Fixed popup type 100, routed with the first-launch flag set and no callback.
        if (FrequencyManager.getInstance().canShowAd(100)) {
            if (!FrequencyManager.getInstance().canShowWithFreeUse(100,
                    true)) {
                // Logs the configured page type before it is used.
                GatedLogger.debug("SVIP_ENTRANCE_FIRST_IN", String.valueOf(FrequencyManager.getInstance()
                        .getPositionType(100)));
                showSubscribeWithCallback(context, FrequencyManager.getInstance().getPositionType(100),
                        100, true, null);
                FrequencyManager.getInstance().recordShown(100);
                return true;
            }
        }
        return false;
    }


    /**
     * Uses popup type 110 and the caller's scene string, which showSubscribeWithSource normalizes
     * and reports as the source.
     */
    public static boolean showPromoForActivity(Activity activity, String from) {
        boolean ret = false;
        // ret stays false unless both frequency checks pass.
        if (FrequencyManager.getInstance().canShowAd(110)) {
            if (!FrequencyManager.getInstance().canShowWithFreeUse(110,
                    true)) {
                showSubscribeWithSource(activity, FrequencyManager.getInstance().getPositionType(110),
                        110, from, false, null);
                FrequencyManager.getInstance().recordShown(110);
                ret = true;
            }

        }
        return ret;
    }


    /**
     * Primary path of showPendingPromo without the type 5 fallback, with the callback passed
     * through to the launched page.
     */
    public static boolean showSubscribeIfEligible(Context context, int popupType, SubscribeCallback callback) {
        if (FrequencyManager.getInstance().canShowAd(popupType)
                && !FrequencyManager.getInstance().canShowWithFreeUse(popupType, true)) {
            showSubscribeWithCallback(context, FrequencyManager.getInstance().getPositionType(popupType), popupType, false, callback);
            FrequencyManager.getInstance().recordShown(popupType);
            return true;
        }
        return false;
    }


    /**
     * Posts the reporting to ThreadPool, so it can run after the activity has already been
     * started.
     */
    private static void showFullPageSubscribeOnce() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Sent to all three reporters on every call, dialog types included.
                StatisticsReporter.reportFunEvent("subfullpage");
                StatisticsReporter.trackAppsFlyer("subfullpage");
                StatisticsReporter.reportGrowing("subfullpage", new String[0]);
                // The key defaults to true when unset and is set to false right after, so
                // "newsubfullpage" is reported only on the first call while the stored flag
                // persists.
                if (SettingsStore.getInstance().getBoolean("KEY_NEW_SUB_FULL_PAGE", true)) {
                    StatisticsReporter.reportFunEvent("newsubfullpage");
                    StatisticsReporter.trackAppsFlyer("newsubfullpage");
                    StatisticsReporter.reportGrowing("newsubfullpage", new String[0]);
                    SettingsStore.getInstance().put("KEY_NEW_SUB_FULL_PAGE", false);
                }
            }
        });
    }


    /**
     * Passed through to the launched page; nothing in this class calls onComplete.
     */
    public interface SubscribeCallback {
        void onComplete();
    }
}
