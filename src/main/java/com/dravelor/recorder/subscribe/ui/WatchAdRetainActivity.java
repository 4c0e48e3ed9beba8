/*
 * Shows a rewarded-video offer and unlocks, once the video has been watched, the feature named by
 * the entrance it was opened with. Each time postRetainEvent runs it builds a fresh RewardAd, and
 * it preloads it only on Wi-Fi for users without VIP access. The confirm button shows that ad,
 * rebuilding it through returnToMain if the field is null. The ad's onReward callback unlocks the
 * feature by a broadcast or an EventBus event and finishes the screen. Closing the screen or
 * pressing back posts SubscribeClosedEvent and finishes.
 */
package com.dravelor.recorder.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.ck;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.ad.RewardAd;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.event.SubscribeClosedEvent;
import com.dravelor.recorder.floatmenu.brush.BrushSupport;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.utils.NetworkUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.video.magicGif.MagicGifMarker;
import com.dravelor.recorder.video.music.EmptyMusicHolder;
import com.dravelor.recorder.video.subtitle.SubtitleSaveEvent;
import com.dravelor.recorder.video.trim.AddBgMusicEvent;
import com.dravelor.recorder.widget.FontTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Dialog that offers a rewarded video to unlock the feature it was opened from.
 * <p>
 * 点击关闭  直接消失
 **/
public class WatchAdRetainActivity extends BaseSubscribeActivity
    implements View.OnClickListener {

  /**
   * Replaced by each call of postRetainEvent; onResume, onPause and onDestroy forward to whichever
   * instance is current.
   */
  private RewardAd rewardAd;
  /**
   * Read from the "EXTRA_S_E_N" extra in initData; selects the feature that onReward unlocks and
   * tags the statistics events.
   */
  private String entrance;

  @BindView(R.id.rl_dialog_video)
  RelativeLayout rlDialogVideo;
  @BindView(R.id.img_dialog_video_bg)
  ImageView imgDialogVideoBg;
  @BindView(R.id.img_dialog_video_close)
  ImageView imgDialogVideoClose;
  @BindView(R.id.tv_dialog_video_title)
  FontTextView tvDialogVideoTitle;
  @BindView(R.id.tv_dialog_video_describe)
  FontTextView tvDialogVideoDescribe;
  @BindView(R.id.tv_dialog_video_cancle)
  FontTextView tvDialogVideoCancle;
  @BindView(R.id.tv_dialog_video_confirm)
  FontTextView tvDialogVideoConfirm;


  public static void start(Context context, String entrance,
      SubscribeNavigator.SubscribeCallback callback) {
    Intent intent = new Intent(context, WatchAdRetainActivity.class);
    // The key must match the one initData reads back.
    intent.putExtra("EXTRA_S_E_N", entrance);
    context.startActivity(intent);
    // Stores the callback in the inherited static field dialog.
    dialog = callback;
  }

  @Override
  protected boolean hasValidPurchase(List<ck> purchases) {
    // Returns false for any list, including null or empty, so no purchase counts as valid on this
    // screen.
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_watch_ad;
  }

  @Override
  protected void initViews() {
    // Builds the reward ad here so that the first confirm click can usually show it without
    // another load.
    postRetainEvent();

    // The close image routes through onClick to onBackPressed and then to onCloseClick.
    imgDialogVideoClose.setOnClickListener(this);
    StatisticsReporter.reportGrowing("advideobtn_show", "page", "videopopupA");
    StatisticsReporter.reportGrowing("sub_show", "isfirstoppenapp",
        AppSettings.isFirstInWatchA() ? "firstin" : "nofirstin",
        "page", "videopopupA", "entrance", entrance, "test", "planA");
    // Cleared only after the report above, so only the first showing reports "firstin" and every
    // later one reports "nofirstin".
    AppSettings.clearFirstInWatchA();
  }

  @Override
  protected void initData() {
    super.initData();
    entrance = getIntent().getStringExtra("EXTRA_S_E_N");
  }

  @Override
  protected void onSubscribeSuccess() {
  }

  @Override
  public String getPage() {
    return null;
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
  public void onBackPressed() {
    onCloseClick();
  }

  @OnClick(R.id.img_dialog_video_close)
  void onCloseClick() {
    overridePendingTransition(R.anim.activity_no_animation,
        R.anim.activity_no_animation);
    EventBus.getDefault().post(new SubscribeClosedEvent());
    finish();
  }

  @OnClick(R.id.tv_dialog_video_confirm)
  void onWatchAdClick() {
    // returnToMain hands back the current ad, building and possibly loading a new one first if the
    // field is null.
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
      // Set after show so that a later onClose can tell that a show was attempted on this screen.
      adTriggered = true;
      StatisticsReporter
          .reportGrowing("advideobtn_click", "page", "videopopupA");
    }
  }

  private boolean adTriggered;

  public RewardAd returnToMain() {

    if (rewardAd == null) {
      postRetainEvent();
    }

    return rewardAd;
  }

  private void postRetainEvent() {
    // Each instance uses the "unlockfeature" placement and a 20000 ms (20 second) timeout.
    rewardAd = new RewardAd(this, "", "unlockfeature");
    rewardAd.setTimeout(20000L);
    rewardAd.setListener(new RewardAd.RewardAdListener() {

      @Override
      public void onReward() {
        StatisticsReporter
            .reportGrowing("advideo_playsuccess", "page", "videopopupA");
        Intent intent = new Intent();
        // Limiting the intent to this package means only this app's receivers get the recording
        // broadcast.
        intent.setPackage(getPackageName());
        // Unlock the feature the dialog was opened from
        switch (entrance) {
          // The three record entrances differ only in the EX_FM extra (1 float, 2 notice, 3 main).
          // A record status of 1 increments the float counter and sends the start action, and any
          // other status sends the stop action.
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
          // The editor entrances post their marker event on EventBus. An entrance that matches no
          // case unlocks nothing and still finishes.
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

        // Runs after any case, so a reward always closes the screen.
        finish();
      }

      @Override
      public void onClose() {
        if (adTriggered) {
          // Reset first so that a repeated onClose cannot repeat the toast.
          adTriggered = false;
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
    // Without Wi-Fi, or for a user with VIP access, the ad is created but not loaded here.
    if (NetworkUtils.isWifiConnected() && !VipChecker.hasVipAccess()) {
      rewardAd.load();
    }
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    // Only the close image is handled; other ids fall through with no effect.
    switch (v.getId()) {
      case R.id.img_dialog_video_close:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    com.gyf.barlibrary.ImmersionBar.with(this).destroy();
    // Unregisters this activity from the default EventBus when the screen is destroyed.
    EventBus.getDefault().unregister(this);
    if (rewardAd != null) {
      // Lets the current ad release its resources when the screen is destroyed.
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
