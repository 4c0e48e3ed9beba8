/*
 * Shows a dimmed pop-up panel of recording tools: switches for the front camera, the watermark and
 * the brush, plus a VIP marker. On create, the switch images are set from stored settings. Each
 * click flips a local flag and acts on it, and several actions close the panel once the feature is
 * turned on. EventBus connects the panel to the rest of the app: it is registered from onCreate to
 * onDestroy, finishes on a FinishToolsEvent and runs the brush toggle again on a BrushSupport
 * event.
 */
package com.dravelor.recorder.floatmenu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.event.FinishToolsEvent;
import com.dravelor.recorder.event.WatermarkChangedEvent;
import com.dravelor.recorder.floatmenu.brush.BallController;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.floatmenu.brush.BrushSupport;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TypefaceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatToolsActivity extends Activity {
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.lly_brush)
    RelativeLayout llyBrush;
    @BindView(R.id.lly_camera)
    LinearLayout llyCamera;
    @BindView(R.id.lly_watermark)
    LinearLayout llyWatermark;
    @BindView(R.id.lly_main)
    LinearLayout llyMain;
    @BindView(R.id.lly_content)
    LinearLayout llyContent;
    @BindView(R.id.img_switch_show_touches)
    ImageView mSwitchShowTouchesImg;
    @BindView(R.id.img_switch_watermark)
    ImageView mSwitchWatermark;
    @BindView(R.id.img_switch_brush)
    ImageView mSwitchBrush;
    @BindView(R.id.iv_vip_icon)
    ImageView mVipIcon;
    @BindView(R.id.tv_title)
    TextView mTitleText;
    @BindView(R.id.tv_camera)
    TextView mCameraText;
    @BindView(R.id.tv_watermark)
    TextView mWatermarkText;
    @BindView(R.id.tv_brush)
    TextView mBrushText;
    /**
     * These flags mirror the switches. They start false, and initSwitchStates loads them from
     * settings before any click can read them.
     */
    private boolean showTouches = false;
    private boolean cameraOn = false;
    private boolean watermarkOn = false;
    private boolean brushOn = false;
    private boolean isVip;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context in the chosen locale makes every resource lookup in this
        // screen use the app's language.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FloatToolsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_tools);
        overridePendingTransition(R.anim.window_center_in,R.anim.window_center_out);
        ButterKnife.bind(this);
        // A dim amount of 0.3 together with FLAG_DIM_BEHIND darkens whatever lies behind the panel
        // by 30 percent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initSwitchStates();
        TypefaceHelper.applyBold(mTitleText);
        // Registration lasts until onDestroy, so the subscribers can still close the panel while
        // it is paused.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
    }

    private void initSwitchStates() {
        showTouches = AppSettings.isScreenShotStatus();
        watermarkOn = AppSettings.isWatermarkOpen();
        brushOn = AppSettings.isOpenBrush();
        cameraOn = CameraController.getCameraMode() == CameraController.MODE_ON;
        mSwitchShowTouchesImg.setImageDrawable(getResources().getDrawable(cameraOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
        mSwitchWatermark.setImageDrawable(getResources().getDrawable(watermarkOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
        mSwitchBrush.setImageDrawable(getResources().getDrawable(brushOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));

    }


    /**
     * lly_main and lly_content reach this switch but match no case, so taps on them are absorbed
     * with no effect. Only the close button and the three tool rows do anything.
     */
    @OnClick({R.id.img_close, R.id.lly_brush, R.id.lly_camera, R.id.lly_watermark, R.id.lly_main, R.id.lly_content})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.lly_brush:
                RateNewStrategyBean.RateNewStrategyBeanConfig config = RateManager.getRateStrategy();
                // Rate types 0 and 2 always use toggleBrush. Type 1 uses toggleBrush only while
                // the stored click count is below 1, and applyBrushState after that. For example,
                // with type 1 and a count of 0 the first click toggles and the count becomes 1, so
                // the next click goes to applyBrushState. Any other type changes nothing.
                if (config.getRateType() == 2 || config.getRateType() == 0) {
                    toggleBrush();
                } else if (config.getRateType() == 1) {
                    if (AppSettings.getRecordFloatTimes() < 1) {
                        toggleBrush();
                    } else {
                        applyBrushState();
                    }
                }
                // The counter and the statistic update on every brush click, including clicks that
                // matched no branch above and clicks that ended in a promo.
                AppSettings.setRecordFloatTimes(AppSettings.getRecordFloatTimes() + 1);
                StatisticsReporter.reportGrowing("brushclick");
                break;
            case R.id.lly_camera:
                // Limiting the intent to this app's package means only this app's receivers get
                // the camera broadcast.
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                cameraOn = cameraOn ? false : true;

                mSwitchShowTouchesImg.setImageDrawable(getResources().getDrawable(cameraOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));

                // The switch image has already flipped. MODE_OFF broadcasts open and closes this
                // screen. Any other mode broadcasts close and stays open.
                if (CameraController.getCameraMode() == CameraController.MODE_OFF) {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_CAMERA");
                    sendBroadcast(intent);
                    finish();
                } else {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_CAMERA");
                    sendBroadcast(intent);
                }
                StatisticsReporter.reportGrowing("frontcamclick");
                break;
            case R.id.lly_watermark:
                watermarkOn = watermarkOn ? false : true;
                AppSettings.setWatermarkOpen(watermarkOn);
                mSwitchWatermark.setImageDrawable(getResources().getDrawable(watermarkOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
                EventBus.getDefault().post(new WatermarkChangedEvent());
                // Turning the watermark on closes the panel; turning it off leaves the panel open.
                if (watermarkOn) {
                    finish();
                }
                StatisticsReporter.reportGrowing("watermarkclick");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The marker shows only when the user has no VIP access and the frequency manager refuses
        // free use of feature 116. Checking here in onResume refreshes it every time the panel
        // comes back to the front.
        boolean shouldShowVipIcon = !VipChecker.hasVipAccess() && !FrequencyManager.getInstance().canShowWithFreeUse(116, false);
        mVipIcon.setVisibility(shouldShowVipIcon ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishTools(FinishToolsEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void brushBroadcast(BrushSupport brushSupport) {
        applyBrushState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Running the transition after super.finish gives closing the same center animation as
        // opening.
        overridePendingTransition(R.anim.window_center_in,R.anim.window_center_out);
    }

    /**
     * Reads the stored brush state and inverts it. When turning on, a non-VIP user for whom
     * showPendingPromoAlt returns true only gets the subscription report and an early return. The
     * setting, the icon and the brush menu stay unchanged, and the brush statistic is skipped.
     * Otherwise the state is saved, the icon updated, the brush menu shown and the panel closed.
     * Turning off destroys the brush menu and ball and saves the state, and the panel stays open.
     * Both completed paths clear the key flag.
     */
    private void applyBrushState() {
        brushOn = AppSettings.isOpenBrush();
        // Starting from the stored value rather than the brushOn field means the toggle is based
        // on the current setting even if the field is out of date.
        brushOn = brushOn ? false : true;
        if (brushOn) {
            isVip = VipChecker.hasVipAccess();
            final Context context = FloatToolsActivity.this;
            if (!isVip && SubscribeNavigator.showPendingPromoAlt(
                    context, 116)) {
                StatisticsReporter.reportEvent("pay", "subscribenew",
                        SubscribeTracker.getChannel() + "_"
                                + EventNames.getEventName(116) + "_click");
                return;
            }
            AppSettings.setOpenBrush(brushOn);
            mSwitchBrush.setImageDrawable(getResources().getDrawable(brushOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
            BrushMenuController.getInstance().show();
            AppSettings.setKeyFlag(false);
            finish();
        } else {
            mSwitchBrush.setImageDrawable(getResources().getDrawable(brushOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
            BrushMenuController.getInstance().destroy();
            BallController.getInstance().destroy(true);
            AppSettings.setOpenBrush(brushOn);
            AppSettings.setKeyFlag(false);
        }
        StatisticsReporter.reportEvent("screenrecorder", "screenrecorder", "brush_1001");
    }

    /**
     * Follows the same steps as applyBrushState, except that the promo check calls
     * showPendingPromo instead of showPendingPromoAlt. The rate strategy check in onViewClick
     * decides which of the two runs.
     */
    private void toggleBrush() {
        brushOn = AppSettings.isOpenBrush();
        brushOn = brushOn ? false : true;
        if (brushOn) {
            isVip = VipChecker.hasVipAccess();
            final Context context = FloatToolsActivity.this;
            if (!isVip && SubscribeNavigator.showPendingPromo(
                    context, 116)) {
                StatisticsReporter.reportEvent("pay", "subscribenew",
                        SubscribeTracker.getChannel() + "_"
                                + EventNames.getEventName(116) + "_click");
                return;
            }
            AppSettings.setOpenBrush(brushOn);
            mSwitchBrush.setImageDrawable(getResources().getDrawable(brushOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
            BrushMenuController.getInstance().show();
            AppSettings.setKeyFlag(false);
            finish();
        } else {
            mSwitchBrush.setImageDrawable(getResources().getDrawable(brushOn ? R.drawable.icon_setting_button_on : R.drawable.icon_setting_button_off));
            BrushMenuController.getInstance().destroy();
            BallController.getInstance().destroy(true);
            AppSettings.setOpenBrush(brushOn);
            AppSettings.setKeyFlag(false);
        }
        StatisticsReporter.reportEvent("screenrecorder", "screenrecorder", "brush_1001");
    }
}
