/*
 * Holds per-position display limits read from remote strategy JSON: makeConfig turns each JSON
 * item into a FrequencyRule through parseItem and fromJson, and analysis fills the fields from
 * snake_case keys. FrequencyRule.merge then layers a parsed remote rule over a built-in default.
 * Positive integers replace the default, while the four booleans are copied as they are. Missing
 * integers parse to -1, so they leave the default alone.
 */
package com.dravelor.recorder.frequency;

import com.dravelor.recorder.strategy.StrategyBean;

import org.json.JSONObject;

public class FrequencyConfig extends StrategyBean {
    @Override
    protected ConfigItem makeConfig(JSONObject itemJson) {
        return parseItem(itemJson);
    }

    /**
     * Non-final hook that makeConfig goes through, so a subclass can return its own rule while the
     * parsing entry point stays the same.
     */
    protected FrequencyRule parseItem(JSONObject object) {
        return FrequencyRule.fromJson(object);
    }

    /**
     * One position's limits and switches; an instance is either a built-in default made by a
     * constructor or a remote item made by fromJson.
     */
    public static class FrequencyRule extends ConfigItem {

        private boolean vipOpen;

        private int entId;
        private int maxCountDay;
        private int maxCountTotal;
        private int freeUseTimes;

        private int firstSub;
        private int viewId;
        /**
         * Set only by the constructors; analysis does not read it and merge does not copy it, so
         * rules parsed from JSON keep 0 here.
         */
        private int fallbackCount;
        private boolean resolutionSwitch;
        private int dialogRetainCountDay;
        private boolean showBottomText;
        private boolean showInappAd;

        /**
         * Integer fields take the incoming value only when it is above 0, so -1 (absent key) and 0
         * both keep the current value; e.g. incoming max_count_day 5 onto a default of 3 gives 5,
         * but incoming -1 keeps 3.
         */
        public void merge(FrequencyRule config) {
            if (config.entId > 0) {
                this.entId = config.entId;
            }
            if (config.viewId > 0) {
                this.viewId = config.viewId;
            }
            if (config.maxCountDay > 0) {
                this.maxCountDay = config.maxCountDay;
            }
            if (config.maxCountTotal > 0) {
                this.maxCountTotal = config.maxCountTotal;
            }
            if (config.freeUseTimes > 0) {
                this.freeUseTimes = config.freeUseTimes;
            }
            if (config.dialogRetainCountDay > 0) {
                this.dialogRetainCountDay = config.dialogRetainCountDay;
            }
            if (config.firstSub > 0) {
                this.firstSub = config.firstSub;
            }
            // Booleans are overwritten unconditionally, so an incoming rule that omits
            // resolution_switch still sets it to true through analysis's default.
            this.vipOpen = config.vipOpen;
            this.resolutionSwitch = config.resolutionSwitch;
            this.showBottomText = config.showBottomText;
            this.showInappAd = config.showInappAd;
        }

        /**
         * Absent integer keys become -1 so that merge, which needs values above 0, skips them.
         */
        @Override
        protected void analysis(JSONObject object) {
            super.analysis(object);
            this.entId = object.optInt("ent_id", -1);
            this.viewId = object.optInt("view_id", -1);
            this.maxCountDay = object.optInt("max_count_day", -1);
            this.maxCountTotal = object.optInt("max_count_total", -1);
            this.freeUseTimes = object.optInt("free_use_times", -1);
            // Absent booleans default to true, except show_inapp_ad which defaults to false; merge
            // copies these defaults over the built-in values.
            this.vipOpen = object.optBoolean("vip_open", true);
            this.resolutionSwitch = object.optBoolean("resolution_switch", true);
            this.dialogRetainCountDay = object.optInt("dialog_retain_count_day", -1);
            this.showBottomText = object.optBoolean("show_bottom_text", true);
            this.firstSub = object.optInt("first_sub", -1);
            this.showInappAd = object.optBoolean("show_inapp_ad", false);
        }

        public FrequencyRule() {
        }

        /**
         * Full constructor; firstSub stays 0 and showInappAd is forced to false, so both get real
         * values only from a merged remote rule.
         */
        public FrequencyRule(boolean vipOpen, boolean resolutionSwitch, int entId, int fallbackCount, int viewId, int maxCountDay, int maxCountTotal, int freeUseTimes, int dialogRetainCountDay, boolean showBottomText) {
            this.entId = entId;
            this.viewId = viewId;
            this.fallbackCount = fallbackCount;
            this.maxCountDay = maxCountDay;
            this.maxCountTotal = maxCountTotal;
            this.freeUseTimes = freeUseTimes;
            this.vipOpen = vipOpen;
            this.resolutionSwitch = resolutionSwitch;
            this.dialogRetainCountDay = dialogRetainCountDay;
            this.showBottomText = showBottomText;
            this.showInappAd = false;
        }

        /**
         * Uncapped form: viewId -1, both count limits Integer.MAX_VALUE, no free uses, no daily
         * retain count, bottom text off.
         */
        public FrequencyRule(boolean vipOpen, boolean resolutionSwitch, int entId, int fallbackCount) {
            this(vipOpen, resolutionSwitch, entId, fallbackCount, -1, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0, false);
        }

        /**
         * Capped form with resolutionSwitch false, no free uses, no retain count and bottom text
         * off.
         */
        public FrequencyRule(boolean vipOpen, int entId, int fallbackCount, int viewId, int maxCountDay, int maxCountTotal) {
            this(vipOpen, false, entId, fallbackCount, viewId, maxCountDay, maxCountTotal, 0, 0, false);
        }

        public FrequencyRule(boolean vipOpen, int entId, int fallbackCount, int viewId, int maxCountDay, int maxCountTotal, int dialogRetainCountDay, boolean showBottomText) {
            this(vipOpen, false, entId, fallbackCount, viewId, maxCountDay, maxCountTotal, 0, dialogRetainCountDay, showBottomText);
        }

        /**
         * Same uncapped defaults as the four-argument form, with resolutionSwitch false.
         */
        public FrequencyRule(boolean vipOpen, int entId, int fallbackCount) {
            this(vipOpen, false, entId, fallbackCount, -1, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0, false);
        }

        public int getFirstSub() {
            return firstSub;
        }

        public int getEntId() {
            return entId;
        }

        public int getViewId() {
            return viewId;
        }

        public int getMaxCountDay() {
            return maxCountDay;
        }

        public int getMaxCountTotal() {
            return maxCountTotal;
        }

        public int getFallbackCount() {
            return fallbackCount;
        }

        public int getFreeUseTimes() {
            return freeUseTimes;
        }

        public boolean isVipOpen() {
            return vipOpen;
        }

        public boolean isResolutionSwitch() {
            return resolutionSwitch;
        }

        public int getDialogRetainCountDay() {
            return dialogRetainCountDay;
        }

        public boolean isShowBottomText() {
            return showBottomText;
        }

        public boolean isShowInappAd() {
            return showInappAd;
        }

        /**
         * Builds an empty rule and fills it from JSON through analysis; fallbackCount is left at
         * 0.
         */
        public static FrequencyRule fromJson(JSONObject jsonObject) {
            FrequencyRule rule = new FrequencyRule();
            rule.analysis(jsonObject);
            return rule;
        }
    }
}
