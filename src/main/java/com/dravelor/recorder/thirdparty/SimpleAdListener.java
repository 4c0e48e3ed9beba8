/*
 * No-op AdLoadListener to extend when only some events matter. It adds onRequest and onPrepare,
 * which AbstractThirdParty calls, from doRequest and close respectively, only when its
 * eventListener is an instance of this class.
 */
package com.dravelor.recorder.thirdparty;

import com.dravelor.recorder.adloader.AdCompleteListener;
import com.dravelor.recorder.adloader.AdLoadListener;

public class SimpleAdListener implements AdLoadListener {
    @Override
    public void onAdStarted(AdCompleteListener source) {

    }

    @Override
    public void onAdReady(AdCompleteListener source) {

    }

    @Override
    public void onAdFailed(AdCompleteListener source) {

    }

    @Override
    public void onAllFailed(AdCompleteListener source, String error) {

    }

    public void onRequest(AdCompleteListener source) {

    }

    public void onPrepare(AdCompleteListener source) {

    }
}
