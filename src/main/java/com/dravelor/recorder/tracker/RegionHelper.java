/*
 * Resolves a country code from the TrackerProvider's remote value, then the device country from
 * ChannelHelper, then the system locale, taking the first non-empty one. It also fans
 * TrackerProvider updates out to registered listeners: the CallbackHub callback is attached when
 * the first listener is added and iterates this listener list.
 */
package com.dravelor.recorder.tracker;

import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.channel.ChannelHelper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionHelper {

    private static final String TAG = RegionHelper.class.getName();

    private static final String[] specialCountries = {"SG", "CN"};
    /**
     * Copy-on-write, so CallbackHub can iterate while listeners are added from another thread.
     */
    public static List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static TrackerProvider.Callback callback = new CallbackHub();

    public static String getDeviceCountry() {
        return ChannelHelper.getDeviceCountry(AppContext.getAppContext());
    }

    public static String getLocaleCountry() {
        String country = "";
        // Reads the country part of the first system locale, for example "US" from en_US. The
        // result can be empty when neither that locale nor the default locale has a country.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        if (!locales.isEmpty()) {
            Locale locale = locales.get(0);
            if (locale != null) {
                country = locale.getCountry();
            }
        }

        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public static String getRemoteCountry() {
        return TrackerProvider.getInstance().getCountry();
    }

    public static String getCountry() {
        String country = null;

        country = getRemoteCountry();
        if (TextUtils.isEmpty(country)) {
            country = getDeviceCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = getLocaleCountry();
        }
        return country;
    }

    public static void addListener(Listener listener) {
        // Attaches the shared callback only for the first listener; the same listener added twice
        // is notified twice.
        if (listeners.isEmpty()) {
            TrackerProvider.getInstance().addCallback(callback);
        }
        listeners.add(listener);
    }

    public interface Listener {

        /**
         * Called when the country data has changed.
         */
        void onChanged();
    }
}
