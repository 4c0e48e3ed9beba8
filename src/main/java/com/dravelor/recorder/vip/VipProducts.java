/*
 * Resolves subscription product ids and trial texts for three tab codes. Values from
 * SubscriptionSync take precedence; built-in ids or string resources are used when the remote
 * value is empty. Product ids come back as a pipe-split array, and the primary id is its last
 * element.
 */
package com.dravelor.recorder.vip;

import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.subscription.SubscriptionSync;
import com.dravelor.recorder.app.AppContext;

public class VipProducts {

    /**
     * Built-in fallback ids; isMonthlyProduct and isYearlyProduct compare only against these.
     */
    private static String MONTHLY = "com.recorder.capture.videoeditor.gamelive_monthly_v1.0";
    private static String YEARLY = "com.recorder.capture.videoeditor.gamelive_yearly_v1.0";

    public static String[] getProductIds(int tabIndex) {
        String skuDetailsListStr = "";
        switch (tabIndex) {
            // Tab 2001 lists both plans, monthly first.
            case 2001:
                String monthlyId = SubscriptionSync.resolve("2001");
                skuDetailsListStr += TextUtils.isEmpty(monthlyId) ?
                        MONTHLY + "|" : monthlyId + "|";

                String yearlyId = SubscriptionSync.resolve("2002");
                // The fallback keeps a trailing pipe, which split discards; with both remote
                // values empty, MONTHLY + "|" + YEARLY + "|" splits into exactly two ids.
                skuDetailsListStr += TextUtils.isEmpty(yearlyId) ?
                        YEARLY + "|" : yearlyId;
                break;
            // Tab 2002 is the monthly plan and tab 2003 the yearly plan, resolved through keys
            // "2001" and "2002".
            case 2002:
                String monthlyPid = SubscriptionSync.resolve("2001");
                skuDetailsListStr = TextUtils.isEmpty(monthlyPid) ?
                        MONTHLY : monthlyPid;
                break;
            case 2003:
                String yearlyPid = SubscriptionSync.resolve("2002");
                skuDetailsListStr = TextUtils.isEmpty(yearlyPid) ?
                        YEARLY : yearlyPid;
                break;
        }
        // Any other tab leaves the string empty, so the method returns null rather than an empty
        // array.
        return !TextUtils.isEmpty(skuDetailsListStr) ? skuDetailsListStr.split("\\|") : null;
    }

    public static String[] getSkuList(int tabIndex) {
        return getProductIds(tabIndex);
    }

    /**
     * For tab 2001 the last element is the yearly id, so that id is the primary product there.
     */
    public static String getPrimaryProductId(int tabIndex) {
        String[] productIds = getProductIds(tabIndex);
        if (productIds == null || productIds.length == 0) {
            return null;
        }
        String productId = productIds[productIds.length - 1];
        return TextUtils.isEmpty(productId) ? null : productId;
    }

    public static String getSku(int tabIndex) {
        return getPrimaryProductId(tabIndex);
    }

    /**
     * A remotely resolved monthly id that differs from the built-in one returns false.
     */
    public static boolean isMonthlyProduct(String productId) {
        return TextUtils.equals(MONTHLY, productId);
    }

    public static boolean isYearlyProduct(String productId) {
        return TextUtils.equals(YEARLY, productId);
    }

    /**
     * Only tabs 2002 and 2003 have trial text; any other tab returns an empty string.
     */
    public static String getFreeTrialText(int tabIndex) {
        String skuDetailsListStr = "";
        switch (tabIndex) {
            case 2002:
                String free_day_monthly = SubscriptionSync.resolve("vip_free_day_monthly");
                skuDetailsListStr = TextUtils.isEmpty(free_day_monthly) ?
                        AppContext.getAppContext().getString(R.string.vip_free_day_month) : free_day_monthly;
                break;
            case 2003:
                String free_day_yearly = SubscriptionSync.resolve("vip_free_day_yearly");
                skuDetailsListStr = TextUtils.isEmpty(free_day_yearly) ?
                        AppContext.getAppContext().getString(R.string.vip_free_day_year) : free_day_yearly;
                break;
        }
        return skuDetailsListStr;
    }

    /**
     * The price comes from a fixed string resource, not from billing SKU details.
     */
    public static String getMonthlyPrice() {
        return AppContext.getAppContext().getString(R.string.vip_price_monthly);
    }

    public static String getYearlyPrice() {
        return AppContext.getAppContext().getString(R.string.vip_price_yearly);
    }
}
