/*
 * Robolectric tests of the ad code when no ad can be had: a saved priority list whose units all
 * fail, a rewarded-video retain screen whose video never loads, the rooted-device check before the
 * priority list is fetched, and the daily reset of a unit's show count. The tests share singletons
 * (AdPriorityManager, SettingsStore, ShowCountStore) and a server rule that serves canned bodies
 * and logs requests. noPriorities runs after each test and empties the priority list and the
 * default settings store, so one test's list or flags never reach the next.
 */
package com.dravelor.recorder.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravelor.recorder.R;
import com.dravelor.recorder.StandInServerRule;
import com.dravelor.recorder.interstitial.FullScreenAdHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.subscribe.ui.WatchAdRetainActivity;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.umeng.statistics.StatisticsUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdChainTest {

    /**
     * The rule holds the body that put() gives each path and the requests that received() lists by
     * path.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @After
    public void noPriorities() {
        // An empty JSON object replaces whatever list the last test saved in the singleton.
        AdPriorityManager.getInstance().applyPriorities("{}");
        // commit() writes synchronously, so the cleared preferences are in place before the next
        // test starts.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** With a priority list naming the AdMob native and interstitial units, each asks the Google stand-in,
     * hears "no fill", and the chain reports the failure; the page's next step runs at once. */
    @Test
    public void interstitialFailsOnEveryUnitAndThePageGoesOn() {
        // One placement key maps to two units, n1 and i1, with priorities 2 and 1; both must
        // report no fill for the event checked below.
        AdPriorityManager.getInstance().saveLocal("{\"resp_code\":200,\"data\":{\"pidMapping\":{\"10268_00002\":["
                + "{\"priority\":2,\"thirdPartySdkName\":\"am_sdk\",\"thirdPartyPid\":\"n1\"},"
                + "{\"priority\":1,\"thirdPartySdkName\":\"am_ins\",\"thirdPartyPid\":\"i1\"}]}}}", true);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenAdHelper helper = new FullScreenAdHelper("editVideo");
        helper.load(page);
        // Runs the main-looper callbacks the load queued, so both failures are delivered before
        // the event log is read.
        ShadowLooper.idleMainLooper();
        // The event holds the placement name and then one "no fill" per unit, joined by "|", so
        // the text checked here needs both units to have failed.
        assertTrue(StatisticsUtils.getEvents().toString().contains("trigger_fail|[editVideo, no fill|no fill|"));

        final boolean[] next = {false};
        // show() returns false when there is nothing to show and runs the action itself; the
        // one-element array lets the anonymous class set a flag the test can read.
        assertFalse(helper.show(new DelayedAction(1) {
            @Override
            public void run() {
                next[0] = true;
            }
        }));
        // No looper idle comes between, so the action ran inside the show() call.
        assertTrue(next[0]);
    }

    /** The rewarded video never loads: "watch" closes the dialog and grants no one-time VIP. */
    @Test
    public void rewardedVideoNeverLoadsSoWatchClosesWithoutTheReward() {
        Context app = RuntimeEnvironment.getApplication();
        // Reports a connected Wi-Fi network, so the result does not rest on the device seeming
        // offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SubscribeNavigator.showSubscribe(app, 117, 107);
        // The intent showSubscribe started is read back from the application shadow and used to
        // build the retain screen, so the screen gets the extras it was sent.
        WatchAdRetainActivity page = Robolectric.buildActivity(WatchAdRetainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.tv_dialog_video_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        // The check comes after the looper is idle, so a reward posted to the main thread would
        // already have been applied.
        assertFalse(VipChecker.hasVipAccess());
    }

    /** A rooted device (test-keys build) asks the server for no priority list; any other device does. */
    @Test
    public void priorityListIsNotRequestedFromARootedDevice() throws Exception {
        server.put("adpriority", "{\"resp_code\":200}");
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "/adpriority";
        ShadowBuild.setTags("test-keys");
        // A null result together with an empty request log shows that the refusal comes before any
        // network call.
        assertNull(AdPriorityManager.getInstance().requestPriorityConfig(url));
        assertTrue(server.received("/adpriority").isEmpty());
        ShadowBuild.setTags("release-keys");
        // The same singleton now makes the request and returns the canned body, so the refusal is
        // decided on each call.
        assertEquals("{\"resp_code\":200}", AdPriorityManager.getInstance().requestPriorityConfig(url));
    }

    /** An ad last shown yesterday starts today's count again: its next show counts one. */
    @Test
    public void aShowOnANewDayCountsFromOne() {
        // A named store, separate from the default one that noPriorities clears.
        SettingsStore counts = SettingsStore.getInstance("SP_fnAR");
        String key = AdManager.buildAdKey(1, "unit", "home", "x");
        // 24 * 3600 * 1000 ms is one day, so the last show is dated a day back while the count
        // still reads 5.
        counts.put(key + "_showtime", System.currentTimeMillis() - 24 * 3600 * 1000L);
        counts.put(key + "_count", 5);
        ShowCountStore.getInstance().recordShow(1, "unit", "home", "x");
        // Without the reset the count would be 5 + 1 = 6; 1 shows it restarted before this show
        // was added.
        assertEquals(1, ShowCountStore.getInstance().getShowCount(1, "unit", "home", "x"));
    }
}
