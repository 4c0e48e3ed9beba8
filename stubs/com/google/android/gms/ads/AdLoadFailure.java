// Part of the Google Mobile Ads stand-in (the ads SDK is not on the class path): no ad ever loads.
// Every load reports ERROR_CODE_NO_FILL to the listener on the main thread, as the real SDK
// delivers its callbacks there.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoadFailure {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoadFailure() {
    }

    /** Posts onAdFailedToLoad(NO_FILL) to whatever listener the source holds when it runs. */
    static void post(final ListenerSource source) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface ListenerSource {
        AdListener currentListener();
    }
}
