/*
 * Grants VIP access when the purchase manager reports VIP or when either of two app-setting checks
 * holds, tested in that order.
 */
package com.dravelor.recorder.vip;

import com.dravelor.recorder.purchase.PurchaseManager;
import com.dravelor.recorder.prefs.AppSettings;

public class VipChecker {
    public static boolean hasVipAccess() {
        return PurchaseManager.getInstance().isVip() ||
                AppSettings.isWithinOneDay() ||
                AppSettings.isKeyFlagSet();
    }
}
