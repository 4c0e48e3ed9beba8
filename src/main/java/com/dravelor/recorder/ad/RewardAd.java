package com.dravelor.recorder.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * One AdMob rewarded video for an activity. load starts the request; a load that has not finished
 * within the timeout is given up. show plays the video once it has loaded; otherwise, or when the
 * video closes without a reward, the listener's onClose is called. A reward calls onReward.
 */
public class RewardAd {

    public interface RewardAdListener {
        void onReward();

        void onClose();
    }

    private final Activity activity;
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAd rewardedVideoAd;
    private RewardAdListener listener;
    private long timeoutMillis;
    private boolean loaded;
    private boolean timedOut;
    private boolean rewarded;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!loaded) {
                timedOut = true;
            }
        }
    };

    private final RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem reward) {
            rewarded = true;
            if (listener != null) {
                listener.onReward();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            loaded = false;
            if (!rewarded && listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            handler.removeCallbacks(timeoutTask);
            loaded = false;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            handler.removeCallbacks(timeoutTask);
            if (!timedOut) {
                loaded = true;
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    /**
     * @param unitId the ad unit to load
     * @param scene  the placement the ad is shown for, e.g. "unlockfeature" (not used by AdMob)
     */
    public RewardAd(Activity activity, String unitId, String scene) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        }
        rewardedVideoAd.setRewardedVideoAdListener(videoListener);
        loaded = false;
        timedOut = false;
        rewarded = false;
        handler.removeCallbacks(timeoutTask);
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
        rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
    }

    public void show() {
        if (loaded && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else if (listener != null) {
            listener.onClose();
        }
    }

    public void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(activity);
        }
    }

    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(activity);
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(activity);
            rewardedVideoAd = null;
        }
        listener = null;
    }
}
