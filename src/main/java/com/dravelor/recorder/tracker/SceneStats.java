/*
 * Sends a "scene" statistics event with buyer attributes appended, but only from the app's main
 * process.
 */
package com.dravelor.recorder.tracker;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.util.SystemUtils;
import com.umeng.statistics.StatisticsUtils;

import java.util.Locale;

public class SceneStats {

    public static void sendScene(String badge, String... subEvents) {
        if (SystemUtils.isMainProcess(AppContext.getAppContext())) {
            String buyUserSource = BuyUserManager.getInstance().getSource();
            int isBuy = BuyUserManager.getInstance().getUserType();
            // Two name-value pairs are appended: "usertype" with the remote-enabled flag as "true"
            // or "false", and "buyuser" as the user type and source joined by "_", such as
            // "1_abc".
            subEvents = (String[]) ArrayUtil.concat(subEvents,
                    new String[]{"usertype", String.valueOf(SdkManager.getInstance().isRemoteEnabled()),
                "buyuser", String.format(Locale.ENGLISH, "%d_%s", isBuy, buyUserSource)});
            StatisticsUtils.statisics("scene", badge, subEvents);
        }
    }
}
