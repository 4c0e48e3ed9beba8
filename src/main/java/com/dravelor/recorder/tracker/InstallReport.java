/*
 * Builds and posts the install attribution payload from a parameter map and stores each
 * attribution value through EventReporter as it goes. It runs on ThreadPool via
 * EventReporter.reportInstall. The payload holds device info, the attribution fields, the install
 * time and extra info, and it is sent to the install path.
 */
package com.dravelor.recorder.tracker;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.startup.SdkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send InstallReport data to the server.
 */
final class InstallReport implements Runnable {

    /**
     * Raw map; each value read below is cast to String, so a non-String value would throw
     * ClassCastException.
     */
    final Map params;

    /**
     * Instantiates a new Install report.
     *
     * @param map the params
     */
    InstallReport(Map map) {
        params = map;
    }

    @Override
    public void run() {
        // A null or empty map sends nothing and stores nothing.
        if (params == null || params.isEmpty()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        EventReporter.putDeviceInfo(jsonObject);

        try {
            final String strMediaSource = (String) (params.get("media_source"));
            String mediaSource = strMediaSource;
            // A missing or empty media source is stored and sent as "Organic", so later
            // getMediaSource calls see that value instead of the fallback.
            if (TextUtils.isEmpty(strMediaSource)) {
                mediaSource = "Organic";
            }
            EventReporter.saveMediaSource(mediaSource);
            jsonObject.put("media_source", mediaSource);

            String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.getAppContext
                    ());
            jsonObject.put("appsflyer_id", afId);
            // Values are stored even when they are absent from the map. JSONObject.put with a null
            // value removes the key, so absent values are simply left out of the payload.
            String afChannel = (String) params.get("af_channel");
            EventReporter.saveChannel(afChannel);
            jsonObject.put("channel", afChannel);
            String afCampaign = (String) params.get("campaign");
            EventReporter.saveCampaign(afCampaign);
            jsonObject.put("campaign", afCampaign);
            final String afAdset = (String) params.get("adset");
            EventReporter.saveAdset(afAdset);
            jsonObject.put("adset", afAdset);
            final String afAdId = (String) params.get("ad_id");
            EventReporter.saveAdId(afAdId);
            jsonObject.put("ad", afAdId);
            jsonObject.put("agency", (String) params.get("agency"));

            jsonObject.put("upload_time1", SdkManager.getInstance().getInstallTime());
            EventRecorder.putExtraInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postData = jsonObject.toString();
        EventReporter.postEvent(postData, EventReporter.PATH_INSTALL_NEW);
    }
}
