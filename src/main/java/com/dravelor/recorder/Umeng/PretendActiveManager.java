/*
 * Opens PretendActivity in a new task when the screen turns on with no keyguard, or when the user
 * unlocks the device. Launches are capped at five per calendar day and spaced more than one hour
 * apart. One lazily created instance serves as the broadcast receiver, and register() must be
 * called before it gets any broadcast. The daily count lives only in memory, while the time of the
 * last launch is kept in SettingsStore, so the hourly gap also holds across process restarts.
 */
package com.dravelor.recorder.Umeng;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.startup.SdkManager;

import java.util.Calendar;

public class PretendActiveManager extends BroadcastReceiver {
    private static final boolean debug = SdkManager.TestConfig.isDebugMode();
    private Context context = AppContext.getAppContext();
    private static PretendActiveManager instance = null;

    private static final int MAX_SHOW_COUNT = 5;
    /**
     * Counts launches since lastDay changed; it only grows when an activity is actually started,
     * so refused attempts do not use up the daily quota.
     */
    private int showCount = 0;
    /**
     * Holds only the day of month, so the counter resets whenever that number differs from the
     * previous call's, not on a full date change.
     */
    private int lastDay = 0;

    private PretendActiveManager() {
    }

    public static synchronized PretendActiveManager getInstance() {
        if (instance == null) {
            instance = new PretendActiveManager();
        }
        return instance;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A screen-on while still locked is skipped; the USER_PRESENT broadcast that follows
            // the unlock gets another chance to launch.
            if (!keyguard.inKeyguardRestrictedInputMode()) {
                showPretenderIfDue();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            showPretenderIfDue();
        }
    }

    public boolean showPretenderIfDue() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day != lastDay) {
            lastDay = day;
            showCount = 0;
        }
        // With MAX_SHOW_COUNT 5, the sixth qualifying call on the same day returns false here
        // before SettingsStore is read.
        if (showCount >= MAX_SHOW_COUNT) {
            return false;
        }

        long lastTime = SettingsStore.getInstance().getLong("SP_KEY_LAST_SHOW_PRETENDER_TIME");
        long now = System.currentTimeMillis();
        // The gap must be strictly more than 3,600,000 ms: last launch at 10:00:00 and now
        // 11:00:00 gives exactly one hour, so nothing is shown.
        if (now - lastTime > 1 * 60 * 60 * 1000) {
            Intent intent = new Intent(context, PretendActivity.class);
            intent.putExtra("INTENT_KEY_IGNORE_STATISTICS", true);
            // The context is the application context, not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (debug) {
                LogHelper.debug("PretendActiveManager", "showPretender");
            }
            // The timestamp is written only after startActivity returns, so the hourly window
            // counts from the last real launch.
            SettingsStore.getInstance().put("SP_KEY_LAST_SHOW_PRETENDER_TIME", now);
            showCount++;
            return true;
        }
        return false;
    }
}
