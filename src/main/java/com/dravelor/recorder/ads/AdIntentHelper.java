/*
 * Builds the Intent that opens an ad activity and decides how an ad is launched. AdIntentLauncher
 * targets a given class with FLAG_ACTIVITY_NEW_TASK, and its chained setters add extras. start(ad)
 * unwraps an AdLoader to its loaded ad and refuses a missing or invalid third-party ad. It runs a
 * Callback ad directly; for any other ad it copies NativeAdInfo fields into the same intent and
 * starts the activity. The outcome code stays in launchResult after each call.
 */
package com.dravelor.recorder.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.Callback;
import com.dravelor.recorder.thirdparty.NativeAdInfo;

/**
 * Intent工具类。
 * 1.创建广告意图启动工具(AdIntentLauncher)。
 * 2.填充意图
 */
public class AdIntentHelper {

    public static class AdIntentLauncher {
        Intent intent;
        Context context;
        boolean fromAdOwner = false;

        int launchResult = 0; //启动结果，默认为0

        boolean pendingStart = false;

        public AdIntentLauncher(Context context, Class<?> cls) {
            this.context = context;
            this.intent = new Intent(this.context, cls);
            // Android requires NEW_TASK when startActivity is called from a Context that is not an
            // Activity.
            this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        public AdIntentLauncher setFromAdOwner(boolean fromAdOwner) {
            // The flag is stored both as an extra for the launched activity and in the field.
            this.intent.putExtra("fale_ad_owner", fromAdOwner);
            this.fromAdOwner = fromAdOwner;
            return this;
        }

        public AdIntentLauncher setKey(String key) {
            this.intent.putExtra("key", key);
            return this;
        }

        public AdIntentLauncher setLayoutId(int layoutId) {
            this.intent.putExtra("layout_id", layoutId);
            return this;
        }

        public AdIntentLauncher setDefaultResId(int defaultResId) {
            this.intent.putExtra("default_res_id", defaultResId);
            return this;
        }

        public AdIntentLauncher setLimitAdHeight(boolean limitHeight) {
            this.intent.putExtra("limit_ad_height", limitHeight);
            return this;
        }

        public AdIntentLauncher setAdCoverMaxHeight(int height) {
            this.intent.putExtra("ad_cover_max_height", height);
            return this;
        }

        /**
         * 组装的intent
         */
        public Intent getIntent() {
            return this.intent;
        }

        // 0: no usable ad, 1: start the activity, 2: handled by the callback
        private int resolveLaunchType(Object ad) {
            if (ad == null) {
                return 0;
            }

            Object target;
            //如果是AdLoader，则获取实际的对象
            if (ad instanceof AdLoader) {
                target = ((AdLoader) ad).getLoadedAd();
            } else {
                target = ad;
            }
            if (target == null) {
                return 0;
            }
            // An invalid third-party ad counts the same as having no ad, so nothing is launched.
            if (target instanceof AbstractThirdParty && !((AbstractThirdParty) target).isValid()) {
                return 0;
            }
            // A Callback ad runs here, before start's switch, and the intent is neither filled nor
            // used.
            if (target instanceof Callback) {
                ((Callback) target).run();
                return 2;
            }
            // fillIntentExtras writes into this.intent in place, because a non-null intent is
            // passed.
            fillIntentExtras(target, this.intent);
            return 1;
        }

        //启动检查，根据结果填充意图
        public boolean start(Object ad) {
            boolean started = false;

            // The previous result is overwritten on every call. For example, an AdLoader whose
            // getLoadedAd() is null gives 0, so start returns false and no activity opens.
            this.launchResult = resolveLaunchType(ad);
            switch (this.launchResult) {
                case 1:
                    this.context.startActivity(this.intent);
                    started = true;
                    break;

                // The callback already ran inside resolveLaunchType, so this counts as started
                // without startActivity.
                case 2:
                    started = true;
                    break;

                default:
                    break;
            }
            return started;
        }
    }

    /**
     * 用广告对象填充意图。
     */
    private static Intent fillIntentExtras(Object ad, Intent intent) {
        // Repeats the unwrapping from resolveLaunchType so it can also be called on its own; it
        // returns null for a null ad, a loader with nothing loaded, or a Callback.
        if(ad == null ) return null;

        Object object;

        //AdLoader: 广告加载器。
        if (ad instanceof AdLoader) {
            object = ((AdLoader) ad).getLoadedAd();
        } else {
            object = ad;
        }
        if (null == object)  return null;
        if (object instanceof Callback) {
            return null;
        }

        // When the caller passes no intent, an empty one is created and returned.
        if (null == intent) {
            intent = new Intent();
        }

        // Only NativeAdInfo adds extras; any other ad type returns the intent unchanged.
        if (object instanceof NativeAdInfo) {

            NativeAdInfo info = (NativeAdInfo) object;
            Bundle bundle = new Bundle();

            bundle.putString("cover_url", info.getDescription());

            bundle.putString("icon_url", info.getIconUrl());

            bundle.putFloat("store_rating", info.getStarRating());

            bundle.putString("call2action", info.getCallToAction());
            bundle.putString("body", info.getBody());

            bundle.putString( "title", info.getTitle());

            // putExtras merges the bundle with extras already set by the launcher's setters, such
            // as key and layout_id.
            intent.putExtras(bundle);
        }
        return intent;
    }
}
