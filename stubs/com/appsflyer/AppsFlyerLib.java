// Stand-in for AppsFlyer's AppsFlyerLib (attribution SDK, not served by any registry). No
// attribution service is contacted: startTracking tells the conversion listener, on the main
// thread, that conversion data could not be had; events are only logged. The AppsFlyer UID is a
// local install id kept in the app's preferences.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private boolean trackingStarted;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The key and context are ignored in this stub, while AppsFlyer's init keeps the dev key for
     * the requests it later sends.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        this.conversionListener = listener;
        return this;
    }

    /**
     * This setter and setCollectIMEI below do nothing in this stub, while AppsFlyer uses them to
     * set the Android ID it reports and whether the IMEI is collected.
     */
    public void setAndroidIdData(String id) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void startTracking(Application application) {
        if (trackingStarted) {
            return;
        }
        trackingStarted = true;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallConversionFailure("attribution service unavailable");
                }
            });
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + (eventValues == null ? "{}" : eventValues.toString()));
    }

    /** A per-install id in AppsFlyer's form "millis-number", made on first use and kept. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }
}
