package com.dravelor.recorder.ads;

import com.dravelor.recorder.interstitial.FullScreenAdHelper;

/**
 * The full-screen ad of one ad position, as the edit-success screen names it: loads and shows it
 * through FullScreenAdHelper.
 */
public class AdHelper extends FullScreenAdHelper {

    public AdHelper(String adPosition) {
        super(adPosition);
    }
}
