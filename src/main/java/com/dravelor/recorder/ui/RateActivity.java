/*
 * Shows a star-rating dialog that either sends the user to the app's store page and closes after a
 * delay, or swaps in a feedback form whose text can be mailed. The caller's entrance code arrives
 * in the launch intent and tags the statistics events reported when the dialog shows, when a
 * rating is picked and when it closes. setupViews picks the subtitle variant from install, VIP and
 * stored flags, wires the rating and text listeners and sizes the container. updateContainerSize
 * runs again when the form appears and on orientation changes. A static resumed flag tracks
 * whether the activity is in the foreground, and onCreate clears several static flags held by
 * other screens.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.ui.main.RecordFragment;
import com.dravelor.recorder.ui.main.ToolFragment;
import com.dravelor.recorder.ui.record.VideoPopActivity;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.FeedbackUtils;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.VideoPreviewActivity;

public class RateActivity extends Activity {
  @BindView(R.id.root)
  ViewGroup mRoot;
  @BindView(R.id.container)
  ViewGroup mContainer;
  @BindView(R.id.ratingbar)
  RatingBar mRatingBar;
  @BindView(R.id.ll_rating)
  LinearLayout mLlRating;
  @BindView(R.id.ll_submit)
  LinearLayout mLlSubmit;
  @BindView(R.id.tv_rating_first_title)
  TextView mTvRatingFirstTitle;
  @BindView(R.id.tv_rating_sub_title)
  TextView mTvRatingSubTitle;
  @BindView(R.id.tv_rateing_sub_title_unlock_magic)
  TextView mTvRatingSubTitleUnlockMagic;
  @BindView(R.id.tv_feedback_title)
  TextView mTvFeedbackTitle;
  @BindView(R.id.tv_feedback_number)
  TextView mTvFeedbackNumber;
  @BindView(R.id.tv_feedback_later)
  TextView mTvFeedbackLater;
  @BindView(R.id.tv_feedback_submit)
  TextView mTvFeedbackSubmit;
  @BindView(R.id.et_feedback)
  EditText mEtFeedback;

  /**
   * Entrance code read from the intent in onCreate. The codes "101", "102", "104" and "105" map to
   * the labels record, savevideo, share and savephoto in the growth events; any other code sends
   * none of those events.
   */
  private String entranceType;
  /**
   * Static, so it is shared by every instance and readable by other screens. It is set true in
   * onResume and false in onPause.
   */
  public static boolean resumed = false;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with the app's chosen locale before any resources are resolved, so
    // the layout's strings follow the app language rather than the system one.
    super.attachBaseContext(LanguageUtil.applyLocale(newBase));
  }



  /**
   * FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context such as the application context.
   * onCreate and finish call equals on the type, so type must not be null.
   */
  public static void start(Context ctx, String type) {
    Intent intent = new Intent(ctx, RateActivity.class);
    intent.putExtra("STATISTICS_TYPE_KEY", type);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rate);
    ButterKnife.bind(this);
    entranceType = getIntent().getStringExtra("STATISTICS_TYPE_KEY");

    // Only the four known codes produce a show event; an unknown code falls through every branch
    // without reporting.
    if (entranceType.equals("105")) {
      StatisticsReporter.reportGrowing("ratePopShow",new String[]{"entrance","savephoto"});
    } else if (entranceType.equals("104")) {
      StatisticsReporter.reportGrowing("ratePopShow",new String[]{"entrance","share"});
    } else if (entranceType.equals("102")) {
      StatisticsReporter.reportGrowing("ratePopShow",new String[]{"entrance","savevideo"});
    } else if (entranceType.equals("101")) {
      StatisticsReporter.reportGrowing("ratePopShow",new String[]{"entrance","record"});
    }


    //埋点1（评分弹窗展示时上报）
    if (isLandscape() && TextUtils.equals("101",entranceType))  {
      StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","guide_rate_ls_101_" + "1");
    } else {
      StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_rate_" + entranceType + "_1");
    }


    // Zero animation ids turn off the window enter transition for this dialog.
    overridePendingTransition(0, 0);
    setupViews();
    // Resets static flags owned by other screens to false on every launch, whatever the entrance
    // code.
    VideoPopActivity.resumed = false;
    ToolFragment.reportOnResume = false;
    ScreenShotsFragment.shouldRefreshOnResume = false;
    VideoEditSuccessActivity.sShareFinished = false;
    RecordFragment.needsRefresh = false;
    VideoPreviewActivity.returnFromShare = false;
  }

  @Override
  public void finish() {
    super.finish();
    // The close event is reported on every finish path: the later button, the submit button and
    // the delayed finish after a 4 or 5 star rating.
    overridePendingTransition(R.anim.rate_pop_enter, R.anim.rate_pop_exit);

    if (entranceType.equals("105")) {
      StatisticsReporter.reportGrowing("ratePopClose",new String[]{"entrance","savephoto"});
    } else if (entranceType.equals("104")) {
      StatisticsReporter.reportGrowing("ratePopClose",new String[]{"entrance","share"});
    } else if (entranceType.equals("102")) {
      StatisticsReporter.reportGrowing("ratePopClose",new String[]{"entrance","savevideo"});
    } else if (entranceType.equals("101")) {
      StatisticsReporter.reportGrowing("ratePopClose",new String[]{"entrance","record"});
    }

  }

  private void setupViews() {
    mEtFeedback.setTypeface(TypefaceHelper.defaultTypeface);
    TypefaceHelper.applyBold(mTvRatingFirstTitle, mTvFeedbackTitle, mTvFeedbackSubmit);

    // On a fresh install, only VIP access shows the plain subtitle. Otherwise VIP access or the
    // flag set by markRetadShown shows it. In all other cases the unlock variant is shown instead,
    // and whichever subtitle is visible gets the default typeface along with the counter and the
    // later button.
    if (AppUtils.isFreshInstall()) {
      if (VipChecker.hasVipAccess()) {
        mTvRatingSubTitle.setVisibility(View.VISIBLE);
        mTvRatingSubTitleUnlockMagic.setVisibility(View.GONE);
        TypefaceHelper.applyDefault(mTvRatingSubTitle, mTvFeedbackNumber, mTvFeedbackLater);
      } else {
        mTvRatingSubTitle.setVisibility(View.GONE);
        mTvRatingSubTitleUnlockMagic.setVisibility(View.VISIBLE);
        TypefaceHelper.applyDefault(mTvRatingSubTitleUnlockMagic, mTvFeedbackNumber, mTvFeedbackLater);
      }
    } else {
      if (VipChecker.hasVipAccess() || AppSettings.isRetadShown()) {
        mTvRatingSubTitle.setVisibility(View.VISIBLE);
        mTvRatingSubTitleUnlockMagic.setVisibility(View.GONE);
        TypefaceHelper.applyDefault(mTvRatingSubTitle, mTvFeedbackNumber, mTvFeedbackLater);
      } else {
        mTvRatingSubTitle.setVisibility(View.GONE);
        mTvRatingSubTitleUnlockMagic.setVisibility(View.VISIBLE);
        TypefaceHelper.applyDefault(mTvRatingSubTitleUnlockMagic, mTvFeedbackNumber, mTvFeedbackLater);
      }
    }

    // Runs on every rating change. The rating is cast to int for the statistics keys, so 3.5 stars
    // is reported as 3.
    mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      @Instrumented
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
      VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
      boolean isLandscape = isLandscape();

       //埋点2（评分的星级上报）
        if (isLandscape && TextUtils.equals("101",entranceType)){
          // In landscape with entrance 101 the key is "guide_rate_ls_101_<stars>". Otherwise a "2"
          // is appended to the code, so entrance 104 with 3 stars gives "guide_rate_1042_3".
          StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","guide_rate_ls_" + entranceType + "_" + (int) rating);
        } else {
          StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","guide_rate_" + entranceType + "2_" + (int) rating);
        }


        // Both 5 and 4 stars open the store and close the dialog after 3 s. Any other value,
        // including 0 and half stars, shows the feedback form.
        if (rating == 5f) {
          openStorePage(AppContext.getPackageName());
          finishDelayed();
          // Only users without VIP access are flagged. Note that 5 stars calls setFiveStarUser,
          // while the 4-star branch calls setFiveStarUserState.
          if (!VipChecker.hasVipAccess()) {
            SettingsStore.setFiveStarUser(true);
          }
          // Sets the flag that setupViews reads, so later launches on a non-fresh install show the
          // plain subtitle.
          AppSettings.markRetadShown();
          if (entranceType.equals("105")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","savephoto"});
          } else if (entranceType.equals("104")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","share"});
          } else if (entranceType.equals("102")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","savevideo"});
          } else if (entranceType.equals("101")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","record"});
          }


        } else if(rating == 4f){
          openStorePage(AppContext.getPackageName());
          finishDelayed();
          if (!VipChecker.hasVipAccess()) {
            SettingsStore.setFiveStarUserState(true);
          }
          AppSettings.markRetadShown();
          if (entranceType.equals("105")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","savephoto"});
          } else if (entranceType.equals("104")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","share"});
          } else if (entranceType.equals("102")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","savevideo"});
          } else if (entranceType.equals("101")) {
            StatisticsReporter.reportGrowing("goodComm",new String[]{"entrance","record"});
          }

        }else {
          // The orientation is passed on so the container is resized to the fixed form height now
          // that the submit panel is visible.
          showFeedbackForm(!isLandscape);


          if (entranceType.equals("105")) {
            StatisticsReporter.reportGrowing("badComm",new String[]{"entrance","savephoto"});
          } else if (entranceType.equals("104")) {
            StatisticsReporter.reportGrowing("badComm",new String[]{"entrance","share"});
          } else if (entranceType.equals("102")) {
            StatisticsReporter.reportGrowing("badComm",new String[]{"entrance","savevideo"});
          } else if (entranceType.equals("101")) {
            StatisticsReporter.reportGrowing("badComm",new String[]{"entrance","record"});
          }

        }
      }
    });
    // Keeps the character counter current as the user types. The same watcher instance is removed
    // in onDestroy.
    mEtFeedback.addTextChangedListener(feedbackCounterWatcher);

    // Sizes the container for the rating panel using the current screen shape.
    updateContainerSize(!isLandscape());
  }

  /**
   * After 3000 ms it launches GpRateAnimActivity with 1 and then finishes, which also reports the
   * close event.
   */
  private void finishDelayed() {
    ThreadPool.runDelayed(new Runnable() {
      @Override
      public void run() {
        GpRateAnimActivity.launch(1);
        finish();
      }
    }, 3000L);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Guards against the bound field being null before the listener is removed.
    if (mEtFeedback != null) {
      mEtFeedback.clearFocus();
      mEtFeedback.removeTextChangedListener(feedbackCounterWatcher);
    }
  }

  /**
   * Both buttons close the dialog, and submit first hands the typed text to a mail app. The clicks
   * arrive through the debouncing listeners set up in RateActivity_ViewBinding.
   */
  @OnClick({R.id.tv_feedback_later, R.id.tv_feedback_submit})
  public void onViewClicked(View v) {
    switch (v.getId()) {
      case R.id.tv_feedback_later:
        finish();
        break;
      case R.id.tv_feedback_submit:
        sendFeedbackEmail();
        finish();
        break;
    }
  }

  private void sendFeedbackEmail() {

    String sb =
        AppContext.getAppContext().getString(R.string.feedback_for_app);

    // The body is the user's text, then six newlines, then device details, which separates the
    // message from the diagnostics.
    String body = mEtFeedback.getText().toString()
        + "\n\n\n\n\n\n"
        + FeedbackUtils.getDeviceInfo(AppContext.getAppContext());
    String uriText = "mailto:" + FeedbackUtils.FEEDBACK_EMAIL;

    // The intent starts as ACTION_SEND with a mail MIME type, then is switched to ACTION_SENDTO
    // with a mailto URI. As a result, only handlers of mailto links for the feedback address
    // match, and the extras carry the subject and body.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, sb);
    Uri uri = Uri.parse(uriText);
    intent.setAction(Intent.ACTION_SENDTO);
    intent.setData(uri);
    // If starting the intent fails, for example because no mail app is installed, the error is
    // only printed. onViewClicked still finishes the activity.
    try {
      AppContext.getAppContext().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * First tries the market URI, limited to the store app's package. If that throws
   * ActivityNotFoundException or SecurityException, it falls back to the web details URL in any
   * viewer. If that also fails, a toast is shown. In debug modes the URI that was tried is logged
   * on both paths.
   */
  public static void openStorePage(String pkg) {
    Intent intent = new Intent();
    try {
      intent.setAction(Intent.ACTION_VIEW);
      String uriString = "market://details?id=" + pkg;
      intent.setData(Uri.parse(uriString));
      intent.setPackage("com.android.vending");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppContext.getAppContext().startActivity(intent);
      if (AppConfig.isDebugBuild() || SdkManager.TestConfig.isDebugMode()) {
        LogHelper.debug("RATE", "go to gp: " + uriString);
      }
    } catch (ActivityNotFoundException | SecurityException e) {
      Intent webIntent = new Intent();
      webIntent.setAction(Intent.ACTION_VIEW);
      String uriString = "https://play.google.com/store/apps/details?id=" + pkg;
      webIntent.setData(Uri.parse(uriString));
      webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        AppContext.getAppContext().startActivity(webIntent);
      } catch (ActivityNotFoundException | SecurityException e2) {
        Toast toast = Toast.makeText(AppContext.getAppContext(), "sorry,your mobile can't be supported", Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
      }
      if (AppConfig.isDebugBuild() || SdkManager.TestConfig.isDebugMode()) {
        LogHelper.debug("RATE", "go to gp: " + uriString);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  public void onPause() {
    // Turns off the transition before the pause is handled, so leaving the screen does not
    // animate.
    overridePendingTransition(0, 0);
    super.onPause();
    resumed = false;
  }

  TextWatcher feedbackCounterWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
        int arg3) {

    }

    @Override
    public void afterTextChanged(Editable edit) {
      // Counts UTF-16 chars. The 1000 limit is only displayed, not enforced here, so 25 characters
      // shows "25/1000".
      int count = edit.toString().length();
      int max = 1000;
      String infoStr = count + "/" + max;
      mTvFeedbackNumber.setText(infoStr);
    }
  };

  private boolean isLandscape() {
    // Compares pixel dimensions instead of the configuration. A square screen counts as portrait.
    return DensityUtil.getScreenHeight() < DensityUtil.getScreenWidth();
  }

  private void showFeedbackForm(boolean isPortrait) {
    mLlRating.setVisibility(View.GONE);
    mLlSubmit.setVisibility(View.VISIBLE);
    updateContainerSize(isPortrait);
  }

  /**
   * In portrait the width is the screen width minus 24dp, and the height is 292dp when the form is
   * visible or wrap_content otherwise. In landscape the width is a fixed 336dp, and with the form
   * visible the height is min(292dp, screen height minus 90dp). For example, a 300dp-high
   * landscape screen gives 210dp.
   */
  private void updateContainerSize(boolean isPortrait) {
    if (isPortrait) {
      // The cast requires the container's parent to be a RelativeLayout, or it throws
      // ClassCastException.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
      layoutParams.width = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(24f);
      if (mLlSubmit.getVisibility() == View.VISIBLE) {
        layoutParams.height = DensityUtil.dpToPx(292f);
      } else {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      mContainer.setLayoutParams(layoutParams);
    } else {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
      int maxHeight = DensityUtil.dpToPx(292f);
      int availHeight = DensityUtil.getScreenHeight() - DensityUtil.dpToPx(90f);

      if (mLlSubmit.getVisibility() == View.VISIBLE) {
        layoutParams.height = Math.min(maxHeight, availHeight);
        layoutParams.width = DensityUtil.dpToPx(336f);
      } else {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = DensityUtil.dpToPx(336f);
      }
      mContainer.setLayoutParams(layoutParams);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any orientation value other than landscape or portrait leaves the size unchanged.
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        updateContainerSize(false);
        break;

      case Configuration.ORIENTATION_PORTRAIT:
        updateContainerSize(true);
        break;
    }
  }


}
