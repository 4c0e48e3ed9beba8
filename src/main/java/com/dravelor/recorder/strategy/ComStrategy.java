/*
 * Defines a strategy whose configs carry two show flags and a star count, parsed from each config
 * JSON object. StrategyBean drives parsing through makeConfig, which builds each ComConfig by
 * analysing its JSON. The base class then copies the zone code into the config.
 */
package com.dravelor.recorder.strategy;

import org.json.JSONObject;

public class ComStrategy extends StrategyBean {

    @Override
    protected ConfigItem makeConfig(JSONObject oneConfig) {
        return parseConfig(oneConfig);
    }

    /**
     * Separate from makeConfig so a subclass can change config parsing while keeping the narrower
     * ComConfig return type.
     */
    protected ComConfig parseConfig(JSONObject one) {
        return ComConfig.make(one);
    }


    public static class ComConfig extends ConfigItem {
        public static final String com_fake = "com_fake";
        public static final String com_real = "com_real";
        public static final String com_star = "com_star";


        private String mComReal;
        private String mComFake;
        private int mComStar;

        public String getComReal() {
            return mComReal;
        }

        public String getComFake() {
            return mComFake;
        }

        public int getComStar() {
            return mComStar;
        }

        public void setComReal(String comReal) {
            this.mComReal = comReal;
        }

        public void setComFake(String comFake) {
            this.mComFake = comFake;
        }

        public void setComStar(int comStar) {
            this.mComStar = comStar;
        }

        @Override
        protected void analysis(JSONObject one) {
            super.analysis(one);

            // Missing keys fall back to defaults. Both string flags default to SHOW, and the star
            // count defaults to 4, so an empty object gives "1", "1", 4.
            mComReal = one.optString(com_real,SHOW);
            mComFake = one.optString(com_fake,SHOW);
            mComStar = one.optInt(com_star,4);
        }

        public static final String SHOW = "1";

        /**
         * Runs the base analysis first, so config_id is read before the fields specific to this
         * class.
         */
        public static ComConfig make(JSONObject one) {
            ComConfig config = new ComConfig();
            config.analysis(one);
            return config;
        }
    }
}
