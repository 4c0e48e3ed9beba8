/*
 * Maps an ad request error code to a short readable message. Any code other than the four listed
 * AdRequest constants falls back to "unknown error".
 */
package com.dravelor.recorder.ads2;

import com.google.android.gms.ads.AdRequest;

public final class AdErrorMessages {

    /**
     * Stateless lookup: both listeners pass the code they get in onAdFailedToLoad straight through
     * and forward the returned text.
     */
    public static String errorMessage(int code){
        String ret = "unknown error";
        switch(code){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                ret = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                ret = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                ret = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                ret = "no fill";
                break;
        }
        return ret;
    }
}
