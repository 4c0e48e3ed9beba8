/*
 * Holds startup settings such as app key, channel, region and user id. Values are set through the
 * nested Builder, which writes straight into one AppConfig instance and returns that same instance
 * from build(). Many device and build fields have neither a setter nor a getter, so they keep
 * their initializer values.
 */
package com.dravelor.recorder.startup;

public class AppConfig {
    /**
     * Has no initializer, so it stays null unless setAppKey is called.
     */
    private String appKey;
    private String sdkVersion = "";
    /**
     * Has no initializer, so getChannel returns null until setChannel runs.
     */
    private String channel;
    private boolean debugMode = true;
    private int versionCode = 1;
    private String osName = "";
    private String brand = "";
    private String channelName = "";
    private String deviceModel = "";
    private int sdkLevel = 0;
    private String language = "";
    private int screenWidth = 0;
    private String screenHeight = "";
    private int density = 0;
    private String country = "";
    private int timezone = 0;
    private String carrier = "";
    private int networkType = 0;
    private String deviceName = "";
    private int osVersion = 0;
    private String imei = "";
    private int mac = 0;
    private String androidId = "";
    private int serialNo = 0;
    private String buildTag = "";
    private int buildTime = 0;
    private int buildNumber = 0;
    private int pid = 0;
    private String processName = "";
    private String sessionId = "";
    private int launchCount = 0;
    private int crashCount = 0;
    private boolean firstLaunch = false;
    private int uptime = 0;
    private int installTime = 0;
    private String manufacturer = "";
    private String modelName = "";
    private String region = "";
    private String userId = "";
    private String deviceType = "";
    /**
     * Defaults to true, so a config built without setEnabled reports enabled.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
    public String getAppKey() {
        return appKey;
    }
    public String getChannel() {
        return channel;
    }
    /**
     * The Builder has no setter for versionCode, so this returns the initializer value of 1.
     */
    public int getVersionCode() {
        return versionCode;
    }
    /**
     * The Builder has no setter for buildNumber, so this returns 0.
     */
    public int getBuildNumber() {
        return buildNumber;
    }
    public String getChannelName() {
        return channelName;
    }
    public String getManufacturer() {
        return manufacturer;
    }
    public String getModelName() {
        return modelName;
    }
    public String getUserId() {
        return userId;
    }
    public String getRegion() {
        return region;
    }

    /**
     * Each setter writes directly into the shared config and returns this, so calls can be chained
     * in any order.
     */
    public static class Builder {
        /**
         * Created once per Builder, so every setter and every build() call on this Builder act on
         * this single object.
         */
        AppConfig config = new AppConfig();

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setChannelName(String channelName) {
            config.channelName = channelName;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            config.manufacturer = manufacturer;
            return this;
        }

        public Builder setModelName(String modelName) {
            config.modelName = modelName;
            return this;
        }

        public Builder setRegion(String region) {
            config.region = region;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        /**
         * Returns the same object on each call, not a copy, so a setter called after build() also
         * changes an AppConfig that was already handed out.
         */
        public AppConfig build() {
            return config;
        }
    }

}
