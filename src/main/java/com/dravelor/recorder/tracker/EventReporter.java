/*
 * Builds JSON tracking payloads, posts them to a configurable server, and keeps attribution values
 * and undelivered payloads in SettingsStore. The public report methods hand their work to
 * ThreadPool. The payloads built here start with putDeviceInfo, and postEvent sends each one with
 * an UploadCallback that appends the payload to one of two stored queues when delivery fails.
 * setBaseUrl must run before any report, since postEvent builds the URL by plain concatenation.
 * The install report writes the attribution values that the getters here later read back.
 */
package com.dravelor.recorder.tracker;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.AppsFlyerTracker;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.channel.ChannelHelper;
import com.sdknet.http.HttpUtil;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and posts tracking events, and stores attribution values and undelivered payloads in
 * SettingsStore.
 */
public class EventReporter {

    /**
     * These paths also select the stored queue: UploadCallback appends failed install payloads to
     * careqi and failed subscription payloads to careqs.
     */
    public static final String PATH_INSTALL_NEW = "/uploadInstallEvent";
    public static final String PATH_SUB = "/uploadSubEvent";

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Runs on ThreadPool, so the caller returns before the payload is built or sent.
     */
    public static void reportInstall(Map<String, String> map) {
        InstallReport reportTask = new InstallReport(map);
        ThreadPool.execute(reportTask);
    }

    public static void reportCustom(String subType, String badge, String attr, String attrValue) {
        CustomEventTask task = new CustomEventTask(subType, badge, attr, attrValue);
        ThreadPool.execute(task);
    }

    /**
     * Sends a completed purchase to the subscription event path.
     */
    public static void reportPurchase(final String sku, final String purchaseToken, final String orderId, final String event) {
        // The JSON is built on the worker thread, so the device info and timestamp reflect when
        // the task runs.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                putDeviceInfo(jsonObject);
                // If any put throws, the remaining fields are skipped, but the partial payload is
                // still posted.
                try {
                    jsonObject.put("sku", sku);
                    jsonObject.put("purchase_token", purchaseToken);
                    jsonObject.put("order_id", orderId);
                    jsonObject.put("event", event);
                    EventRecorder.putExtraInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent(jsonObject.toString(), PATH_SUB);
            }
        });
    }

    public static void reportStartup() {
        LaunchEventTask task = new LaunchEventTask();
        ThreadPool.execute(task);
    }

    /**
     * Sends the payload as a JSON POST body; the callback keeps both the path and the body so a
     * failed delivery can be stored under that path.
     */
    static void postEvent(String event, String path) {
        String url = baseUrl + path;
        if (SdkManager.TestConfig.isDebugMode()) {
            LogHelper.error("sub", url + " : " + event);
        }
        HttpUtil util = new HttpUtil(url, HttpUtil.RequestMethod.POST);
        util.setJsonBody(true);
        util.setBody(event);
        util.setCallback(new UploadCallback(path, event));
        util.request(true);
    }

    /**
     * Put device info.
     */
    static void putDeviceInfo(JSONObject jsonObject) {
        // Fields are added in order, and a JSONException stops at the failing key while earlier
        // keys stay in place. The cast below requires the app context to be an Application
        // instance.
        Context context = AppContext.getAppContext();
        try {
            jsonObject.put("package_name", context.getApplicationInfo().packageName);
            jsonObject.put("version", getVersionName(context));
            jsonObject.put("android_id", ChannelHelper.getAndroidId(context));
            jsonObject.put("system", getSystemVersion());
            jsonObject.put("country", RegionHelper.getCountry());
            jsonObject.put("build_id", Build.ID);
            jsonObject.put("build_model", Build.MODEL);
            jsonObject.put("language_country", getLanguageCountry());
            jsonObject.put("event_timestamp", System.currentTimeMillis());
            jsonObject.put("rdid_advertisingid", AppsFlyerTracker.getAdvertisingId((Application)
                    context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets system version.
     *
     * @return the system version
     */
    private static String getSystemVersion() {
        // Uses the release string, such as "9", and falls back to the API level number when the
        // release is empty.
        String release = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(release)) {
            release = Integer.toString(Build.VERSION.SDK_INT);
        }
        return release;
    }

    private static String getLanguageCountry() {
        String country = "";
        // Takes the first configured system locale in full form, for example "en_US", and falls
        // back to the JVM default locale when none is usable.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        if (!locales.isEmpty()) {
            Locale locale = locales.get(0);
            if (locale != null) {
                country = locale.toString();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().toString();
        }
        return country;
    }

    /**
     * Save channel.
     *
     * @param channel the channel
     */
    static void saveChannel(String channel) {
        SettingsStore.getInstance().put("chan", channel);
    }

    /**
     * Gets channel.
     *
     * @return the channel
     */
    static String getChannel() {
        String remoteMediaSource = SettingsStore.getInstance().getString("chan", "");
        return remoteMediaSource;
    }

    /**
     * Save media source.
     *
     * @param mediaSource the media source
     */
    static void saveMediaSource(String mediaSource) {
        SettingsStore.getInstance().put("mesr", mediaSource);
    }

    /**
     * Gets media source.
     *
     * @return the media source
     */
    static String getMediaSource() {
        // An empty stored source falls back to BuyUserManager's source, so this can return a value
        // before any install report was stored.
        String remoteMediaSource = SettingsStore.getInstance().getString("mesr", "");
        if (TextUtils.isEmpty(remoteMediaSource)) {
            remoteMediaSource = BuyUserManager.getInstance().getSource();
        }
        return remoteMediaSource;
    }

    /**
     * Save campaign.
     *
     * @param campaign the campaign
     */
    static void saveCampaign(String campaign) {
        SettingsStore.getInstance().put("cam", campaign);
    }

    /**
     * Gets campaign.
     *
     * @return the campaign
     */
    static String getCampaign() {
        String campaign = SettingsStore.getInstance().getString("cam", "");
        return campaign;
    }

    /**
     * Save adset.
     *
     * @param adset the adset
     */
    static void saveAdset(String adset) {
        SettingsStore.getInstance().put("ads", adset);
    }

    /**
     * Gets adset.
     *
     * @return the adset
     */
    static String getAdset() {
        String adset = SettingsStore.getInstance().getString("ads", "");
        return adset;
    }

    /**
     * Save ad id.
     *
     * @param id the id
     */
    static void saveAdId(String id) {
        SettingsStore.getInstance().put("adi", id);
    }

    /**
     * Gets ad id.
     *
     * @return the ad id
     */
    static String getAdId() {
        String id = SettingsStore.getInstance().getString("adi", "");
        return id;
    }

    /**
     * Clear care qi.
     */
    static void clearCareQi() {
        SettingsStore.getInstance().put("careqi", "");
    }

    /**
     * Append care qi.
     *
     * @param qi the qi
     */
    static void appendCareQi(String qi) {
        String oldQi = EventReporter.getCareQi();
        String newQi = qi;
        // Payloads queue as one string joined with "@". A stored value that is empty or made only
        // of "@" is replaced: "" plus A gives "A", "A" plus B gives "A@B", and "@@" plus B gives
        // "B".
        if (!TextUtils.isEmpty(oldQi) && !TextUtils.isEmpty(oldQi.replace("@", ""))) {
            newQi = oldQi + "@" + newQi;
        }
        SettingsStore.getInstance().put("careqi", newQi);
    }

    /**
     * Gets care qi.
     *
     * @return the care qi
     */
    static String getCareQi() {
        String qi = SettingsStore.getInstance().getString("careqi", "");
        return qi;
    }

    /**
     * Clear care qs.
     */
    static void clearCareQs() {
        SettingsStore.getInstance().put("careqs", "");
    }

    /**
     * Append care qs.
     *
     * @param qs the qs
     */
    static void appendCareQs(String qs) {
        String oldQi = EventReporter.getCareQs();
        String newQi = qs;
        // The subscription payloads use the same "@"-joined queue format, under their own key.
        if (!TextUtils.isEmpty(oldQi) && !TextUtils.isEmpty(oldQi.replace("@", ""))) {
            newQi = oldQi + "@" + newQi;
        }
        SettingsStore.getInstance().put("careqs", newQi);
    }

    /**
     * Gets care qs.
     *
     * @return the care qs
     */
    static String getCareQs() {
        String qs = SettingsStore.getInstance().getString("careqs", "");
        return qs;
    }

    /**
     * Gets version name.
     *
     * @param context the context
     * @return the version name
     */
    public static String getVersionName(Context context) {
        // The result is "0.0" when the package lookup throws or returns no info, since any
        // exception, including a null dereference, is caught.
        String versionName = "0.0";
        try {
            PackageInfo pi = null;
            // The lookup is serialized on the context object, so concurrent callers sharing that
            // context run it one at a time.
            synchronized (context) {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            versionName = pi.versionName;
        } catch (Exception e) {
            versionName = "0.0";
        }
        return versionName;
    }

    /**
     * Is network available.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, a missing ConnectivityManager, no active network or
        // any exception; otherwise it reports whether the active network is connected.
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null) {
                        return netInfo.isConnected();
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
