/*
 * Decides, per numbered position, whether an ad or locked feature may be shown, using built-in
 * FrequencyRule defaults that remote strategy items are merged into by entity id. A singleton
 * registers with StrategyManager so that each strategy broadcast re-fetches and re-merges the
 * remote rules, then posts a ConfigUpdateEvent. Show, free-use and daily counters persist in
 * SettingsStore and reset when the stored timestamp is not from the current local day. Callers are
 * expected to check canShowAd, then call recordShown after a display, because the check itself
 * does not count anything. VIP access short-circuits most checks.
 */
package com.dravelor.recorder.frequency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.event.ConfigUpdateEvent;
import com.dravelor.recorder.utils.RegionChecker;
import com.dravelor.recorder.channel.ChannelHelper;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.frequency.FrequencyConfig.FrequencyRule;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

public class FrequencyManager {

    /**
     * Used both to register the broadcast receiver and as the key for fetching this manager's
     * configs from StrategyManager.
     */
    private int receiverId = 101;
    /**
     * Last list fetched from StrategyManager; it may be null or empty when no remote strategy
     * exists.
     */
    private List<FrequencyRule> remoteConfigs;
    /**
     * Keyed by position id; the same rule objects are mutated in place by each merge.
     */
    private SparseArray<FrequencyRule> positionConfigs;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static FrequencyManager instance = new FrequencyManager();
    }

    public static FrequencyManager getInstance() {
        return FrequencyManager.InstanceHolder.instance;
    }

    /**
     * Refresh runs before initPositionConfigs, but refreshRemoteConfigs builds the defaults itself
     * when it has items to merge.
     */
    private FrequencyManager() {
        StrategyManager.getInstance().registerRespondReceiver(receiverId, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent);
                refreshRemoteConfigs();
            }
        });
        refreshRemoteConfigs();
        initPositionConfigs();
    }

    // Built-in defaults per position; remote configs are merged into these.
    private void initPositionConfigs() {
        // Idempotent guard; every public method calls this, so defaults exist even when
        // refreshRemoteConfigs returned early.
        if (positionConfigs != null) return;
        positionConfigs = new SparseArray<>();
        {
            // Position 100: entity 1, fallback 101, no view id, at most 1 show per day and 1 in
            // total.
            FrequencyRule config = new FrequencyRule(true, 1, 101, -1, 1, 1);
            positionConfigs.put(100, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 2, 101, -1, 3, 10, 5, false);
            positionConfigs.put(101, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 3, 101, -1, 2, 6);
            positionConfigs.put(102, config);
        }

        {
            // Three-argument rules leave daily and total limits at Integer.MAX_VALUE, so canShowAd
            // only blocks them for VIP users.
            FrequencyRule config = new FrequencyRule(true, 4, 200);
            positionConfigs.put(103, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 6, 200);
            positionConfigs.put(104, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 7, 200, -1, 3, Integer.MAX_VALUE);
            positionConfigs.put(105, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 8, 200);
            positionConfigs.put(106, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 9, 200);
            positionConfigs.put(107, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 14, 200);
            positionConfigs.put(114, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 15, 200);
            positionConfigs.put(115, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 16, 200);
            positionConfigs.put(116, config);
        }

        {
            // Positions 111 to 113 are the dialog positions, built with resolutionSwitch false
            // until a remote rule sets it.
            FrequencyRule config = new FrequencyRule(true, false, 10, 200);
            positionConfigs.put(111, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, 11, 300, -1, 1, 1);
            positionConfigs.put(110, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, false, 12, 200);
            positionConfigs.put(112, config);
        }

        {
            FrequencyRule config = new FrequencyRule(true, false, 13, 200);
            positionConfigs.put(113, config);
        }
    }

    /**
     * Merges are cumulative, so a value set by an earlier refresh stays in place when a later
     * refresh omits it.
     */
    private void refreshRemoteConfigs() {
        remoteConfigs = StrategyManager.getInstance().getConfigs(receiverId, FrequencyConfig.class);
        // No ConfigUpdateEvent is posted when there is nothing to merge.
        if (remoteConfigs == null || remoteConfigs.isEmpty()) {
            return;
        }
        initPositionConfigs();
        for (FrequencyRule config : remoteConfigs) {
            // Entity ids map to positions; for example, 6 goes to 104 and 10 to 111. Unlisted ids
            // such as 5 are ignored, and several items with the same id merge in list order, so
            // the last positive value wins.
            switch (config.getEntId()) {
                case 1:
                    positionConfigs.get(100).merge(config);
                    break;
                case 2:
                    positionConfigs.get(101).merge(config);
                    break;
                case 3:
                    positionConfigs.get(102).merge(config);
                    break;
                case 4:
                    positionConfigs.get(103).merge(config);
                    break;
                case 6:
                    positionConfigs.get(104).merge(config);
                    break;
                case 7:
                    positionConfigs.get(105).merge(config);
                    break;
                case 8:
                    positionConfigs.get(106).merge(config);
                    break;
                case 9:
                    positionConfigs.get(107).merge(config);
                    break;
                case 14:
                    positionConfigs.get(114).merge(config);
                    break;
                case 15:
                    positionConfigs.get(115).merge(config);
                    break;
                case 16:
                    positionConfigs.get(116).merge(config);
                    break;
                case 10:
                    positionConfigs.get(111).merge(config);
                    break;
                case 11:
                    positionConfigs.get(110).merge(config);
                    break;
                case 12:
                    positionConfigs.get(112).merge(config);
                    break;
                case 13:
                    positionConfigs.get(113).merge(config);
                    break;
            }
        }
        // Posted once, after all items are merged, so listeners see the final state.
        EventBus.getDefault().post(new ConfigUpdateEvent());
    }

    /**
     * Reads position 101's firstSub, which built-in rules leave at 0, so the result is 2003 until
     * a remote first_sub above 0 arrives.
     */
    public int getFirstSubCount() {
        initPositionConfigs();
        FrequencyRule trayConfig = positionConfigs.get(101);
        if (trayConfig == null || trayConfig.getFirstSub() <= 0) {
            return 2003;
        } else {
            return trayConfig.getFirstSub();
        }
    }

    /**
     * Resolution order: a configured view id of 0 or more wins. Next, when the channel is
     * non-empty, a category match decides. Next, when the position is unconfigured, the category
     * checks run again. Last comes fallbackCount or -1.
     */
    public int getPositionType(int newPositionId) {
        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(newPositionId);
        if (config == null || config.getViewId() < 0) {
            // not configured
        } else {
            return config.getViewId();
        }

        Context context = AppContext.getAppContext();
        String channelID = ChannelHelper.getChannel(context);
        // This branch also runs for configured positions whose view id is negative, so a category
        // match here overrides their fallbackCount; app-open positions get 101 here but 100 when
        // the channel is empty.
        if (!TextUtils.isEmpty(channelID)) {
            int abTest = Math.abs(channelID.hashCode() % 2);
            if (EventNames.isAppOpenRelated(newPositionId)) {
                return 101;
            }

            if (EventNames.isOtherEvent(newPositionId)) {
                return 200;
            }

            if (EventNames.isNewUser(newPositionId)) {
                return 300;
            }

            if (EventNames.isSpecialA(newPositionId)) {
                return 117;
            }

            if (EventNames.isSpecialB(newPositionId)) {
                return 118;
            }
        }

        // Reached only when the channel is empty or matched no category; configured positions skip
        // straight to their fallback.
        if (config == null) {
            if (EventNames.isAppOpenRelated(newPositionId)) {
                return 100;
            }

            if (EventNames.isOtherEvent(newPositionId)) {
                return 200;
            }

            if (EventNames.isNewUser(newPositionId)) {
                return 300;
            }

            if (EventNames.isSpecialA(newPositionId)) {
                return 117;
            }

            if (EventNames.isSpecialB(newPositionId)) {
                return 118;
            }
        }

        // Reached by positions with a negative or missing view id that match no category. For
        // example, position 103 returns 200; an unconfigured position returns -1.
        return config != null ? config.getFallbackCount() : -1;
    }

    /**
     * Read-only check except for the daily reset; it does not count the show, so recordShown must
     * follow an actual display.
     */
    public boolean canShowAd(int newPositionId) {
        if (VipChecker.hasVipAccess()) return false;

        long lastShowTime = getLastShowTime(newPositionId);
        initPositionConfigs();
        final FrequencyRule config = positionConfigs.get(newPositionId);
        if (config == null) return false;
        // The total cap is checked before the daily one; for position 100 (total 1), one
        // recordShown blocks it permanently.
        if (getShowCountTotal(newPositionId) >= config.getMaxCountTotal()) {
            return false;
        }

        if (isToday(lastShowTime)) {
            if (getShowCountToday(newPositionId) >= config.getMaxCountDay()) {
                return false;
            }
        } else {
            // A last show from another day clears today's counter, so the next recordShown starts
            // it at 1.
            setShowCountToday(newPositionId, 0);
        }

        return true;
    }

    /**
     * Unlike canShowAd, VIP access grants permission here. A rule with vipOpen true and the
     * default freeUseTimes 0 is refused until a remote free_use_times above 0 is merged.
     */
    public boolean canShowWithFreeUse(int newPositionId, boolean consumeOne) {
        if (VipChecker.hasVipAccess()) return true;

        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(newPositionId);
        if (config == null) {
            // position not configured
            return false;
        } else if (!config.isVipOpen()) {
            // position is not locked behind VIP
            return true;
        } else if (getFreeUse(newPositionId) < config.getFreeUseTimes()) {
            // Counting is optional so callers can check without spending; with freeUseTimes 3,
            // uses 0, 1 and 2 pass and the fourth call fails.
            if (consumeOne) {
                incrementFreeUse(newPositionId);
            }
            return true;
        }

        return false;
    }

    /**
     * Only positions 111 to 113 qualify, and each has a built-in rule, so config is non-null; the
     * result is that rule's resolutionSwitch.
     */
    public boolean isDialogRetained(int newPositionId) {
        if (VipChecker.hasVipAccess()) return false;
        if (!isDialogPosition(newPositionId)) return false;

        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(newPositionId);
        return config.isResolutionSwitch();
    }

    private boolean isDialogPosition(int newPositionId) {
        return newPositionId == 111 || newPositionId == 112 || newPositionId == 113;
    }

    /**
     * Uses position 101's dialogRetainCountDay, 5 by default. The first five calls in a day
     * succeed and the sixth returns false. On a new day the count restarts and the first call
     * stores 1.
     */
    public boolean tryIncrementDailyCount() {
        if (VipChecker.hasVipAccess()) return false;
        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(101);

        int currentCount = 0;
        long lastDailyTime = getLastDailyTime();
        if (isToday(lastDailyTime)) {
            currentCount = getDailyCount();

            if (currentCount >= config.getDialogRetainCountDay()) {
                return false;
            }
        } else {
            setDailyCount(0);
        }

        // The timestamp moves only on success, which keeps isToday tied to the last counted call.
        recordLastDailyTime();
        currentCount++;

        setDailyCount(currentCount);
        return true;
    }

    /**
     * Fetches remote configs again rather than using remoteConfigs. With none, the result depends
     * on region alone; otherwise it is position 101's merged showBottomText, false by default and
     * true whenever a merged remote item omits the key.
     */
    public boolean isShowBottomText() {
        if (VipChecker.hasVipAccess()) return false;

        List<FrequencyConfig.FrequencyRule> configs = StrategyManager.getInstance().getConfigs(receiverId, FrequencyConfig.class);
        if (configs == null || configs.isEmpty()) {
            // no remote config
            return !RegionChecker.getInstance().isOutsideChina();
        }

        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(101);
        return config.isShowBottomText();
    }

    /**
     * Position 101's showInappAd is false until a merged remote item sets show_inapp_ad to true.
     */
    public boolean isInappAdEnabled() {
        if (VipChecker.hasVipAccess()) return false;

        initPositionConfigs();
        FrequencyRule config = positionConfigs.get(101);
        return config.isShowInappAd();
    }

    /**
     * Daily retain counter and its timestamp use fixed keys, shared across positions rather than
     * stored per position.
     */
    private int getDailyCount() {
        return SettingsStore.getInstance().getInt("d_re_c_t", 0);
    }

    private void setDailyCount(int count) {
        SettingsStore.getInstance().put("d_re_c_t", count);
    }

    private void recordLastDailyTime() {
        SettingsStore.getInstance().put("l_s_t_d_r", System.currentTimeMillis());
    }

    private long getLastDailyTime() {
        return SettingsStore.getInstance().getLong("l_s_t_d_r", 0L);
    }

    /**
     * Per-position values are stored under the position's event name plus a suffix.
     */
    private void saveLastShowTime(int positionType) {
        SettingsStore.getInstance().put(EventNames.getEventName(positionType) + "_lastShowTime", System.currentTimeMillis());
    }

    private long getLastShowTime(int positionType) {
        return SettingsStore.getInstance().getLong(EventNames.getEventName(positionType) + "_lastShowTime", 0L);
    }

    private void setShowCountToday(int positionType, int showCountToday) {
        SettingsStore.getInstance().put(EventNames.getEventName(positionType) + "_showCountToday", showCountToday);
    }

    /**
     * Updates the timestamp before the counters; canShowAd compares that timestamp with today to
     * decide whether to reset the daily count.
     */
    public void recordShown(int positionType) {
        saveLastShowTime(positionType);
        incrementShowCountToday(positionType);
        incrementShowCountTotal(positionType);
    }

    private void incrementShowCountToday(int positionType) {
        int count = getShowCountToday(positionType);
        SettingsStore.getInstance().put(EventNames.getEventName(positionType) + "_showCountToday", count + 1);
    }

    private int getShowCountToday(int positionType) {
        return SettingsStore.getInstance().getInt(EventNames.getEventName(positionType) + "_showCountToday", 0);
    }

    private void incrementShowCountTotal(int positionType) {
        int count = getShowCountTotal(positionType);
        SettingsStore.getInstance().put(EventNames.getEventName(positionType) + "_showCountTotal", count + 1);
    }

    private int getShowCountTotal(int positionType) {
        return SettingsStore.getInstance().getInt(EventNames.getEventName(positionType) + "_showCountTotal", 0);
    }

    private void incrementFreeUse(int positionType) {
        int freeUse = getFreeUse(positionType);
        SettingsStore.getInstance().put(EventNames.getEventName(positionType) + "_freeUse", freeUse + 1);
    }

    private int getFreeUse(int positionType) {
        return SettingsStore.getInstance().getInt(EventNames.getEventName(positionType) + "_freeUse", 0);
    }

    /**
     * Checks against local midnight and the following 24 hours; both bounds are exclusive, and a
     * stored 0 (never shown) returns false.
     */
    private static boolean isToday(long lastShowTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long today = calendar.getTimeInMillis();
        return lastShowTime > today && lastShowTime < today + 24 * 60 * 60 * 1000;
    }
}
