/*
 * Decides when to open the rating screens and the high-rating VIP offer, using daily counters kept
 * in AppSettings. tryShowRate and tryShowVipDialog read and raise the same show-rate-today count,
 * so whichever fires first limits the other for the rest of the day. resetDailyCountersIfNeeded
 * resets the per-day open counter when the date changes. showRateActivity chooses a rating page
 * from the installed-game match, the detected language index and the title. The VIP offer runs
 * only when the StrategyManager config has rate type 2.
 */
package com.dravelor.recorder.utils;

import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.GameUserRateActivity;
import com.dravelor.recorder.ui.RateActivity;
import com.dravelor.recorder.ui.rate.HighRatingObtainVipDialogActivity;
import com.dravelor.recorder.vip.VipChecker;

import java.util.List;

public class RateManager {

    /**
     * 匹配到游戏且语言条件满足时进入游戏用户评分页，否则进入原评分页
     */
    private static void showRateActivity(String title) {
        // findMatchedGameIndex returns a position in the game-list resource, so index 0 or 1 means
        // one of the first two listed games is installed.
        int gameIndex = findMatchedGameIndex();
        boolean noMatchGame = gameIndex == -1;
        boolean languageMatched = LanguageUtil.detectLanguageIndex() == 1;
        // Title "101", no matched game, or a language index other than 1 all fall through to the
        // plain RateActivity, with no statistics event.
        if (!noMatchGame && languageMatched && !title.equals("101")) {
            // Example: a match at index 3 opens RateActivity and logs guide_rate_<title>_1. A
            // match at index 0 opens GameUserRateActivity and logs guide_rate_es_<title>_1.
            if (gameIndex != 0 && gameIndex != 1) {
                RateActivity.start(AppContext.getAppContext(), title);
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_rate_" + title + "_1");
            } else {
                GameUserRateActivity.start(AppContext.getAppContext(), title);
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_rate_es_" + title + "_1");
            }
        } else {
            RateActivity.start(AppContext.getAppContext(), title);
        }
    }

    /**
     * 重置每日启动次数的统计
     */
    public static void resetDailyCountersIfNeeded() {
        // Dates are compared as yyyyMMdd strings, so this block runs only when the stored date
        // differs from today.
        String todayOld = AppSettings.getShowRatePreDate();
        String today = DateUtils.getTodayCompact();
        if(!today.equals(todayOld)) {
            //记录日期
            AppSettings.saveShowRatePreDate();
            // The total open count grows once per new day, on the first call that sees a changed
            // date.
            AppSettings.incrementOpenAppTotalCount();
            //每日启动次数清掉
            SettingsStore.getInstance().put("OPENAPP_COUNT_INTODAY", 0);
        }
    }

    /**
     * 匹配已安装的游戏
     *
     * @return 匹配到的游戏下标，未匹配返回-1
     */
    public static int findMatchedGameIndex() {
        List<PackageInfo> packages = AppContext.getAppContext().getPackageManager()
                .getInstalledPackages(0);
        String[] game_packages = AppContext.getAppContext().getResources().getStringArray(R.array.rate_match_games_package);
        // The outer loop walks the resource array in order, so the earliest listed installed game
        // wins when several are installed. It returns -1 when none is installed or the array is
        // empty.
        for (int i = 0; i < game_packages.length; i++) {
            String pName = game_packages[i];
            for (PackageInfo pi : packages) {
                if (pi.packageName.equals(pName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 原有评分弹窗逻辑，返回是否弹出了评分页
     */
    public static boolean tryShowRate(String title) {
        // Two gates come first: the rated flag, and a stored RATE_DIALOG_CONFIRM_VERSION_NAME. Any
        // non-empty value in that setting stops the dialog.
        if (!AppSettings.isRetadShown()) {
            if (TextUtils.isEmpty(SettingsStore.getInstance().getString("RATE_DIALOG_CONFIRM_VERSION_NAME", ""))) {
                int validEventCount = AppSettings.getValidEventCount();
                GatedLogger.debug("RateManager", "今天弹窗有效次数" + validEventCount);
                int showRateCount = AppSettings.getShowRateTodayCount();
                GatedLogger.debug("RateManager", "今天弹窗显示的次数" + showRateCount);
                // Each day the first prompt is unconditional. The second needs at least two valid
                // events recorded since the first prompt reset the counter, and a count of 2 or
                // more blocks it. Example: count 1 with 1 valid event returns false; with 2 events
                // the page opens and the count becomes 2.
                if (showRateCount == 0) {
                    AppSettings.incrementShowRateTodayCount();
                    AppSettings.resetValidEventCount();
                    showRateActivity(title);
                    return true;
                } else if (showRateCount == 1) {
                    if (validEventCount >= 2) {
                        GatedLogger.debug("RateManager", ".......");
                        AppSettings.incrementShowRateTodayCount();
                        AppSettings.resetValidEventCount();
                        showRateActivity(title);
                        return true;
                    } else {
                        GatedLogger.debug("RateManager", "弹评分弹窗需要两次有效事件");
                    }
                }  else {
                    GatedLogger.debug("RateManager", "当天显示评分次数已超过2次");
                }
            } else {
                GatedLogger.debug("RateManager", "旧版用户已评分");
            }
        } else {
            GatedLogger.debug("RateManager", "已评分");
        }
        return false;
    }


    /**
     * 按云控策略展示高评分领取VIP弹窗，返回是否已展示
     */
    public static void showHighRateGuide(FragmentActivity activity) {
        // The boolean returned by tryShowVipDialog is dropped here.
        tryShowVipDialog(activity);
    }

    public static boolean tryShowVipDialog(FragmentActivity activity) {
        boolean isShow = false;
        RateNewStrategyBean.RateNewStrategyBeanConfig beanConfig = getRateStrategy();
        if (beanConfig != null) {
            switch (beanConfig.getRateType()) {
                case 2:
                    int showRateCount = AppSettings.getShowRateTodayCount();
                    // All five must hold: the prompt flag is set, the user has not rated yet,
                    // fewer than two rate prompts were shown today, there is no VIP access, and
                    // the region check reports outside China.
                    if (AppSettings.getPromptFlag() && !AppSettings.isRetadShown()&&showRateCount<2&&!VipChecker.hasVipAccess()&&RegionChecker.getInstance().isOutsideChina()) {
                        HighRatingObtainVipDialogActivity.start(activity.getApplicationContext(),-1);
                        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_VIP_101_1");
                        // Clearing the prompt flag means this dialog opens at most once until
                        // something sets the flag again.
                        AppSettings.setPromptFlag(false);
                        // Two increments push today's count to at least 2, so tryShowRate will not
                        // show again that day: from 0 the count becomes 2, from 1 it becomes 3.
                        AppSettings.incrementShowRateTodayCount();
                        AppSettings.incrementShowRateTodayCount();
                        isShow = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return isShow;
    }
    
    /**
     * 获取云控配置
     */
    public static RateNewStrategyBean.RateNewStrategyBeanConfig getRateStrategy() {
        RateNewStrategyBean.RateNewStrategyBeanConfig config = (RateNewStrategyBean.RateNewStrategyBeanConfig) StrategyManager.getInstance().getFirstConfig(23, RateNewStrategyBean.class);
        // With no stored config, a default with rate type 0 is returned. Callers therefore never
        // get null, and type 0 shows nothing in tryShowVipDialog.
        if (config == null) {
            config = new RateNewStrategyBean.RateNewStrategyBeanConfig();
            config.setRateType(0);
        }
        return config;
    }

}
