/*
 * Strategy bean whose config is parsed from JSON. makeConfig builds a RateNewStrategyBeanConfig,
 * which first runs the shared ComConfig parsing and then reads rate_type, falling back to 0 when
 * it is absent. The three constants name the recognised rate_type values.
 */
package com.dravelor.recorder.bean;

import com.dravelor.recorder.strategy.ComStrategy;
import com.dravelor.recorder.strategy.StrategyBean;

import org.json.JSONObject;

public class RateNewStrategyBean extends StrategyBean<RateNewStrategyBean.RateNewStrategyBeanConfig> {

    /**
     * rate_type == 0时，原来的评分引导
     */
    public static final int ORIGINAL_RATE_GUIDE = 0;

    /**
     * rate_type == 1时，预先获取结果控制
     */
    public static final int ADVANCE_OBTAIN_RESULT = 1;

    /**
     * rate_type == 2时，评分有一天vip控制
     */
    public static final int RATE_OBTAIN_ONE_DAY_VIP = 2;

    @Override
    protected RateNewStrategyBeanConfig makeConfig(JSONObject json) {
        return RateNewStrategyBeanConfig.make(json);
    }

    public static class RateNewStrategyBeanConfig extends ComStrategy.ComConfig {

        public static final String RATE_TYPE = "rate_type";
        private int mRateType;

        public int getRateType() {
            return mRateType;
        }

        public void setRateType(int rateType) {
            mRateType = rateType;
        }

        @Override
        protected void analysis(JSONObject json) {
            super.analysis(json);
            // Runs after super.analysis so the parent's fields are filled first. optInt returns
            // ORIGINAL_RATE_GUIDE (0) when the key is missing or cannot be coerced to an int, so
            // {} gives 0.
            mRateType = json.optInt(RATE_TYPE, ORIGINAL_RATE_GUIDE);
        }

        /**
         * Creates an empty config, fills it from json and returns it.
         */
        public static RateNewStrategyBeanConfig make(JSONObject json) {
            RateNewStrategyBeanConfig config = new RateNewStrategyBeanConfig();
            config.analysis(json);
            return config;
        }
    }
}
