/*
 * Shows a retention screen offering a choice between watching a rewarded video and starting a
 * monthly or yearly subscription. The tip under the buttons starts from prices held in
 * VipProducts, then takes prices from the SKU details cache, and is redrawn whenever queryListener
 * receives store details. Which plan the tip and the try-free button use depends on vipType from
 * FrequencyManager: 2002 means monthly, and any other value means yearly. The video path mirrors a
 * plain reward flow: initRewardAd builds and preloads the ad, a reward unlocks the feature named
 * by the entrance, and onClose finishes. hasValidPurchase recognizes the monthly and yearly
 * product ids and reports the first match.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;
import com.android.billingclient.api.ep;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.ad.RewardAd;
import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.floatmenu.brush.BrushSupport;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.utils.NetworkUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.video.magicGif.MagicGifMarker;
import com.dravelor.recorder.video.music.EmptyMusicHolder;
import com.dravelor.recorder.video.subtitle.SubtitleSaveEvent;
import com.dravelor.recorder.video.trim.AddBgMusicEvent;
import com.superpro.billing.SkuWithType;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class WatchAdRetainActivity2 extends BaseSubscribeActivity implements View.OnClickListener {


  private String entrance;
  /**
   * Compared only with 2002; 2003 or any other value takes the yearly branch in refreshTip and
   * onTryFreeClick.
   */
  private int vipType;
  /**
   * The formatted store price of the monthly product, used by refreshTip when vipType is 2002.
   */
  private String monthPrice;
  /**
   * Holds either the cached formatted yearly price or, after queryListener runs, the currency code
   * followed by the amount, such as "USD 29.99".
   */
  private String priceText;
  /**
   * When false the tip is made INVISIBLE rather than GONE, so the layout keeps its space.
   */
  private boolean showTip;
  private RewardAd rewardAd;
  @BindView(R.id.rl_dialog_video)
  RelativeLayout rlDialogVideo;
  @BindView(R.id.tv_dialog_video_title)
  TextView tvDialogVideoTitle;
  @BindView(R.id.ll_try_free)
  LinearLayout llTryFree;
  @BindView(R.id.ll_watch_video)
  LinearLayout llWatchVideo;
  @BindView(R.id.tv_dialog_try_free)
  TextView tvDialogTryFree;
  @BindView(R.id.tv_vip_tip)
  TextView mTvTip;
  @BindView(R.id.tv_dialog_video_watch)
  TextView tvDialogVideoWatch;
  @BindView(R.id.img_dialog_video_close)
  ImageView imgDialogVideoClose;


  private ep queryListener = new ep() {
    @Override
    public void gI(int responseCode, List<SkuDetails> list) {
      // A null or empty result changes nothing and does not redraw the tip.
      if (list != null && !list.isEmpty()) {
        String monthSku = VipProducts.getPrimaryProductId(2002);
        String yearSku = VipProducts.getPrimaryProductId(2003);

        for (SkuDetails record : list) {
          if (TextUtils.equals(record.getSku(), monthSku)) {
            monthPrice = record.getPrice();
          } else if (TextUtils.equals(record.getSku(), yearSku)) {
            // Going through Float.toString keeps the short decimal form. For example, 9990000
            // micros becomes 9.99f, then "9.99", then 9.99; a BigDecimal built from the float
            // itself would carry binary digits such as 9.98999977.
            BigDecimal priceDiv = new BigDecimal(
                Float.toString((((float) record.getPriceAmountMicros()) / 1000000)));
            // Dividing by 1 with scale 2 and HALF_UP only fixes two decimals, so 5000000 micros
            // gives "5.0" and then "5.00".
            priceDiv = priceDiv.divide(new BigDecimal(1), 2, RoundingMode.HALF_UP);
            priceText = record.getPriceCurrencyCode() + " " + priceDiv.toString();
          }
        }
        refreshTip();
      }
    }
  };


  public static void start(Context context, String entrance,
      SubscribeNavigator.SubscribeCallback callback) {
    Intent intent = new Intent(context, WatchAdRetainActivity2.class);
    intent.putExtra("EXTRA_S_E_N", entrance);
    context.startActivity(intent);
    dialog = callback;
  }

  @Override
  protected boolean hasValidPurchase(List<ck> purchases) {
    // A null list returns false.
    boolean hasValidPurchase = false;
    boolean isMonth = false;
    boolean isYear = false;
    if (purchases != null) {
      for (ck purchase : purchases) {
        if (purchase == null) {
          continue;
        }
        // iE() supplies the purchase's product id; null purchases and null ids are skipped.
        String sku = purchase.iE();
        if (sku == null) {
          continue;
        }
        String[] monthIds = VipProducts.getProductIds(2002);
        String[] yearIds = VipProducts.getProductIds(2003);
        for (String id : monthIds) {
          if (TextUtils.equals(sku, id)) {
            isMonth = true;
            break;
          }
        }
        // Year ids are checked only when the product is not already a month id. The loop stops at
        // the first match, so at most one sub_success is reported per call.
        if (!isMonth) {
          for (String id : yearIds) {
            if (TextUtils.equals(sku, id)) {
              isYear = true;
              break;
            }
          }
        }
        if (isMonth || isYear) {
          StatisticsReporter
              .reportGrowing("sub_success", "isfirstoppenapp", firstLaunchTag,
                  "page", "videopopupB", "entrance",
                  entrance, "test", "planB", "sku", sku);
          break;
        }
      }
    }

    hasValidPurchase = isYear || isMonth;

    return hasValidPurchase;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_watch_ad2;
  }

  @Override
  protected void initViews() {
    StatisticsReporter.reportGrowing("advideobtn_show", "page", "videopopupB");

    StatisticsReporter.reportGrowing("sub_show", "page", "videopopupB");

    // Draws the tip with whatever prices initData found, before any store answer arrives.
    refreshTip();
    initRewardAd();
    TypefaceHelper.applyDefault(mTvTip);
    imgDialogVideoClose.setOnClickListener(this);
    llWatchVideo.setOnClickListener(this);
    llTryFree.setOnClickListener(this);

    // Read before clearFirstInWatchB below, so only the first showing reports "firstin"; the tag
    // is reused by the purchase and click reports.
    firstLaunch = AppSettings.isFirstInWatchB();
    firstLaunchTag = firstLaunch ? "firstin" : "nofirstin";
    StatisticsReporter.reportGrowing("sub_show",
        "isfirstoppenapp", firstLaunchTag,
        "page", "videopopupB", "entrance", entrance,
        "test", "planB");

    AppSettings.clearFirstInWatchB();

  }

  @Override
  public void onRegionChanged() {
    // Redraws the tip for the new region using the stored prices.
    refreshTip();
  }

  @Override
  protected void onSubscribeSuccess() {
  }

  @Override
  public String getPage() {
    return null;
  }

  private void refreshTip() {
    // The null check guards calls made before the views are bound, such as from queryListener.
    if (mTvTip != null) {

      // Example: vipType 2002 with monthPrice "$4.99" formats subscribe_retain_month with "$4.99",
      // while an empty monthPrice shows the no-price string instead.
      if (vipType == 2002) {
        if (TextUtils.isEmpty(monthPrice)) {
          mTvTip.setText(R.string.subscribe_retain_month_no_price);
        } else {
          mTvTip.setText(
              String.format(getResources().getString(R.string.subscribe_retain_month), monthPrice));
        }

      } else {
        if (TextUtils.isEmpty(priceText)) {
          mTvTip.setText(R.string.vip_dialog_tip_no_price);
        } else {
          // The yearly tip is filled with priceText and the year label, in that order.
          mTvTip.setText(String
              .format(getResources().getString(R.string.vip_dialog_tip), priceText,
                  getString(R.string.vip_type_year)));
        }
      }

      if (showTip) {
        mTvTip.setVisibility(View.VISIBLE);
      } else {
        mTvTip.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base class binds the views, or finishes the page without a layout for a VIP user.
    if (isFinishing()) {
      return;
    }
  }

  @Override
  protected void initData() {
    super.initData();
    entrance = getIntent().getStringExtra("EXTRA_S_E_N");
    // vipType and showTip are taken from FrequencyManager each time initData runs.
    vipType = FrequencyManager.getInstance().getFirstSubCount();
    showTip = FrequencyManager.getInstance().isShowBottomText();
    // Default prices from VipProducts, kept unless the cache below yields a non-empty price.
    monthPrice = VipProducts.getMonthlyPrice();
    priceText = VipProducts.getYearlyPrice();

    // Prefer cached store prices; the listener refreshes the tip once they arrive
    String monthSku = VipProducts.getPrimaryProductId(2002);
    if (!TextUtils.isEmpty(monthSku)) {
      SkuWithType skuWithType = new SkuWithType(monthSku, "subs");
      // Passing queryListener lets refreshed details arrive later through gI. A null result, or an
      // empty price in it, keeps the default.
      SkuDetails monthRecord = SkuDetailsCacheManager.getInstance()
          .getSkuDetails(skuWithType, queryListener);
      if (monthRecord != null) {
        String monthPrice = monthRecord.getPrice();
        if (!TextUtils.isEmpty(monthPrice)) {
          this.monthPrice = monthPrice;
        }
      }
    }

    String yearSku = VipProducts.getPrimaryProductId(2003);
    if (!TextUtils.isEmpty(yearSku)) {
      // Uses the same "subs" product type as the monthly lookup.
      SkuWithType skuWithType = new SkuWithType(yearSku, "subs");
      SkuDetails yearRecord = SkuDetailsCacheManager.getInstance()
          .getSkuDetails(skuWithType, queryListener);
      if (yearRecord != null) {
        String yearPrice = yearRecord.getPrice();
        if (!TextUtils.isEmpty(yearPrice)) {
          this.priceText = yearPrice;
        }
      }
    }
  }

  private boolean adRequested;
  private boolean firstLaunch;
  private String firstLaunchTag;

  private void onTryFreeClick() {
    // Picks the plan as refreshTip does, so the button matches the tip text.
    if (vipType == 2002) {
      subscribeMonthly();
    } else {
      subscribeYearly();
    }
    StatisticsReporter.reportGrowing("sub_click",
        "isfirstoppenapp", firstLaunchTag,
        "page", "videopopupB", "entrance", entrance,
        "test", "planB", "sku", productId);
    overridePendingTransition(R.anim.activity_no_animation,
        R.anim.activity_no_animation);
    // Posts SubscribeClosedEvent without calling finish.
    EventBus.getDefault().post(new SubscribeClosedEvent());
  }

  private void onWatchVideoClick() {
    RewardAd rewardAd = returnToMain();
    if (rewardAd == null) {
      ThreadPool.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          ToastUtils.showToast(R.string.reward_ad_load_failed);
        }
      });
    } else {
      rewardAd.show();
      // Marks that a show was attempted, so that onClose can show the load-failed toast once.
      adRequested = true;
    }
  }

  public RewardAd returnToMain() {
    // Lazily rebuilds the ad when the field is null; otherwise the existing instance is returned.
    if (rewardAd == null) {
      initRewardAd();
    }
    return rewardAd;
  }

  private void initRewardAd() {
    // Uses the "unlockfeature" placement with a 20000 ms (20 second) timeout.
    rewardAd = new RewardAd(this, "", "unlockfeature");
    rewardAd.setTimeout(20000L);
    rewardAd.setListener(new RewardAd.RewardAdListener() {

      @Override
      public void onReward() {
        StatisticsReporter
            .reportGrowing("advideo_playsuccess", "page", "videopopupB");
        Intent intent = new Intent();
        // Limiting the intent to this package means only this app's receivers get the recording
        // broadcast.
        intent.setPackage(getPackageName());
        // Unlock the feature the dialog was opened from
        switch (entrance) {
          // Record entrances differ only in EX_FM (1, 2, 3) and send start when the record status
          // is 1, else stop. Editor entrances post marker events, and an unknown entrance only
          // finishes.
          case "recordfloat":
            AppSettings.setKeyFlag(true);
            if (RecordIntentSender.getRecordStatus() == 1) {
              AppSettings.setRecordFloatTimes(AppSettings.getRecordFloatTimes() + 1);
              intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
              intent.putExtra("EX_FM", 1);
            } else {
              intent.setAction(
                  "com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
            }
            sendBroadcast(intent);
            break;
          case "recordnotice":
            AppSettings.setKeyFlag(true);
            if (RecordIntentSender.getRecordStatus() == 1) {
              AppSettings.setRecordFloatTimes(AppSettings.getRecordFloatTimes() + 1);
              intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
              intent.putExtra("EX_FM", 2);
            } else {
              intent.setAction(
                  "com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
            }
            sendBroadcast(intent);
            break;
          case "recordmain":
            AppSettings.setKeyFlag(true);
            if (RecordIntentSender.getRecordStatus() == 1) {
              AppSettings.setRecordFloatTimes(AppSettings.getRecordFloatTimes() + 1);
              intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
              intent.putExtra("EX_FM", 3);
            } else {
              intent.setAction(
                  "com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
            }
            sendBroadcast(intent);
            break;
          case "magic":
            AppSettings.setKeyFlag(true);
            EventBus.getDefault().post(new MagicGifMarker());
            break;
          case "addmusic":
            AppSettings.setKeyFlag(true);
            EventBus.getDefault().post(new EmptyMusicHolder());
            break;
          case "addtitle":
            AppSettings.setKeyFlag(true);
            EventBus.getDefault().post(new SubtitleSaveEvent());
            break;
          case "videocut":
            AppSettings.setKeyFlag(true);
            EventBus.getDefault().post(new AddBgMusicEvent());
            break;
          case "brush":
            AppSettings.setKeyFlag(true);
            EventBus.getDefault().post(new BrushSupport());
            break;
        }

        finish();
      }

      @Override
      public void onClose() {
        if (adRequested) {
          // Reset before the toast so that a repeated onClose does not repeat it.
          adRequested = false;
          ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.showToast(R.string.reward_ad_load_failed);
            }
          });
        }

        finish();
      }

    });
    // Without Wi-Fi, or for a user with VIP access, the ad is created but not loaded.
    if (NetworkUtils.isWifiConnected() && !VipChecker.hasVipAccess()) {
      rewardAd.load();
    }
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    switch (v.getId()) {
      case R.id.img_dialog_video_close:
        postRetainEvent();
        break;
      case R.id.ll_watch_video:
        // The click is reported before the ad is shown, whether or not it can be shown.
        StatisticsReporter.reportGrowing("advideobtn_click", "page", "videopopupB");
        onWatchVideoClick();
        break;
      case R.id.ll_try_free:
        // This report carries only the page; onTryFreeClick then reports again with entrance, plan
        // and sku.
        StatisticsReporter.reportGrowing("sub_click", "page", "videopopupB");
        onTryFreeClick();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    postRetainEvent();
  }

  /**
   * The single closing path for the close image and the back key: it suppresses the transition
   * animation, notifies subscribers and finishes.
   */
  void postRetainEvent() {
    overridePendingTransition(R.anim.activity_no_animation,
        R.anim.activity_no_animation);
    EventBus.getDefault().post(new SubscribeClosedEvent());
    finish();
  }

  void subscribeMonthly() {
    String[] ids = VipProducts.getProductIds(2002);

    if (ids != null && ids.length != 0) {
      // Uses the last id in the array; for example, ids {"a", "b"} subscribes to "b". A null or
      // empty array, or an empty id, starts nothing.
      final String id = ids[ids.length - 1];
      if (!TextUtils.isEmpty(id)) {
        startSubscribe(id, "clickmonth");
      }
    }
  }

  void subscribeYearly() {
    String[] ids = VipProducts.getProductIds(2003);

    if (ids != null && ids.length != 0) {
      // Uses the last yearly id, following the same rules as the monthly case.
      final String id = ids[ids.length - 1];
      if (!TextUtils.isEmpty(id)) {
        startSubscribe(id, "clickyear");
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    com.gyf.barlibrary.ImmersionBar.with(this).destroy();
    EventBus.getDefault().unregister(this);
    // Lets the current ad release its resources when the screen is destroyed.
    if (rewardAd != null) {
      rewardAd.onDestroy();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    rewardAd.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    rewardAd.onPause();
  }
}
