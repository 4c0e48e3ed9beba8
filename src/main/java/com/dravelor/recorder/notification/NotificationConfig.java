/*
 * Reads a notification on/off switch from JSON: makeConfig hands the object to createSwitchConfig,
 * which builds a SwitchConfig and runs analysis on it. Analysis fills the base fields first and
 * then keeps the integer "is_switch", which is 0 when the key is missing.
 */
package com.dravelor.recorder.notification;

import com.dravelor.recorder.strategy.StrategyBean;

import org.json.JSONObject;

public class NotificationConfig extends StrategyBean {
    @Override
    protected ConfigItem makeConfig(JSONObject json) {
       return createSwitchConfig(json);
    }

    protected SwitchConfig createSwitchConfig(JSONObject json) {
        return SwitchConfig.parse(json);
    }

    public static class SwitchConfig extends ConfigItem {

        private int isSwitch;

        @Override
        protected void analysis(JSONObject json) {
            super.analysis(json);
            isSwitch = json.optInt("is_switch", 0);

        }

        /**
         * Only the exact value 1 counts as on, so 0, 2 or a missing key all read as off.
         */
        public boolean isOn (){
            return isSwitch == 1;
        }


        public static SwitchConfig parse(JSONObject json) {
            SwitchConfig config = new SwitchConfig();
            config.analysis(json);
            return config;
        }

    }

}
