/*
 * Relays each ad lifecycle callback to the listener stored in the owning AdRequestLoader, and
 * drops the event when that field is null. The field is read again on every callback, so a
 * listener set or cleared later takes effect from the next event. onAdStarted alone reshapes its
 * argument, unwrapping an AdLoader to its loaded ad before passing it on.
 */
package com.dravelor.recorder.ads;

import com.dravelor.recorder.adloader.AdCompleteListener;
import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.SimpleAdListener;

class ForwardingAdListener extends SimpleAdListener {
   final AdRequestLoader owner;

   ForwardingAdListener(AdRequestLoader owner) {
      this.owner = owner;
   }

   @Override
   public void onRequest(AdCompleteListener result) {
      if (this.owner.listener != null) {
         this.owner.listener.onRequest(result);
      }

   }

   @Override
   public void onPrepare(AdCompleteListener result) {
      if (this.owner.listener != null) {
         this.owner.listener.onPrepare(result);
      }

   }

   @Override
   public void onAllFailed(AdCompleteListener result, String msg) {
      if (this.owner.listener != null) {
         this.owner.listener.onAllFailed(result, msg);
      }

   }

    @Override
    public void onAdStarted(AdCompleteListener result) {
        Object ad;
        if (result instanceof AdLoader) {
            AdLoader wrapper = (AdLoader) result;
            ad = wrapper.getLoadedAd();
        } else {
            ad = result;
        }

        // In debug mode, a non-AbstractThirdParty ad throws. Otherwise the original argument is
        // forwarded. For example, an AdLoader whose getLoadedAd returns null throws with "null" in
        // debug mode, and in release mode the AdLoader itself is passed on.
        if (!(ad instanceof AbstractThirdParty)) {
            if (AppConfig.isDebug() || SdkManager.INSTANCE.isDebugMode()) {
                throw new RuntimeException("result ad not AbstractThirdParty：" + (ad != null ? ad.getClass().getName() : "null"));
            }

            ad = result;
        }

        if (this.owner.listener != null) {
            this.owner.listener.onAdStarted((AdCompleteListener) ad);
        }

    }

   @Override
   public void onAdFailed(AdCompleteListener result) {
      if (this.owner.listener != null) {
         this.owner.listener.onAdFailed(result);
      }

   }

   @Override
   public void onAdReady(AdCompleteListener result) {
      if (this.owner.listener != null) {
         this.owner.listener.onAdReady(result);
      }

   }
}
