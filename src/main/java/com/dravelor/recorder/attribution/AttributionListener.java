/*
 * Receives AppsFlyer conversion callbacks and turns an install's attribution map into a
 * media-source label and a numeric media type for BuyUserManager. onInstallConversionDataLoaded
 * scans the map once and collects the keys it recognizes. It then sorts the source into Facebook
 * (1), Google Ads (2), another non-Google source (99) or Organic (0), and a null or empty map
 * records "unknown" with -1. It also stores the campaign in SettingsStore, reports the install
 * through EventReporter on first launch or when af_test1 is "test", and hands a copy of the map to
 * AttributionMapRunnable on the thread pool. The failure callbacks only log, and the
 * install-conversion failure is also counted in statistics.
 */
package com.dravelor.recorder.attribution;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.prefs.SettingsStore;
import com.umeng.statistics.StatisticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class AttributionListener implements AppsFlyerConversionListener {
    /**
     * Kept so it can be passed to BuyUserManager.updateBuyUser once the source has been sorted.
     */
    final Context context;

    AttributionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // A null or empty map skips all parsing and goes to the else branch, which marks the user
        // as unknown with type -1.
        if (map != null && !map.isEmpty()) {
            boolean isInstallFromFacebook = false;
            String campaignValue = "";
            String adgroupValue = "";
            String adsetValue = "";
            String mediaSourceValue = "";
            String agencyString = "";
            String site_id = "";
            String campaign_id = "";
            boolean isFirstLaunch = false;
            String af_test1 = "";

            Iterator iterator = map.keySet().iterator();
            // The outer while(true) runs only once: the inner loop drains the iterator, and the
            // break at the end leaves after that single pass.
            while (true) {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Empty keys are skipped, and null or empty values become "" so the later
                    // equalsIgnoreCase and toLowerCase calls get a non-null string.
                    if (!TextUtils.isEmpty(key)) {
                        String value = map.get(key);
                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        }
                        GatedLogger.verbose("AppsFlyerManager", "af: " + key + "=" + value);
                        if (key.equals("is_fb")) {
                            // is_fb counts as true only when the text is "true" in any case, e.g.
                            // "TRUE", and false for anything else.
                            isInstallFromFacebook = Boolean.TRUE.toString().equalsIgnoreCase(value);
                        } else if (key.equals("campaign")) {
                            campaignValue = value;
                        } else if (key.equals("adset")) {
                            adsetValue = value;
                        } else if (key.equals("adgroup")) {
                            adgroupValue = value;
                        } else if (key.equals("media_source")) {
                            mediaSourceValue = value;
                        } else if (key.equals("agency")) {
                            // A literal "null" agency, in any case, is stored as empty, so
                            // isAgencyNull below treats it as absent.
                            if ("null".equalsIgnoreCase(value)) {
                                agencyString = "";
                            } else {
                                agencyString = value;
                            }
                        } else if (!key.equals("af_status")) {
                            if (key.equals("campaignid")) {
                                site_id = value;
                            } else if (key.equals("campaign_id")) {
                                campaign_id = value;
                            } else if (key.equals("is_first_launch")) {
                                isFirstLaunch = TextUtils.equals(value, "true");
                            } else if (key.equals("af_test1")) {
                                af_test1 = value;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(site_id) || TextUtils.isEmpty(campaign_id)) {
                }

                if (!TextUtils.isEmpty(site_id) || !TextUtils.isEmpty(campaignValue) || TextUtils.isEmpty(campaign_id)) {
                }

                // The source is Facebook if is_fb was true or if media_source is "Facebook Ads" in
                // any case.
                boolean isInstallFromFacebook1 = isInstallFromFacebook || "Facebook Ads".equalsIgnoreCase(mediaSourceValue);
                boolean isAgencyNull = TextUtils.isEmpty(agencyString) || "null".equalsIgnoreCase(agencyString);
                // Google Ads applies only when the source is not Facebook and either media_source
                // is adwords or googleadwords_int, or a real agency comes with an empty
                // media_source; e.g. agency "xyz" with no media_source gives type 2.
                boolean isInstallFromAdwords = !isInstallFromFacebook1 && ("adwords".equalsIgnoreCase(mediaSourceValue) || "googleadwords_int".equalsIgnoreCase(mediaSourceValue) || !isAgencyNull && TextUtils.isEmpty(mediaSourceValue));


                // Falls back to the longer *_name keys when the short keys were missing or empty,
                // and the result can be null if neither key is present.
                if (TextUtils.isEmpty(adgroupValue)) {
                    adgroupValue = map.get("adgroup_name");
                }

                if (TextUtils.isEmpty(adsetValue)) {
                    adsetValue = map.get("adset_name");
                }

                int mediaType;
                if (isInstallFromFacebook1) {
                    if ("Facebook Ads".equalsIgnoreCase(mediaSourceValue) && campaignValue.toLowerCase().startsWith("abcdefg")) {
                    }

                    if ("Facebook Ads".equalsIgnoreCase(mediaSourceValue) && !campaignValue.toLowerCase().startsWith("abcdefg")) {
                    }

                    mediaSourceValue = "Facebook Ads";
                    mediaType = 1;
                } else if (isInstallFromAdwords) {
                    if (!"adwords".equalsIgnoreCase(mediaSourceValue) && !"googleadwords_int".equalsIgnoreCase(mediaSourceValue) && !isAgencyNull && TextUtils.isEmpty(mediaSourceValue)) {
                    }

                    mediaSourceValue = "googleadwords_int";
                    mediaType = 2;
                } else if (!TextUtils.isEmpty(mediaSourceValue) && !mediaSourceValue.equalsIgnoreCase("google") && !mediaSourceValue.equalsIgnoreCase("google-play")) {
                    mediaType = 99;
                } else {
                    mediaType = 0;
                    mediaSourceValue = "Organic";
                }

                if (!TextUtils.isEmpty(campaignValue)) {
                    SettingsStore.getInstance().put("sp_af_campaign", campaignValue);
                }

                // By this point mediaSourceValue is one of "Facebook Ads", "googleadwords_int",
                // the source's own text or "Organic", to match the type chosen above.
                BuyUserManager.getInstance().updateBuyUser(this.context, mediaSourceValue, mediaType);

                if (isFirstLaunch || TextUtils.equals("test", af_test1)) {
                    EventReporter.reportInstall(map);
                }

                // The map is copied into a new HashMap before it goes to the pool thread, so the
                // runnable works on its own map rather than the one passed to this callback.
                final Map temp = new HashMap();
                temp.putAll(map);
                ThreadPool.execute(new AttributionMapRunnable(this, temp));
                break;
            }
        } else {
            BuyUserManager.getInstance().updateBuyUser(this.context, "unknown", -1);
        }

    }

    @Override
    public void onInstallConversionFailure(String errMsg) {
        Log.e("AppsFlyerManager", "error onInstallConversionFailure : " + errMsg);
        // An empty or null message is counted as "ret_null".
        StatisticsUtils.statisics("fun", "buyuser", new String[]{"error", TextUtils.isEmpty(errMsg) ? "ret_null" : errMsg});
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
    }

    @Override
    public void onAttributionFailure(String errMsg) {
        Log.d("AppsFlyerManager", "error onAttributionFailure : " + errMsg);
    }
}
