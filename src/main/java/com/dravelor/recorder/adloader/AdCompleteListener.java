/*
 * Single-method callback that AdLoader both implements and forwards to the stored ad.
 */
package com.dravelor.recorder.adloader;

public interface AdCompleteListener {
    void onFinished();
}
