/*
 * An ad slot's load and expiry status, a state code and its held FloatPoint.
 */
package com.dravelor.recorder.slot;

import com.dravelor.recorder.ui.image.FloatPoint;

public interface AdSlot {

    boolean isLoaded();

    boolean isExpired();

    int getState();

    FloatPoint getAd();
}
