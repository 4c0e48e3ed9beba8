/*
 * Handles the install-referrer broadcast. It stores the raw referrer and its utm_source,
 * utm_medium, utm_term, utm_content, utm_campaign and gclid values in common preferences for
 * InstallTracker's getters, then clears request data through PrefStrategy. A referrer is written
 * only while no utm_source value is stored yet.
 */
package com.veltelin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.util.PrefStrategy;

public class StrategyReceiver extends BroadcastReceiver {

    private static final String TAG = StrategyReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);//GrowingIO auto-tracking hook
        String action = intent.getAction();
        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            String referrer = intent.getStringExtra("referrer");
            saveReferrer(context, referrer);
            // Runs after saveReferrer, so the referrer values are already stored when request data
            // is cleared.
            reportInstall(context);
        }
    }

    private void reportInstall(Context context) {
        PrefStrategy.clearReqData(context);
    }

    private void saveReferrer(Context context, String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            String source = PrefStrategy.getCommonPreferences(context).getString("sp_key_install_utm_source_receiver", "");
            // The stored utm_source serves as the write-once guard; if a referrer has no
            // utm_source, an empty value is saved and a later referrer can still overwrite every
            // key.
            if (TextUtils.isEmpty(source)) {
                PrefStrategy.saveCommonString(context,"sp_key_install_referrer", referrer);
                PrefStrategy.saveCommonString(context,"sp_key_install_utm_source_receiver", extractParam(context,referrer, "utm_source=", "utm_source%3D"));
                PrefStrategy.saveCommonString(context,"sp_key_install_utm_medium_receiver", extractParam(context,referrer, "utm_medium=", "utm_medium%3D"));
                PrefStrategy.saveCommonString(context,"sp_key_install_utm_term_receiver", extractParam(context,referrer, "utm_term=", "utm_term%3D"));
                PrefStrategy.saveCommonString(context,"sp_key_install_utm_content_receiver", extractParam(context, referrer, "utm_content=", "utm_content%3D"));
                PrefStrategy.saveCommonString(context,"sp_key_install_utm_campaign_receiver", extractParam(context, referrer, "utm_campaign=", "utm_campaign%3D"));
                PrefStrategy.saveCommonString(context,"sp_key_install_gclid_receiver", extractParam(context,referrer, "gclid=", "gclid%3D"));
            }
        }
    }


    /**
     * Prefers the URL-encoded key form and falls back to the plain one; the value ends at the
     * first "%26", or else the first "&". For example, in "utm_source%3Dads%26utm_medium%3Dcpc"
     * the value starts after the 13-character "utm_source%3D" and yields "ads"; an absent key
     * yields "".
     */
    private String extractParam(Context mContext,String url, String param,String enParam) {
        String start = enParam;
        int idxStart = url.indexOf(start);
        if (idxStart < 0) {
            start = param;
            idxStart = url.indexOf(start);
            if (idxStart > -1) {
                idxStart += start.length();
            }
        } else {
            idxStart += start.length();
        }
        String result = "";
        if (idxStart > 0) {
            String tmp = url.substring(idxStart);
            int idxEnd = tmp.indexOf("%26");
            if (idxEnd < 0) {
                idxEnd = tmp.indexOf("&");
            }
            if (idxEnd >= 1) {
                tmp = tmp.substring(0, idxEnd);
            }
            result = tmp;
        }
        return result;
    }

}
