/*
 * Tracks whether the user came from a paid acquisition channel, as an integer userType plus a
 * source string, persisted as "type_source" in SettingsStore so it survives restarts. The
 * singleton reloads that pair in its constructor; updateBuyUser overwrites it, forwards the source
 * to InstallTracker and the statistics service, sends one-time "pay" attribution events, and
 * notifies each registered BuyUserListener. init registers a listener and starts AppsFlyerTracker.
 * Types -1 and 0 count as non-buy users.
 */
package com.dravelor.recorder.attribution;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.veltelin.sdk.InstallTracker;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.startup.SdkManager.TestConfig;
import com.dravelor.recorder.prefs.SettingsStore;
import com.umeng.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class BuyUserManager {

    private static BuyUserManager instance;

    public static boolean enabled = AppConfig.isEnabled();

    /**
     * -1 means not yet known; it stays until a stored value or updateBuyUser replaces it.
     */
    private int userType = -1;

    private String source = "unknown";

    public interface BuyUserListener {
        /**
         * Called when the buy user source changes.
         *
         * @param source the buy user source.
         * @param userType main type.
         */
        void onBuyUserChanged(String source, int userType);
    }

    private ArrayList<BuyUserListener> listeners;

    private BuyUserManager() {
        listeners = new ArrayList<>();

        String type;

        type = SettingsStore.getInstance().getString("BUM_k_b_u_t", "");

        // "2_fb" gives userType 2 and source "fb". A value without an underscore, such as "3",
        // sets userType 3 and then fails on pairs[1], leaving source "unknown"; a non-numeric type
        // leaves both defaults.
        if (!TextUtils.isEmpty(type)) {
            try {
                String[] pairs = type.split("_");

                userType = Integer.parseInt(pairs[0]);
                source = pairs[1];
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance and read SettingsStore once.
     */
    public static synchronized BuyUserManager getInstance() {
        if (instance == null) {
            instance = new BuyUserManager();
        }

        return instance;
    }

    public static void setEnabled(boolean enabled) {
        BuyUserManager.enabled = enabled;
    }

    /**
     * Neither this nor addListener checks for null or duplicates, so a listener added twice is
     * notified twice per update.
     */
    public void init(Application application, String afDevKey, BuyUserListener listener) {
        listeners.add(listener);
        AppsFlyerTracker.init(application, afDevKey);
    }

    public void addListener(BuyUserListener listener) {
        listeners.add(listener);
    }

    public void updateBuyUser(Context context, String source, int userType) {
        // in debug mode an existing buy user is not downgraded to an organic type
        if (TestConfig.isDebugMode()) {
            // With a stored type 2, an update to 0 or -1 is ignored in debug mode; outside debug
            // mode it overwrites the buy user.
            if (isBuyUser() && (userType == -1 || userType == 0)) {
                return;
            }
        }

        this.source = source;
        this.userType = userType;

        // userType 1 with source "fb" is stored as "1_fb"; the English locale keeps the digits
        // ASCII so the constructor can parse them back.
        String strategy = String.format(Locale.ENGLISH, "%d_%s", this.userType, this.source);
        SettingsStore.getInstance().put("BUM_k_b_u_t", strategy);

        // Only buy users push their source into InstallTracker.
        if (isBuyUser()) {
            InstallTracker.getInstance(AppContext.getAppContext()).setUtmSource(source);
        }

        StatisticsUtils.updateUserProperty("buy_user", source);
        StatisticsUtils.statisics(
                "fun", "buyuser", new String[] {"source", source, "type", strategy});

        String utm_source =
                InstallTracker.getInstance(AppContext.getAppContext()).getUtmSourceReceiver();
        // Each missing UTM field or gclid becomes the literal "null", so the joined string below
        // always has eight underscore-separated slots.
        if (TextUtils.isEmpty(utm_source)) {
            utm_source = "null";
        }
        String utm_medium =
                InstallTracker.getInstance(AppContext.getAppContext()).getUtmMediumReceiver();
        if (TextUtils.isEmpty(utm_medium)) {
            utm_medium = "null";
        }
        String utm_term =
                InstallTracker.getInstance(AppContext.getAppContext()).getUtmTermReceiver();
        if (TextUtils.isEmpty(utm_term)) {
            utm_term = "null";
        }
        String utm_content =
                InstallTracker.getInstance(AppContext.getAppContext()).getUtmContentReceiver();
        if (TextUtils.isEmpty(utm_content)) {
            utm_content = "null";
        }
        String utm_campaign =
                InstallTracker.getInstance(AppContext.getAppContext()).getUtmCampaignReceiver();
        if (TextUtils.isEmpty(utm_campaign)) {
            utm_campaign = "null";
        }
        String gclid = InstallTracker.getInstance(AppContext.getAppContext()).getGclid();
        if (TextUtils.isEmpty(gclid)) {
            gclid = "null";
        }
        final boolean hasNotStatisticAfSource =
                SettingsStore.getInstance().getBoolean("has_not_statistic_af_source", true);
        // The flag is cleared before sending, so the two "pay" events go out once per stored
        // settings, on the first update that passes the debug check, whatever its type.
        if (hasNotStatisticAfSource) {
            SettingsStore.getInstance().put("has_not_statistic_af_source", false);
            StatisticsUtils.statisics(
                    "fun",
                    "pay",
                    new String[] {
                        "subscribenew",
                        "af_" + utm_source + "_" + source
                    });

            String sp_af_campaign = SettingsStore.getInstance().getString("sp_af_campaign", "");
            StatisticsUtils.statisics(
                    "fun",
                    "pay",
                    new String[] {
                        "subscribenew",
                        utm_source
                                + "_"
                                + utm_medium
                                + "_"
                                + utm_term
                                + "_"
                                + utm_content
                                + "_"
                                + utm_campaign
                                + "_"
                                + gclid
                                + "_"
                                + source
                                + "_"
                                + (TextUtils.isEmpty(sp_af_campaign) ? "null" : sp_af_campaign)
                    });
        }

        // Listeners see the new values only after they are persisted and reported.
        for (BuyUserListener listener : listeners) {
            listener.onBuyUserChanged(source, userType);
        }

        // Passes the day count from getExpireDays, not an age, to FlurryAgent.setAge.
        FlurryAgent.setAge(getExpireDays());
    }

    public String getSource() {
        return source;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Unlisted types, including -1, keep 15 days; type 1 gives 28 and type 99 gives 60.
     */
    public int getExpireDays() {
        int expireDays = 15;

        switch (userType) {
            case 2:
                {
                    expireDays = 45;

                    break;
                }

            case 1:
                {
                    expireDays = 28;

                    break;
                }

            case 0:
                {
                    expireDays = 21;

                    break;
                }

            case 99:
                {
                    expireDays = 60;

                    break;
                }
        }

        return expireDays;
    }

    public boolean isBuyUser() {
        return userType != 0 && userType != -1;
    }

    /**
     * Matches isBuyUser except for type -1: an unknown user counts as paid unless InstallTracker's
     * utm source is exactly "google" or "google-play", so a null source also counts as paid.
     */
    public boolean isPaidSource() {
        boolean isPaid = userType != 0 && userType != -1;
        if (userType == -1) {
            String utmSource =
                    InstallTracker.getInstance(AppContext.getAppContext())
                            .getUtmSourceReceiver();

            if (!TextUtils.equals("google", utmSource) && !TextUtils.equals("google-play", utmSource)) {
                isPaid = true;
            }
        }

        return isPaid;
    }
}
