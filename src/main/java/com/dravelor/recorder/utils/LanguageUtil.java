/*
 * Picks the app's UI language as an index into the local_languages string array and applies it to
 * contexts. A choice stored in AppSettings wins; -1 means none is stored, and then the index is
 * derived from the system locale. getLocale maps the index back to a Locale, applyLocale puts it
 * on a configuration context, and updateAppLocale writes it into the application's resources;
 * applyLanguage calls these in that order. setLanguage and getLanguageName convert between the
 * index and the label in the array, so the array order must match the index-to-code switches.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 语言类
 */

public class LanguageUtil {

    public static int getLanguageIndex() {
        int languageIndex = AppSettings.getDefaultLanguage();
        // setLanguage also stores -1 for a label that is not in the array, so an unknown label
        // falls back to detection here.
        if (languageIndex == -1) {
            languageIndex = detectLanguageIndex();
        }
        return languageIndex;
    }

    public static int detectLanguageIndex() {
        int index;
        Locale locale;
        // From Android N the first entry of the user's locale list is used; older versions have
        // only the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = AppContext.getAppContext().getResources()
                    .getConfiguration().locale;
        }
        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        // Index order is German 0, English 1, Spanish 2, French 3, Italian 4, Portuguese 5,
        // Russian 6 and Taiwan Chinese 7, the same as in getLocale. A "zh-TW" or "zh-HK" system
        // gives 7, while "zh-CN" and any unlisted language give 1.
        switch (languageCode) {
            case "zh":
                // 中国，香港，台湾，
                if ("TW".equalsIgnoreCase(countryCode)
                        || "HK".equalsIgnoreCase(countryCode)) {
                    index = 7;
                } else {
                    // else 中国大陆
                    index = 1;
                }
                break;
            case "en":
                index = 1;
                break;
            case "es":
                index = 2;
                break;
            case "fr":
                index = 3;
                break;
            case "it":
                index = 4;
                break;
            case "pt":
                index = 5;
                break;
            case "ru":
                index = 6;
                break;
            case "de":
                index = 0;
                break;
            default:
                // 次要语言里面没有按美国处理
                index = 1;
                break;
        }

        return index;
    }

    public static void setLanguage(String name) {
        Resources resources = AppContext.getAppContext().getResources();
        String[] arr = resources.getStringArray(R.array.local_languages);
        List<String> labels = Arrays.asList(arr);
        // indexOf returns -1 for a name missing from the array, and getLanguageIndex reads that as
        // no stored choice.
        int position = labels.indexOf(name);
        AppSettings.setDefaultLanguage(position);
    }

    public static String getLanguageName() {
        Resources resources = AppContext.getAppContext().getResources();
        String[] arr = resources.getStringArray(R.array.local_languages);
        List<String> labels = Arrays.asList(arr);
        // The index is used directly as a position in the array, so it must lie within the array's
        // length.
        return labels.get(getLanguageIndex());
    }

    public static void postLanguageEvent(Context context) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.dravelor.recorder.event.LanguageChangedEvent());
    }

    public static void saveCountry() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        GatedLogger.debug("LanguageUtil", languageCode + "国家：" + countryCode);
        // A locale with only a language has an empty country, and that is skipped so an already
        // stored country is kept.
        if (!TextUtils.isEmpty(countryCode)) {
            AppSettings.setRealSystemCountry(countryCode);
        }
    }

    public static Locale getLocale() {
        String languageCode = "en";
        // Indices outside 0 to 7 keep the initial "en". Index 7 returns the predefined zh-TW
        // locale, which carries a country; every other case builds a locale with only a language.
        switch (getLanguageIndex()) {
            case 0:
                languageCode = "de";
                break;
            case 1:
                languageCode = "en";
                break;
            case 2:
                languageCode = "es";
                break;
            case 3:
                languageCode = "fr";
                break;
            case 4:
                languageCode = "it";
                break;
            case 5:
                languageCode = "pt";
                break;
            case 6:
                languageCode = "ru";
                break;
            case 7:
                return Locale.TAIWAN;
        }
        return new Locale(languageCode, "");
    }

    public static Context applyLocale(Context context) {
        return updateContextLocale(context, getLocale());
    }

    private static Context updateContextLocale(Context context, Locale locale) {
        // Also sets the JVM default locale, so formatting that uses Locale.getDefault follows the
        // chosen language.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // From API 17 the caller's context is left unchanged and a new context carrying the
            // locale is returned, so callers must use the returned one. Before that the shared
            // resources are updated in place and the same context is returned.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    public static void updateAppLocale(Context context) {
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The application's own Configuration object is changed directly, not copied, and then
        // written back with updateConfiguration.
        Configuration config = res.getConfiguration();
        Locale locale = getLocale();
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later both the configuration's locale list and the process default list are
            // replaced by the chosen locale alone.
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(config, metrics);
    }

    public static void applyLanguage(Context context) {
        // The returned context is not used. The effects that last are the default locale set by
        // applyLocale and the application resources updated on the next line.
        LanguageUtil.applyLocale(context);
        LanguageUtil.updateAppLocale(context);
    }

}
