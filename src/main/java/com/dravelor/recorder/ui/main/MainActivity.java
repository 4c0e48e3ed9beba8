/*
 * Hosts the app's main screen: four fixed pages (record, tool, screenshots, settings) in a pager
 * that cannot be swiped and is driven only by a bottom tab bar. A title bar is kept in step with
 * the pages: the folder name and its video count on the first page, a fixed title on the others,
 * and a selection count with cancel, share and delete buttons on the screenshots page. onCreate
 * binds views, registers for bus events and a network receiver, and handles intent extras. It then
 * defers folder loading, tab selection from the intent, the welcome screen and a 90-second
 * statistics task to the main looper's first idle moment. onResume decides whether to show a
 * pending promotion and the float ball, and bus events drive bar animations, the recording timer,
 * VIP refreshes and closing or restarting the page.
 */
package com.dravelor.recorder.ui.main;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.VideoInfo;
import com.dravelor.recorder.event.CancelSelectPhotoEvent;
import com.dravelor.recorder.event.ConfigUpdateEvent;
import com.dravelor.recorder.event.DeleteSelectPhotoEvent;
import com.dravelor.recorder.event.GameDetectedEvent;
import com.dravelor.recorder.event.HighRateGuideShowEvent;
import com.dravelor.recorder.event.ItemClickListener;
import com.dravelor.recorder.event.LanguageChangedEvent;
import com.dravelor.recorder.event.ScreenShotsActionEvent;
import com.dravelor.recorder.event.ScrollDirectionEvent;
import com.dravelor.recorder.event.SubscribeSuccessEvent;
import com.dravelor.recorder.event.TabStateEvent;
import com.dravelor.recorder.event.TimerTickEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.notification.RecordNotification;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.share.ShareManager;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.ui.ScreenShotsFragment;
import com.dravelor.recorder.ui.gallery.GalleryViewPager;
import com.dravelor.recorder.ui.main.video.FolderManagerPopup;
import com.dravelor.recorder.ui.settings.SettingsFragment;
import com.dravelor.recorder.ui.welcome.WelcomeActivity;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.RomUtils;
import com.dravelor.recorder.utils.ScreenMetrics;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;
import com.dravelor.recorder.widget.RecordFloatView;
import com.dravelor.recorder.widget.bottomlayout.BottomSwitchTabLayout;
import com.dravelor.recorder.widget.bottomlayout.TabAnimConfig;
import com.dravelor.recorder.widget.bottomlayout.XTabView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mainHandler and runDelayed, used below, are inherited from XActivity rather than declared here.
 */
public class MainActivity extends XActivity {

    @BindView(R.id.tv_title)
    TextView mTitleText;
    @BindView(R.id.viewPager)
    GalleryViewPager mViewPager;
    @BindView(R.id.tv_videos_num)
    TextView mNumText;
    @BindView(R.id.recordFloatView)
    RecordFloatView mRecordFloatView;
    @BindView(R.id.tv_tab_edit_tips)
    TextView mTvTabEditTips;
    @BindView(R.id.x_tab)
    BottomSwitchTabLayout xTab;
    @BindView(R.id.xf_view)
    XTabView xfView;
    // tab
    private Fragment[] fragments;
    /**
     * These indices match both the order of the fragments array built in setupViews and the
     * positions the bottom tab bar reports. Being final ints with constant initializers, they are
     * constant variables, which is what lets the switch in onTabChanged use them as case labels.
     */
    private final int tabRecord = 0;
    private final int tabTool = 1;
    private final int tabImage = 2;
    private final int tabSetting = 3;
    /**
     * Assigned here only by the tab-change listener and starts at 0, so setFolderInfo and
     * setVideoCount update the title text until the user first switches tabs through the bar.
     */
    private int currentTab;
    private MainPagerAdapter pagerAdapter;

    /**
     * Resolved once, from the application context, when the activity is constructed. After a
     * language change the strings are read again only because onAppRestartEvent builds a new
     * instance.
     */
    private final String toolTabTitle = AppContext.getAppContext().getString(R.string.tab_tool);
    private final String imageTabTitle = AppContext.getAppContext().getString(R.string.tab_image);
    private final String settingTabTitle = AppContext.getAppContext().getString(R.string.tab_setting);
    private RecordFragment recordFragment;

    /**
     * Shown as " (n)" after the folder name. setVideoCount clamps it to zero or more, while
     * setFolderInfo stores whatever it is given.
     */
    private int videoCount;


    // folder
    private String currentFolder;
    /**
     * Holds the most recently created popup; each open replaces it.
     */
    private FolderManagerPopup folderDialog;

    /**
     * Changed only through setSelectMode. It decides whether the screenshots tab shows its plain
     * title or the selection count.
     */
    private boolean inSelectMode = false;
    private String extraParam;


    /**
     * Registered in onCreate for the Wi-Fi and connectivity actions and handed to ShareManager;
     * onDestroy detaches it from ShareManager and unregisters it.
     */
    NetWorkChangedReceiver networkReceiver = new NetWorkChangedReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding must come before setupViews, which reads the bound views at once.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        setupViews();

        // Counts this launch; onResume adds to the count again only after a back press has set
        // resumeRefresh.
        AppSettings.incrementMainActivityShowCount();

        // perform init UI tasks after first frame
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Read here, not in onCreate, so the folder loader's work happens after the first
                // frame is drawn.
                currentFolder = VideoFolderLoader.getInstance(AppContext.getAppContext()).getSelectedFolder();

                // Folders are loaded and counted only for record type 1. For any other type the
                // title uses currentFolder and videoCount as they are.
                if (RecordIntentSender.getRecordType() == 1) {
                    VideoFolderLoader videoFolderLoader = VideoFolderLoader.getInstance(AppContext.getAppContext());
                    videoFolderLoader.loadVideos();
                    if (videoFolderLoader.getFolderVideos().size() == 0) {
                        // When no folder videos are found, only the count update is skipped.
                        // refreshStatus, applyIntentTab, showWelcomeIfNeeded and scheduleGuideTask
                        // still run for this launch.
                        refreshStatus();
                        applyIntentTab();
                        showWelcomeIfNeeded();
                        scheduleGuideTask();
                        // Returning false removes the idle handler, so this block runs once per
                        // activity instance.
                        return false;
                    }
                    videoFolderLoader.buildFolders();
                    // The "all videos" entry is matched by its localized display name, so its
                    // count is the size of the full video list.
                    if (TextUtils.equals(currentFolder, allVideosFolder)) {
                        videoCount = videoFolderLoader.getAllVideos().size();
                    } else {
                        if (recordFragment != null) {
                            int position = recordFragment.getFolderPosition(currentFolder);
                            // A position of -1 leaves videoCount unchanged. Other positions are
                            // shifted down by one to index the folder list; for example, position
                            // 2 reads the list at index 1.
                            if (position != -1) {
                                ArrayList<ArrayList<VideoInfo>> dirMap = videoFolderLoader.getFolderVideos();
                                if (dirMap != null && dirMap.size() > 0) {
                                    videoCount = dirMap.get(position - 1).size();
                                } else {
                                    videoCount = 0;
                                }
                            }
                        }
                    }
                    // Stores the folder and count; the title is rewritten only if the first tab is
                    // current.
                    setFolderInfo(currentFolder, videoCount);
                }
                // These four calls run in this order on both exits from the handler.
                // applyIntentTab depends on the videoCount set just above.
                refreshStatus();
                applyIntentTab();
                showWelcomeIfNeeded();
                scheduleGuideTask();
                return false;
            }
        });
        // Runs synchronously, before the idle tasks. It relies on recordFragment, which setupViews
        // has already created.
        handleIntentExtras();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        ShareManager.getInstance().setReceiver(networkReceiver);
        AppSettings.recordLastUpdateTime();
        // Resets the screenshot animation counter on every creation of this page.
        AppSettings.setScreenShotAnimCount(0);
        // On tablets a PadExitDialog is shown right away, and the same dialog is passed to
        // VdsAgent.showDialog.
        if (RomUtils.isTablet(this)) {
            PadExitDialog padExitDialog = new PadExitDialog(this);
            padExitDialog.show();
            VdsAgent.showDialog((Dialog) padExitDialog);
        }


        // Records the first start time only while the first-start flag is still set.
        if (AppSettings.isAppFirstStart()) {
            AppSettings.setFirstStartTime(System.currentTimeMillis());
        }
        StatisticsReporter.reportFunEvent("homepage");
        StatisticsReporter.trackAppsFlyer("homepage");
        StatisticsReporter.reportGrowing("homepage", new String[0]);

        // The key defaults to true and is set to false right after reporting, so these
        // "newhomepage" events are reported once per install of the settings store.
        if (SettingsStore.getInstance().getBoolean("KEY_NEW_HOME_PAGE", true)) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "firstpage_100_1");
            StatisticsReporter.reportFunEvent("newhomepage");
            StatisticsReporter.trackAppsFlyer("newhomepage");
            StatisticsReporter.reportGrowing("newhomepage", new String[0]);
            SettingsStore.getInstance().put("KEY_NEW_HOME_PAGE", false);
        }
    }

    /**
     * EXTRA_TO_WHERE defaults to 0. A value of 1 selects the tool page, 0 selects the record page,
     * and any other value leaves the pager where it is. currentTab is not set directly here; it
     * changes only if xTab.setCurrentTab fires the tab-change listener.
     */
    private void applyIntentTab() {
        // 跳指定 tab
        int toWhere = getIntent().getIntExtra("EXTRA_TO_WHERE", 0);
        if (toWhere == 1) {
            mViewPager.setCurrentItem(1, false);
            mTitleText.setText(toolTabTitle);
            mNumText.setVisibility(View.INVISIBLE);
            hideSelectActions();
            if (xTab != null) {
                xTab.setCurrentTab(1);
            }
        } else if (toWhere == 0) {
            mViewPager.setCurrentItem(0, false);
            mTitleText.setText(currentFolder);
            // When called from onNewIntent this shows the last known count, because folders are
            // not reloaded.
            mNumText.setText(" (" + videoCount + ")");
            mNumText.setVisibility(View.VISIBLE);
            if (xTab != null) {
                xTab.setCurrentTab(0);
            }
        }
    }

    /**
     * Checks the launch sources in priority order: notification, then subscribe screen, then the
     * start promotion. Only the first one that matches is shown. The boolean fields are cleared
     * after use, but the intent extras stay, which is why onResume reads the extras directly.
     */
    private void handleIntentExtras() {
        fromSubscribe = getIntent().getBooleanExtra("E_S_D_S", false);
        fromNotification = getIntent().getBooleanExtra("E_F_NOTIFICATION", false);
        showStartAd = getIntent().getBooleanExtra("E_S_S_A", true);
        // Cleared here so the onResume that follows a new launch does not also show the back-press
        // promotion.
        exitedToBackground = false;
        if (fromNotification) {
            // 通知栏入口
            SubscribeNavigator.showSubscribe(this, 200, 109);
            fromNotification = false;
            // The label joins the channel, the notification extra and "_click" with underscores;
            // for example, channel "a" and extra "b" give "a_b_click", and a missing extra becomes
            // the text "null" through string concatenation.
            StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + getIntent().getStringExtra("E_F_NOTIFICATION_s") + "_click");
        } else if (fromSubscribe) {
            SubscribeNavigator.showSubscribe(this, 4, 108);
            fromSubscribe = false;
        } else {
            if (showStartAd) {
                SubscribeNavigator.showPendingPromo(this, 101);
            }
        }
        // 不显示浮球
        recordFragment.setShouldShowFloat(false);
    }

    /**
     * Daily counters are reset, when needed, before today's open count is incremented, so the
     * increment is applied to the current day's count.
     */
    private void refreshStatus() {
        RateManager.resetDailyCountersIfNeeded();
        AppSettings.incrementOpenAppCountInToday();
        if (!AppSettings.isRetadShown()) {
            if (AppSettings.getOpenAppTotalCount() != 1) {
            }
        }
    }

    /**
     * While the first-guide flag is set, the float ball is hidden and WelcomeActivity is opened on
     * top. onResume also skips the float-ball and overlay checks during that time.
     */
    private void showWelcomeIfNeeded() {
        if (AppSettings.isFirstGuide()) {
            FloatBallManager.getInstance().hide();
            Context context = this;
            Intent intent = new Intent(this, WelcomeActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Set only in the first-start branch of checkOverlayPermission.
     */
    private boolean needOverlayPermission;
    /**
     * Set when a back press moves the task to the background instead of finishing. onResume uses
     * it to show the pending promotion once on return.
     */
    private boolean exitedToBackground;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // When exit is not allowed, the activity is kept alive and only its task is sent back. In
        // both cases the active flag is cleared and resumeRefresh is set, so the next onResume
        // counts another show.
        if (FloatBallManager.getInstance().isExitAllowed()) {
            super.onBackPressed();
        } else {
            exitedToBackground = true;
            moveTaskToBack(true);
        }
        RecordPaths.active = false;
        resumeRefresh = true;
    }

    private void setupViews() {
        TypefaceHelper.applyBold(mTitleText, mNumText);
        TypefaceHelper.applyDefault(mTvTabEditTips);

        // recordFragment is assigned inside the array initializer, so it is the same instance as
        // fragments[tabRecord].
        this.fragments = new Fragment[]{
                recordFragment = new RecordFragment(),
                new ToolFragment(),
                new ScreenShotsFragment(),
                new SettingsFragment()
        };

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        // With swiping off, the page changes only through the tab bar or applyIntentTab.
        mViewPager.setCanScroll(false);
        mViewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all four pages attached. Together with the empty
        // destroyItem, no page is torn down when the user switches tabs.
        mViewPager.setOffscreenPageLimit(fragments.length);


        xTab.setITabChangeListener(new BottomSwitchTabLayout.TabChangeListener() {
            @Override
            public void onTabChanged(int toPosition) {
                currentTab = toPosition;
                mViewPager.setCurrentItem(currentTab, false);
                switch (toPosition) {
                    case tabRecord:
                        mTitleText.setText(currentFolder);
                        mNumText.setText(" (" + videoCount + ")");
                        mNumText.setVisibility(View.VISIBLE);
                        // The VIP prompt is checked only while the LOCAL_VIDEOS_FLOAT_VIEW flag is
                        // unset.
                        if (recordFragment != null
                                && !SettingsStore.getInstance().getFlag("LOCAL_VIDEOS_FLOAT_VIEW")) {
                            recordFragment.checkVipPrompt(true);
                        }

                        hideSelectActions();
                        break;
                    case tabTool:
                        mTitleText.setText(toolTabTitle);
                        mNumText.setVisibility(View.INVISIBLE);
                        // The edit tip is hidden the first time the tool tab opens while the tip
                        // is visible, so its statistic is reported once for each time it is shown.
                        if (mTvTabEditTips.getVisibility() == View.VISIBLE) {
                            mTvTabEditTips.setVisibility(View.GONE);
                            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_111_2");
                        }
                        hideSelectActions();
                        break;

                    case tabImage:

                        // When returning to the screenshots tab in select mode, the stored
                        // selectedCount restores the count title and action buttons.
                        if (!inSelectMode) {
                            mTitleText.setText(imageTabTitle);
                            mNumText.setVisibility(View.INVISIBLE);
                        } else {
                            showSelectMode(selectedCount);
                        }
                        break;

                    case tabSetting:
                        mTitleText.setText(settingTabTitle);
                        mNumText.setVisibility(View.INVISIBLE);
                        hideSelectActions();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ShareManager.getInstance().setReceiver(null);
        unregisterReceiver(networkReceiver);
        // Removing the pending guide task keeps it from running after the activity is destroyed.
        mainHandler.removeCallbacks(guideTask1);
        // Releases the folder loader that the idle handler and the folder popup got through
        // getInstance.
        VideoFolderLoader.release();
    }

    /**
     * Reports overlay-permission statistics at most once per state. If the permission is missing,
     * guide_108 is reported and a flag is set. If the permission is present and guide_108 was
     * reported earlier, guide_109 is reported once. If guide_108 was never reported, the
     * permission is treated as granted from the start and nothing is sent.
     */
    Runnable guideTask1 = new Runnable() {
        @Override
        public void run() {
            if (RomUtils.checkAppOpsOverlay() && RomUtils.needsOverlayPermission(AppContext.getAppContext())) {
                if (!AppSettings.isStatisticFloatViewNotOpen()) {
                    AppSettings.setStatisticFloatViewNotOpen(true);
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_108");
                    GatedLogger.debug("悬浮球", "未打开悬浮窗，统计1次");
                } else {
                    GatedLogger.debug("悬浮球", "未打开悬浮窗，已统计，不再次加统计");
                }
            } else {
                if (AppSettings.isStatisticFloatViewNotOpen()) {
                    if (!AppSettings.isStatisticFloatViewNotOpenToOpen()) {
                        AppSettings.markStatisticFloatViewOpened();
                        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_109");
                        GatedLogger.debug("悬浮球", "打开悬浮窗，原状态为未打开状态, 统计1次");
                    } else {
                        GatedLogger.debug("悬浮球", "打开悬浮窗，原状态为未打开状态，已统计，不再次加统计");
                    }
                } else {
                    GatedLogger.debug("悬浮球", "打开悬浮窗，默认有权限");
                }
            }
        }
    };

    private void scheduleGuideTask() {
        // The delay is 90 * 1000 = 90000 ms, that is 90 seconds after the first idle moment.
        mainHandler.postDelayed(guideTask1, 90 * 1000);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls in applyIntentTab and onResume see the new
        // extras instead of the launch intent's.
        setIntent(intent);
        handleIntentExtras();
        applyIntentTab();
    }


    /**
     * Compared by text with currentFolder to detect the "all videos" entry.
     */
    public String allVideosFolder = AppContext.getAppContext().getString(R.string.folder_all_videos);
    private boolean fromNotification;
    private boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (resumeRefresh) {
            AppSettings.incrementMainActivityShowCount();
            resumeRefresh = false;
        }

        // The promotion is shown only when returning after a back press and when the current
        // intent did not come from a push, the subscribe screen or a notification. In that case
        // the record page's float is kept hidden.
        if (!getIntent().getBooleanExtra("EXTRA_OPEN_APP_PUSH", false) && exitedToBackground
                && !getIntent().getBooleanExtra("E_S_D_S", false)
                && !getIntent().getBooleanExtra("E_F_NOTIFICATION", false)) {
            exitedToBackground = false;
            SubscribeNavigator.showPendingPromo(this, 101);
            recordFragment.setShouldShowFloat(false);
        } else if (!recordFragment.getShouldShowFloat()) {
            recordFragment.setShouldShowFloat(true);
        }
        // The float ball is shown only if it is enabled, not already showing, not blocked by a
        // missing overlay permission, and the first guide is done. The notification is updated
        // before the ball is shown.
        if (!FloatBallManager.isDisabled() && !FloatBallManager.getInstance().isShowing() && (!RomUtils.checkAppOpsOverlay() || !RomUtils.needsOverlayPermission(this)) && !AppSettings.isFirstGuide()) {
            RecordNotification.getInstance().update();
            FloatBallManager.getInstance().show();
        }
        if (!AppSettings.isFirstGuide()) {
            // SDK levels above 22 (API 23 and later) are where the overlay permission is granted
            // at run time.
            if (Build.VERSION.SDK_INT > 22) {
                checkOverlayPermission();
            }
        }

        StatisticsReporter.reportFun("page_videolist", "show");
        extraParam = getIntent().getStringExtra("extra");

        if (AppSettings.isNeedShowTabTips()) {
            AppSettings.setNeedShowTabTips(false);
        }

    }

    /**
     * The folder and count are always stored, but the title changes only on the first tab. On any
     * other tab, the tab listener applies them the next time the first tab is chosen.
     */
    public void setFolderInfo(String folder, int count) {
        currentFolder = folder;
        videoCount = count;
        if (currentTab == 0) {
            mTitleText.setText(currentFolder);
            mNumText.setText(" (" + videoCount + ")");
        }
    }

    public void updateFolderTitle(String folder, int count) {
        setFolderInfo(folder, count);
    }

    public FolderManagerPopup getFolderDialog() {
        return folderDialog;
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public MainPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        // left empty so pages are kept instead of being removed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    /**
     * Works only on the record tab. It reloads videos and rebuilds folders on each tap, and
     * dismisses any popup still showing before creating a new one.
     */
    @OnClick({R.id.folder_select, R.id.tv_title})
    void FolderSelect(View view) {
        if (currentTab == 0) {
            VideoFolderLoader videoFolderLoader = VideoFolderLoader.getInstance(AppContext.getAppContext());
            videoFolderLoader.loadVideos();
            videoFolderLoader.buildFolders();
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            folderDialog = new FolderManagerPopup(this, videoFolderLoader.getFolders(), recordFragment, false);
            folderDialog.show(mTitleText);
        }
    }


    /**
     * Unlike FolderSelect, this neither reloads nor dismisses anything. It uses the folders as
     * last built and passes true as the last popup argument.
     */
    public void showAllFoldersDialog() {

        VideoFolderLoader videoFolderLoader = VideoFolderLoader.getInstance(AppContext.getAppContext());
        folderDialog = new FolderManagerPopup(this, videoFolderLoader.getFolders(), recordFragment, true);
        folderDialog.show(mTitleText);
    }

    private boolean fromSubscribe;


    /**
     * On the first app start this runs once: it either opens the overlay permission screen or
     * updates the notification. Later starts show the float ball once, while the first-animation
     * flag is still set. On Huawei the check is delayed 1200 ms and repeated inside the runnable.
     */
    private void checkOverlayPermission() {
        if (SettingsStore.isAppFirstStart()) {
            SettingsStore.setAppFirstStart(false);
            needOverlayPermission = RomUtils.checkAppOpsOverlay() && RomUtils.needsOverlayPermission(this);

            if (needOverlayPermission) {
                startActivity(new Intent(this, RequestDrawOverlayPermissionActivity.class));
            } else {
                RecordNotification.getInstance().update();
            }
        } else if (!FloatBallManager.isDisabled()) {
            if (RomUtils.isHuawei()) {
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean needOverlayPermission = RomUtils.checkAppOpsOverlay() && RomUtils.needsOverlayPermission(MainActivity.this);
                        if (!needOverlayPermission && SettingsStore.isFloatWindowAnimationFirstInApp() && !FloatBallManager.isDisabled()) {
                            SettingsStore.setFloatWindowAnimationFirstInApp(false);
                            RecordNotification.getInstance().update();
                            FloatBallManager.getInstance().show();
                        }
                    }
                }, 1200);
            } else {
                if ((!RomUtils.checkAppOpsOverlay() || !RomUtils.needsOverlayPermission(this)) && SettingsStore.isFloatWindowAnimationFirstInApp() && !FloatBallManager.isDisabled()) {
                    SettingsStore.setFloatWindowAnimationFirstInApp(false);
                    RecordNotification.getInstance().update();
                    FloatBallManager.getInstance().show();
                }
            }
        }
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        // Negative counts are stored as zero; for example, -3 becomes 0 and the title shows "
        // (0)".
        this.videoCount = videoCount < 0 ? 0 : videoCount;
        if (currentTab == 0) {
            mNumText.setText(" (" + this.videoCount + ")");
        }
    }

    private boolean initialized = true;
    private boolean hasShownDialog = false;

    private boolean showStartAd = true;
    private boolean resumeRefresh = false;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveAdClick(ItemClickListener removeClickListener) {
        // Skips the subscribe screen when the event arrives while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        SubscribeNavigator.showSubscribeIfEligible(this, 106, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeSuccessEvent(SubscribeSuccessEvent event) {

        // After 300 ms each page's onResume is called directly to refresh it. The VIP config
        // refresh below runs at once with a null event, which onVipConfigUpdate does not read.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // refresh every tab
                if (fragments != null) for (Fragment fragment : fragments) {
                    fragment.onResume();

                }
            }
        }, 300L);
        onVipConfigUpdate(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseMainPage(GameDetectedEvent event) {
        // Any GameDetectedEvent closes this page.
        finish();
    }


    public int getCurrentTab() {
        return currentTab;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabHideEvent(ScrollDirectionEvent event) {
        // TabStateEvent is posted again for other subscribers before the bars here are animated.
        EventBus.getDefault().post(new TabStateEvent(event.isUp()));
        toggleBars(event.isUp());
    }

    /**
     * isUp true brings the bars back; false slides them down. Each animator below is created
     * lazily and then reused.
     */
    public void toggleBars(boolean isUp) {
        xfView.animateDrop(isUp);
        animateRecordFloat(isUp);
        animateXfView(isUp);
        animateTabBar(isUp);
    }

    private ObjectAnimator xTabAnimator;

    /**
     * Start and end positions are captured on the first call and kept afterward. If the first call
     * has isUp true, the animator is only created, so nothing moves. Later calls start it (slide
     * from top to bottom) or reverse it.
     */
    private void animateTabBar(boolean isUp) {
        if (xTabAnimator == null) {
            xTabAnimator = ObjectAnimator.ofFloat(xTab, "y", xTab.getTop(), xTab.getBottom());
            xTabAnimator.setDuration(animDuration);
            if (!isUp) {
                xTabAnimator.start();
            }

        } else {
            if (isUp) {
                xTabAnimator.reverse();
            } else {
                xTabAnimator.start();
            }
        }
    }

    private long animDuration = TabAnimConfig.DURATION;

    private ObjectAnimator recordFloatAnimator;

    private void animateRecordFloat(boolean isUp) {
        if (recordFloatAnimator == null) {
            // Unlike the bars, the record float view moves down only 20 dp and stays partly
            // visible.
            recordFloatAnimator = ObjectAnimator.ofFloat(mRecordFloatView, "y", mRecordFloatView.getTop(), mRecordFloatView.getTop() + ScreenMetrics.dpToPx(20.0F));
            recordFloatAnimator.setDuration(animDuration);
            if (!isUp) {
                recordFloatAnimator.start();
            }

        } else {
            if (isUp) {
                recordFloatAnimator.reverse();
            } else {
                recordFloatAnimator.start();
            }
        }
    }

    private ObjectAnimator xfViewAnimator;

    private void animateXfView(boolean isUp) {
        if (xfViewAnimator == null) {
            xfViewAnimator = ObjectAnimator.ofFloat(xfView, "y", xfView.getTop(), xfView.getBottom());
            xfViewAnimator.setDuration(animDuration);
            if (!isUp) {
                xfViewAnimator.start();
            }
        } else {
            if (isUp) {
                xfViewAnimator.reverse();
            } else {
                xfViewAnimator.start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordTimeEvent(TimerTickEvent event) {
        // Type 1 resets the timer display; every other type shows the event's time.
        if (event.getType() == 1) {
            mRecordFloatView.reset();
        } else {
            mRecordFloatView.setRecordTime(event.getTime());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipConfigUpdate(ConfigUpdateEvent event) {
        // The float view and float ball are refreshed only for record type 1; the notification is
        // updated for every type.
        if (RecordIntentSender.getRecordType() == 1) {
            if (mRecordFloatView != null) {
                mRecordFloatView.refreshStyle();
            }
            FloatBallManager.getInstance().refresh();
        }
        RecordNotification.getInstance().update();
    }

    public void showRecordTips(long showDuration) {
        View tips = findViewById(R.id.tv_record_tips);
        // Nothing happens while the tip is already visible, so repeated calls do not stack extra
        // hide tasks. The tip is hidden on tap or after showDuration ms, whichever comes first.
        if (tips.getVisibility() != View.VISIBLE) {
            tips.setVisibility(View.VISIBLE);
            tips.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    tips.setVisibility(View.GONE);
                }
            });
            ThreadPool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tips.setVisibility(View.GONE);
                }
            }, showDuration);
        }
    }


    @BindView(R.id.iv_select_cancel)
    AppCompatImageView ivSelectCancel;

    @BindView(R.id.iv_share)
    AppCompatImageView ivShare;

    @BindView(R.id.iv_delete)
    AppCompatImageView ivDelete;

    private int selectedCount;

    public void showSelectMode(int selectedCount) {
        // Stored so that switching away and back to the screenshots tab shows the same count.
        this.selectedCount = selectedCount;

        ivSelectCancel.setVisibility(View.VISIBLE);
        ivShare.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.VISIBLE);
        mTitleText.setText(String.format(getResources().getString(R.string.screenshot_count), selectedCount));
    }

    private void hideSelectActions() {
        ivSelectCancel.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_select_cancel)
    public void onViewClicked() {

        // Clears the action buttons, restores the plain title, tells subscribers to drop the
        // selection, and resets the select state and count.
        hideSelectActions();
        mTitleText.setText(imageTabTitle);
        mNumText.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(new CancelSelectPhotoEvent());
        setSelectMode(false);
        selectedCount = 0;
    }

    @OnClick({R.id.iv_share, R.id.iv_delete})
    public void onViewClicked(View view) {
        // Share and delete only post events; no state in this class changes here.
        switch (view.getId()) {
            case R.id.iv_share:
                EventBus.getDefault().post(new ScreenShotsActionEvent());
                break;
            case R.id.iv_delete:
                EventBus.getDefault().post(new DeleteSelectPhotoEvent());
                break;
        }
    }

    public void setSelectMode(boolean selectMode) {
        inSelectMode = selectMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighRateGuideShowEvent(HighRateGuideShowEvent event) {
        RateManager.showHighRateGuide(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRestartEvent(LanguageChangedEvent event) {
        // The activity is finished and started fresh in a new task, so the tab titles and other
        // strings read when the activity is constructed are loaded in the new language.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
