/*
 * Chainable settings for one strategy fetch: each setter returns this. StrategyRequest reads the
 * appKey, values, priority, ready flag and source both for its request parameters and to derive
 * its cache key. The enabled flag makes StrategyRequest bypass its cache and failure back-off.
 */
package com.veltelin.sdk;

import com.dravelor.recorder.util.SystemUtils;

public class StrategyConfig {

    private int priority;	 // e
    private boolean ready;	 // st
    private String source;	 // ut
    private boolean enabled;
    private int[] values;	 // xd
    private String appKey;	 // appkey
    private StrategyCallback callback;

    /**
     * 策略配置
     * @param appKey    appKey
     * @param callback  回调
     */
    public StrategyConfig(String appKey, StrategyCallback callback) {
        this.callback = callback;
        this.appKey = appKey;
    }

    /**
     * 设置策略值数组
     * @param values    值数组
     * @return  StrategyConfig
     */
    public StrategyConfig setValues(int ... values) {
        this.values = values;
        return this;
    }

    /**
     * 设置优先级
     * @param priority  优先
     * @return StrategyConfig
     */
    public StrategyConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public int getPriority() {
        return priority;
    }

    public StrategyCallback getCallback() {
        return callback;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Puts a comma before every value and then drops the first comma; for example, {3, 7, 9} gives
     * ",3,7,9" and then "3,7,9", while null or empty values give "".
     */
    public String joinValues() {
        StringBuilder longText = new StringBuilder();
        if (values != null && values.length > 0) {
            for (int value : values) {
                longText.append(',').append(value);
            }
            longText.deleteCharAt(0);
        }
        return longText.toString();
    }

    public String getSource() {
        return source;
    }

    public StrategyConfig setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * Any change to these fields yields a different key and a separate cache entry; for example,
     * appKey "k", values {1,2}, priority 0, not ready and source "" hash the string
     * "strategy_k_1,2_0_false_".
     */
    public String buildStrategyKey() {
        return SystemUtils.md5(
                "strategy_" +
                        getAppKey() + "_" +
                        joinValues() + "_" +
                        getPriority() + "_" +
                        isReady() + "_" +
                        getSource());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StrategyConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

}
