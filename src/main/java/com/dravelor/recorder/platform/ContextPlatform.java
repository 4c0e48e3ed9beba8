package com.dravelor.recorder.platform;

import android.app.Activity;

import com.dravelor.recorder.thirdparty.AbstractThirdParty;

/**
 * Third-party native SDK platform bound to the given Activity. The SDK behind it is not part of
 * the build, so a request ends at once in a no-fill error and no ad is ever held.
 */
public class ContextPlatform extends AbstractThirdParty {

    public ContextPlatform(Activity activity) {
    }

    @Override
    protected void onShow() {
        onLoadError("no fill");
    }

    @Override
    protected void destroyAd(Object ad) {
    }

    @Override
    public String getUnitId() {
        return "bat_sdk";
    }
}
