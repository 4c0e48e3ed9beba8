/*
 * Decides when an hourly background job may post a promotional notification, then builds and posts
 * it. canRun chooses one of two kinds. A subscription reminder is tied to hours since install. An
 * engagement push is gated by days since the app was last opened and by time of day. canRun stores
 * its choice in the static fields noticeIndex, isGameWeekend and gameIndex, and doJob reads them
 * to pick text, image and tap target, so canRun must run before doJob in the same cycle.
 * Per-reminder "shown" flags and push timestamps live in the settings store and persist across
 * runs.
 */
package com.dravelor.recorder.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ox.component.service.ScheduleJobService;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NotificationHelper {
    /**
     * -1 means no reminder is due. canRun assigns only 0, 2 or 3, and doJob puts it back to -1
     * after posting a reminder.
     */
    private static int noticeIndex = -1;//0-3
    /**
     * Set by canRun only when an engagement push falls in the Saturday noon hour. It tells doJob
     * to use game-specific text and art.
     */
    private static boolean isGameWeekend = false;//对内容里面是否是周末游戏推属性的记录
    /**
     * Holds 0 to 3 for the first installed game package canRun matched, or -1 when none matched or
     * the weekend branch was not taken.
     */
    private static int gameIndex = -1;//记录游戏时候的序号。

    /**
     * Between 23:00 and 05:59 the push needs the remote switch config with id 96 to be present and
     * on; a null config means no. Outside those hours it is always allowed. For example, hour 23
     * goes to the config check, while hour 6 returns true directly.
     */
    public static boolean canShowNow() {
        boolean canShow = false;

        int hour = TimeUtils.getCurrentHour();
        if (hour < 6 || hour >= 23) {
            NotificationConfig.SwitchConfig cfg = (NotificationConfig.SwitchConfig) StrategyManager.getInstance()
                    .getFirstConfig(96, NotificationConfig.class);
            canShow = cfg != null && cfg.isOn();
        } else {
            canShow = true;
        }

        return canShow;
    }

    /**
     * The key is the prefix with the id appended, so id 2 reads "ha_sh_lo_s_n2". The false default
     * means a reminder that was never recorded counts as not shown.
     */
    private static boolean isNoticeShown(int id) {
        return SettingsStore.getInstance().getBoolean("ha_sh_lo_s_n" + id, false);
    }

    /**
     * Once set, canRun's isNoticeShown check blocks this reminder id for good, so each reminder
     * posts at most once per install's settings.
     */
    private static void markNoticeShown(int id) {
        SettingsStore.getInstance().put("ha_sh_lo_s_n" + id, true);
    }

    /**
     * Scheduled job contract: the scheduler uses getIntervalTime for spacing, canRun as the gate,
     * and doJob to post. doJob depends on static state left by the preceding canRun call.
     */
    public static class OpenAppNotificationJob implements ScheduleJobService.Job {

        @Override
        public long getIntervalTime() {
            // One hour (60 × 60 × 1000 = 3,600,000 ms), the same width as each time window canRun
            // checks.
            return 60 * 60 * 1000;
        }

        @Override
        public void doJob() {
            // Default background art, kept when the random pick below lands on 0.
            int imgResId = R.drawable.notificaiton_bg_fornite;
            // The small layout built here is later passed to setCustomContentView (collapsed), and
            // the larger layout below goes to setCustomBigContentView (expanded).
            RemoteViews notificationExpandedView = new RemoteViews(AppContext.getPackageName(),
                    R.layout.notification_open_app_for_game_small);
            RemoteViews notificationView = new RemoteViews(AppContext.getPackageName(),
                    R.layout.notification_open_app_for_game);
            // The hour is the 24-hour field followed by an English AM/PM marker, e.g. 19:05 PM.
            // Only the larger view gets a time.
            String date = new SimpleDateFormat("HH:mm aa", Locale.ENGLISH).format(new Date());
            notificationView.setTextViewText(R.id.tv_time, date);
            // A negative index means canRun picked the engagement push; otherwise the reminder for
            // noticeIndex is posted.
            if (noticeIndex < 0) {
                // Any exception is swallowed, and then nothing is posted. The timestamp and
                // statistics calls come after notify, so they are skipped too.
                try {
                    NotificationManager nm = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        Resources res = AppContext.getAppContext().getResources();
                        // Channels exist only from API 26. Creating a channel whose id already
                        // exists just updates it, so calling this on every run is harmless.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel("Recording", "One Recorder Notifications", importance);
                            nm.createNotificationChannel(channel);
                        }
                        Intent intent = null;
                        // isGameWeekend is true only when canRun matched the Saturday noon window
                        // in this cycle.
                        if (isGameWeekend) {//周末
                            //点击跳去哪里
                            intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                            // Both extras ride on a broadcast; the receiver that reads them is
                            // outside this class.
                            intent.putExtra("EXTRA_TO_WHERE", 0);
                            intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                            // gameIndex comes from the installed-package scan in canRun. Cases 0
                            // and 1 get game-specific text, while 2 and 3 share the normal text
                            // with their own art.
                            if (gameIndex == 0) {//表示pubg
                                notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_for_pubg));
                                notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_for_pubg));
                                notificationView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_pubg);
                                notificationExpandedView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_pubg);
                            } else if (gameIndex == 1) {//fortnite
                                notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_for_fortnite));
                                notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_for_fortnite));
                                notificationView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_fornite);
                                notificationExpandedView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_fornite);

                            } else if (gameIndex == 2) {//minecraft
                                notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_min);
                                notificationExpandedView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_min);

                            } else if (gameIndex == 3) {//roblox
                                notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_rol);
                                notificationExpandedView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_rol);

                            } else {
                                notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips_normal));
                                notificationView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_min);
                                notificationExpandedView.setImageViewResource(R.id.img_bg, R.drawable.notificaiton_bg_min);

                            }

                        } else {//非周末
                            // A persisted counter rotates through five texts. For example, a count
                            // of 7 gives 7 % 5 = 2, so tips3 with EXTRA_TO_WHERE 0. The counter is
                            // incremented after this branch, so the next push shows the next text.
                            int index = AppSettings.getNormalFunPushTimes() % 5;
                            switch (index) {
                                case 0:
                                    intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                                    intent.putExtra("EXTRA_TO_WHERE", 0);
                                    intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                                    notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips1));
                                    notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips1));
                                    break;
                                case 1:
                                    intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                                    intent.putExtra("EXTRA_TO_WHERE", 1);
                                    intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                                    notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips2));
                                    notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips2));
                                    break;
                                case 2:
                                    intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                                    intent.putExtra("EXTRA_TO_WHERE", 0);
                                    intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                                    notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips3));
                                    notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips3));
                                    break;
                                case 3:
                                    intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                                    intent.putExtra("EXTRA_TO_WHERE", 1);
                                    intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                                    notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips5));
                                    notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips5));
                                    break;
                                case 4:
                                    intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                                    intent.putExtra("EXTRA_TO_WHERE", 0);
                                    intent.putExtra("EXTRA_OPEN_APP_PUSH", true);
                                    notificationView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips6));
                                    notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(R.string.open_app_push_tips6));
                                    break;
                            }
                            // nextInt(4) returns 0 to 3. Case 0 has no label and leaves the
                            // default image from the top of doJob.
                            int pos = new Random().nextInt(4);
                            switch (pos) {
                                case 1:
                                    imgResId = R.drawable.notificaiton_bg_min;
                                    break;
                                case 2:
                                    imgResId = R.drawable.notificaiton_bg_pubg;
                                    break;
                                case 3:
                                    imgResId = R.drawable.notificaiton_bg_rol;
                                    break;
                            }
                            notificationView.setImageViewResource(R.id.img_bg, imgResId);
                            notificationExpandedView.setImageViewResource(R.id.img_bg, imgResId);
                            // This increments before the notification is built and posted, so the
                            // rotation advances even if a later step throws.
                            AppSettings.incrementNormalFunPushTimes();
                        }
                        // Uses the "Recording" channel created above on API 26+.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getAppContext(), "Recording");
                        builder.setCustomBigContentView(notificationView);
                        builder.setCustomContentView(notificationExpandedView);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setChannelId("Recording");
                        builder.setAutoCancel(true);
                        Context context = AppContext.getAppContext();
                        // setPackage limits the broadcast to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        // The VdsAgent hooks are called just before and after PendingIntent
                        // creation, with the same arguments.
                        VdsAgent.onPendingIntentGetBroadcastBefore(context, 5000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // With request code 5000 and FLAG_CANCEL_CURRENT, any earlier pending
                        // intent with that code is cancelled and replaced, so the fresh extras
                        // take effect.
                        PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context, 5000,
                                intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        VdsAgent.onPendingIntentGetBroadcastAfter(context, 5000, intent, PendingIntent.FLAG_CANCEL_CURRENT, mainPendingIntent);
                        builder.setContentIntent(mainPendingIntent);
                        Notification notification = builder.build();
                        // A fixed id of 5001 means a new engagement push replaces one still on
                        // screen. Reminders use ids 0 to 3, so they never collide with it.
                        nm.notify(5001, notification);
                        VdsAgent.onNotify(nm, 5001, notification);
                        // canRun counts days from this saved time when computing pushInterval,
                        // which limits pushes to daily or weekly.
                        AppSettings.saveOpenAppPushLastTime();
                        StatisticsReporter.reportVideoEdit("screenrecorder",
                                "screenrecorder", "noti_panel_1041");
                    }
                } catch (Exception e) {
                }

            } else {
                try {
                    // Reminders use a separate channel whose id is the package name and whose
                    // display name is the app name.
                    String PUSH_SHOW_VIP = AppContext.getAppContext().getPackageName();
                    NotificationManager nm = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        Resources res = AppContext.getAppContext().getResources();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel mChannel = new NotificationChannel(PUSH_SHOW_VIP, res.getString(R.string.app_name), importance);
                            mChannel.setShowBadge(true);
                            nm.createNotificationChannel(mChannel);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getAppContext(),
                                PUSH_SHOW_VIP);
                        builder.setCustomBigContentView(notificationView);
                        builder.setCustomContentView(notificationExpandedView);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setChannelId(PUSH_SHOW_VIP);
                        // 1 equals NotificationCompat.PRIORITY_HIGH, which takes effect below API
                        // 26, where channels do not exist.
                        builder.setPriority(1);
                        builder.setAutoCancel(true);
                        int notifyTipsId = R.string.vip_notify_content_1;
                        int notifyTitleId = R.string.vip_notify_title_1;
                        // The defaults set above cover any index outside 0 to 3, so the ids are
                        // never left unset.
                        switch (noticeIndex) {
                            case 0:
                                notifyTipsId = R.string.vip_notify_content_1;
                                notifyTitleId = R.string.vip_notify_title_1;
                                break;
                            case 1:
                                notifyTipsId = R.string.vip_notify_content_2;
                                notifyTitleId = R.string.vip_notify_title_2;
                                break;
                            case 2:
                                notifyTipsId = R.string.vip_notify_content_3;
                                notifyTitleId = R.string.vip_notify_title_3;
                                break;
                            case 3:
                                notifyTipsId = R.string.vip_notify_content_4;
                                notifyTitleId = R.string.vip_notify_title_4;
                                break;
                        }
                        // Same random art choice as the engagement path; a 0 keeps the default
                        // image.
                        int pos = new Random().nextInt(4);
                        switch (pos) {
                            case 1:
                                imgResId = R.drawable.notificaiton_bg_min;
                                break;
                            case 2:
                                imgResId = R.drawable.notificaiton_bg_pubg;
                                break;
                            case 3:
                                imgResId = R.drawable.notificaiton_bg_rol;
                                break;
                        }

                        notificationView.setImageViewResource(R.id.img_bg, imgResId);
                        // Content tips and title are joined with no separator and shown in both
                        // views.
                        notificationView.setTextViewText(R.id.tv_content, res.getString(notifyTipsId) + res.getString(notifyTitleId));
                        notificationExpandedView.setImageViewResource(R.id.img_bg, imgResId);
                        notificationExpandedView.setTextViewText(R.id.tv_content, res.getString(notifyTipsId) + res.getString(notifyTitleId));
                        Intent startApp = new Intent(AppContext.getAppContext(), MainActivity.class);
                        startApp.putExtra("E_F_NOTIFICATION", true);
                        // The tag is 1-based, so noticeIndex 2 sends "notice3".
                        startApp.putExtra("E_F_NOTIFICATION_s", "notice" + (noticeIndex + 1));
                        Context context = AppContext.getAppContext();
                        // This opens MainActivity directly with request code 101 instead of
                        // sending a broadcast. FLAG_CANCEL_CURRENT again replaces an earlier
                        // intent with the same code.
                        VdsAgent.onPendingIntentGetActivityShortBefore(context, 101, startApp, PendingIntent.FLAG_CANCEL_CURRENT);
                        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 101,
                                startApp, PendingIntent.FLAG_CANCEL_CURRENT);
                        VdsAgent.onPendingIntentGetActivityShortAfter(context, 101, startApp, PendingIntent.FLAG_CANCEL_CURRENT, mainPendingIntent);

                        builder.setContentIntent(mainPendingIntent);
                        int type = noticeIndex;
                        Notification notification = builder.build();
                        // The notification id is the reminder index (0 to 3), so different
                        // reminders can sit side by side.
                        nm.notify(type, notification);
                        VdsAgent.onNotify(nm, type, notification);
                        // A persisted counter stored through setScreenShotAnimCount is bumped on
                        // each reminder shown.
                        AppSettings.setScreenShotAnimCount(AppSettings.getScreenShotAnimCount() + 1);
                        // The event name combines the subscribe channel with the 1-based notice
                        // tag, e.g. "<channel>_notice1_show".
                        StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_notice" + (noticeIndex + 1) + "_show");
                        // The reminder is marked shown first, then the index is reset, so a doJob
                        // call without a fresh canRun takes the engagement path instead of
                        // repeating this reminder.
                        markNoticeShown(noticeIndex);
                        noticeIndex = -1;
                    }

                } catch (Exception e) {
                }
            }

        }

        @Override
        public boolean canRun() {
            // Users with VIP access get neither kind of notification.
            if (VipChecker.hasVipAccess()) {
                return false;
            } else {
                // Clearing the index on every call keeps a reminder chosen in an earlier cycle
                // from carrying over.
                noticeIndex = -1;
                // Milliseconds since install. The windows are inclusive. For example, 5,400,000 ms
                // (1.5 h) selects index 0, and 165,600,000 ms (46 h) still selects index 2. The
                // largest bound, 48 h = 172,800,000 ms, fits in int arithmetic.
                long run = System.currentTimeMillis() - SdkManager.getInstance().getInstallTime();
                if (run >= 1 * 60 * 60 * 1000 && run <= 2 * 60 * 60 * 1000) {//如果在1-2小时之间，就是notification1
                    noticeIndex = 0;
                } else if (run >= 45 * 60 * 60 * 1000 && run <= 46 * 60 * 60 * 1000) {//如果在45-46小时之间就是notification3
                    noticeIndex = 2;
                } else if (run >= 47 * 60 * 60 * 1000 && run <= 48 * 60 * 60 * 1000) {//如果在47-48小时之间就是notification4
                    noticeIndex = 3;
                }

                // A reminder wins only if one is due, it has never been shown, and the night-time
                // gate allows it. Otherwise the engagement push is considered.
                boolean showVipTips = noticeIndex >= 0 && !isNoticeShown(noticeIndex) && canShowNow();
                if (showVipTips) {
                    return true;
                } else {//这边就是所谓的普通推送，就是游戏推送
                    // The persisted opt flag must be on before any engagement push is considered.
                    boolean open = AppSettings.isNeedOpenAppPush();
                    if (!open) {
                        return false;
                    } else {
                        // These are reset before evaluation so game choices from an earlier cycle
                        // do not leak into this one.
                        isGameWeekend = false;//周末重置为非周末
                        gameIndex = -1;//清零
                        Date last = new Date(AppSettings.getOpenAppPushLastTime());
                        Date now = new Date(System.currentTimeMillis());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(now);
                        // Days since the app was last opened set the cadence, while pushInterval
                        // counts days since the last push was posted.
                        long daysSinceLastOpen = DateUtils.daysBetween(new Date(AppSettings
                                .getOpenAppLastTime()), now);
                        long pushInterval = DateUtils.daysBetween(last, now);
                        // daysSinceLastOpen is days since the app was last opened. A value of 1 to 6 allows
                        // one push per day, 7 to 29 allows one per week, and any other value gives
                        // no push.
                        if (daysSinceLastOpen >= 1 && daysSinceLastOpen <= 6) {
                            // The daily cadence needs at least one day since the last push and
                            // then a matching hour window today.
                            if (pushInterval >= 1) {
                                // DAY_OF_WEEK 7 is Calendar.SATURDAY. getHours gives local hours,
                                // so this window is 12:00 to 12:59 on Saturday.
                                if (7 == calendar.get(Calendar.DAY_OF_WEEK) && now.getHours() >= 12 && now.getHours() < 13) {
                                    isGameWeekend = true;
                                    //判断周末的时候，必须要先判断游戏的下载。
                                    PackageInfo appItem = null;
                                    // Packages are scanned in the order the package manager
                                    // returns them. The first package matching any of the four
                                    // names sets gameIndex, so the list order decides which game
                                    // is used when several are installed.
                                    List<PackageInfo> packages = AppContext.getAppContext().getPackageManager().
                                            getInstalledPackages(0);
                                    for (int i = 0; i < packages.size(); i++) {
                                        appItem = packages.get(i);
                                        if (appItem.packageName.equals("com.tencent.ig")) { //pubg
                                            gameIndex = 0;
                                            break;
                                        } else if (appItem.packageName.equals("com.epicgames.fortnite")) { //fortnite
                                            gameIndex = 1;
                                            break;
                                        } else if (appItem.packageName.equals("com.mojang.minecraftpe")) { //minecraft
                                            gameIndex = 2;
                                            break;
                                        } else if (appItem.packageName.equals("com.roblox.client")) { //Roblox
                                            gameIndex = 3;
                                            break;

                                        }
                                    }
                                    // Returns true even when no game matched; doJob then takes its
                                    // fallback branch with gameIndex -1.
                                    return true;
                                } else if (7 != calendar.get(Calendar.DAY_OF_WEEK) && now.getHours() >= 19 && now.getHours() < 20) {//非周六
                                    return true;
                                }

                            }
                        } else if (daysSinceLastOpen > 6 && daysSinceLastOpen <= 29) {
                            // The weekly cadence needs seven or more days since the last push,
                            // then uses the same Saturday and weekday windows.
                            if (pushInterval >= 7) {
                                if (7 == calendar.get(Calendar.DAY_OF_WEEK) && now.getHours() >= 12 && now.getHours() < 13) {
                                    isGameWeekend = true;
                                    PackageInfo appItem = null;
                                    List<PackageInfo> packages = AppContext.getAppContext().getPackageManager().
                                            getInstalledPackages(0);
                                    for (int i = 0; i < packages.size(); i++) {
                                        appItem = packages.get(i);
                                        if (appItem.packageName.equals("com.tencent.ig")) { //pubg
                                            gameIndex = 0;
                                            break;
                                        } else if (appItem.packageName.equals("com.epicgames.fortnite")) { //fortnite
                                            gameIndex = 1;
                                            break;
                                        } else if (appItem.packageName.equals("com.mojang.minecraftpe")) { //minecraft
                                            gameIndex = 2;
                                            break;
                                        } else if (appItem.packageName.equals("com.roblox.client")) { //Roblox
                                            gameIndex = 3;
                                            break;

                                        }
                                    }
                                    return true;
                                } else if (7 != calendar.get(Calendar.DAY_OF_WEEK) && now.getHours() >= 19 && now.getHours() < 20) {//非周六
                                    return true;
                                }
                            }
                        }
                        // Any case not matched above ends here: wrong hour, too soon since the
                        // last push, a daysSinceLastOpen of 0, or one above 29.
                        return false;
                    }

                }
            }
        }
    }

}
