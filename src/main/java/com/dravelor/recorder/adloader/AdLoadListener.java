/*
 * Receives AdLoader's progress: a unit ready, failed or started, or every entry used up.
 */
package com.dravelor.recorder.adloader;

public interface AdLoadListener {

    void onAdReady(AdCompleteListener listener);

    void onAdFailed(AdCompleteListener listener);

    void onAdStarted(AdCompleteListener listener);

    void onAllFailed(AdCompleteListener listener, String unitNames);
}
