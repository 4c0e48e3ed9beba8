/*
 * Robolectric tests for the game-video feed tab, the game picker it opens, and a single game's
 * video page, all fed by JSON that StandInServerRule serves for each request path. Each test
 * registers a response body with server.put, drives the UI, and then polls with
 * StandInServerRule.await until the adapter data or the recorded requests reach the expected
 * state. startServer registers the channel list before every test, and stop tears down the hosting
 * activity and the shared state so the next test starts with no games chosen. showTab must run
 * before emptyView, refreshing or tab are used, because it creates both main and tab.
 */
package com.dravelor.recorder.ui.main;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.bean.GameVideoBean;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.SingleGameVideoActivity;
import com.dravelor.recorder.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameVideosTest {

    /**
     * The rule answers each path with the body registered through put or file, and records every
     * request so a test can read its body through received.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * Set only by showTab, so it stays null in the single-game test, which is why stop checks it
     * before destroying.
     */
    private ActivityController<MainActivity> main;
    private GameVideosFragment tab;

    @Before
    public void startServer() throws Exception {
        // Two channels, so the picker shows one row per package; the first test relies on row 0
        // being the one for com.game.a.
        server.put("screenrecorder/gameChannel", "{\"data\":[{\"channelName\":\"Game A\",\"picUrl\":\"\",\"packageName\":\"com.game.a\"},"
                + "{\"channelName\":\"Game B\",\"picUrl\":\"\",\"packageName\":\"com.game.b\"}]}");
    }

    @After
    public void stop() {
        if (main != null) {
            main.destroy();
        }
        // The hot-games cache is a singleton that outlives the test, so it is emptied here rather
        // than left holding another test's channels.
        HotGamesCache.getInstance().setHotGamesInfo(null);
        // Clearing preferences drops the game selection, whether the picker saved it or the second
        // test preset it.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void firstVisitPicksAGameAndTheTabShowsItsVideos() throws Exception {
        // Registered before the tab appears, so the request made after the pick gets this one
        // clip.
        server.put("screenrecorder/videoStream", "{\"success\":true,\"data\":[{\"watchUrl\":\"http://127.0.0.1:8089/w/1\","
                + "\"packageName\":\"com.game.a\",\"picUrl\":\"\",\"type\":\"live\",\"name\":\"Clip one\",\"channelName\":\"Game A\"}]}");
        RecyclerView list = showTab();
        AdapterListeners feed = (AdapterListeners) list.getAdapter();
        TextView empty = emptyView(list);
        // With no games stored, the tab's only row is the prompt to choose games.
        assertEquals("Tap to choose your games", empty.getText().toString());

        empty.performClick();
        // Clicking the prompt starts the picker; its intent is taken from the started-activity
        // queue instead of being started for real.
        Intent pick = awaitStarted(GameVideosSelectActivity.class);
        // setup() drives the picker to resumed from the captured intent, which loads the two
        // channels registered in startServer.
        ActivityController<GameVideosSelectActivity> select = Robolectric.buildActivity(GameVideosSelectActivity.class, pick).setup();
        RecyclerView games = select.get().findViewById(R.id.games_recycler_iew);
        // Selecting row 0 and then confirming is what stores com.game.a as the chosen game.
        row(games, 0).findViewById(R.id.item_ripple).performClick();
        select.get().findViewById(R.id.btn_confirm).performClick();
        select.pause().stop().destroy();

        // The feed repeats its page on load-more, so it may hold more than the three rows.
        StandInServerRule.await(() -> feed.getData().size() >= 3);
        // The test checks only that index 2 holds the clip; entries 0 and 1 are not inspected.
        assertEquals("Clip one", ((GameVideoBean) feed.getData().get(2)).getName());
        // The first request's body must list the picked package in packageNames, which shows that
        // the pick reached the request.
        String sent = server.received("/screenrecorder/videoStream").get(0).body;
        assertTrue(sent, sent.contains("\"packageNames\":[\"com.game.a\"]"));
    }

    @Test
    public void aFailedLoadOffersRetryAndAFailedRefreshKeepsTheCachedList() throws Exception {
        // Presets a chosen game in the stored form, a package name ending in '|', so the tab
        // requests videos at once; no videoStream body is registered yet, so that request fails.
        AppSettings.setCollectionPackageName("com.game.a|");
        RecyclerView list = showTab();
        AdapterListeners feed = (AdapterListeners) list.getAdapter();
        // Waiting for the spinner to stop as well as for the request means the failure has been
        // handled before the empty row is read.
        StandInServerRule.await(() -> server.received("/screenrecorder/videoStream").size() == 1 && !refreshing());
        TextView retry = emptyView(list);
        assertEquals("Connection failed. Tap to retry", retry.getText().toString());

        // Registered only after the failure, so the retry click is what succeeds.
        server.put("screenrecorder/videoStream", "{\"success\":true,\"data\":[{\"watchUrl\":\"w\",\"packageName\":\"com.game.a\","
                + "\"picUrl\":\"\",\"type\":\"vod\",\"name\":\"Clip one\",\"channelName\":\"\"}]}");
        retry.performClick();
        StandInServerRule.await(() -> feed.getData().size() >= 3);

        // Deleting the file behind this path makes the next request fail again, while the adapter
        // still holds the earlier rows.
        server.file("screenrecorder/videoStream").delete();
        tab.onRefresh();
        // Three requests are expected: the failed first load, the successful retry and this
        // refresh.
        StandInServerRule.await(() -> server.received("/screenrecorder/videoStream").size() == 3 && !refreshing());
        // The failed refresh left the previously loaded clip in place.
        assertEquals("Clip one", ((GameVideoBean) feed.getData().get(2)).getName());
    }

    @Test
    public void aGamesOwnPageListsThatGamesVideos() throws Exception {
        server.put("screenrecorder/gameVideo", "{\"success\":true,\"data\":{\"name\":\"Game A\",\"banner\":\"\",\"videos\":"
                + "[{\"watchUrl\":\"w\",\"packageName\":\"com.game.a\",\"picUrl\":\"\",\"type\":\"vod\",\"name\":\"Clip two\"}]}}");
        // start is given the application context; the activity is then built from the intent taken
        // from the application's started-activity queue.
        SingleGameVideoActivity.start(RuntimeEnvironment.getApplication(), "com.game.a", "Game A", "");
        ActivityController<SingleGameVideoActivity> page = Robolectric.buildActivity(SingleGameVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RecyclerView list = page.get().findViewById(R.id.recyclerView);
        AdapterListeners videos = (AdapterListeners) list.getAdapter();
        // Waits until the first page has landed, with the clip at index 1.
        StandInServerRule.await(() -> videos.getData().size() >= 2);
        assertEquals("Clip two", ((GameVideoBean) videos.getData().get(1)).getName());
        // The page sends the game's package name as a single packageName field, not as a list.
        assertTrue(server.received("/screenrecorder/gameVideo").get(0).body.contains("\"packageName\":\"com.game.a\""));
        // Reaching the load-more row repeats the page (the page names its listener onLoadMore).
        row(list, 0);
        // The load-more repeat appends the same clip, so index 2 holds it as well.
        StandInServerRule.await(() -> videos.getData().size() >= 3);
        assertEquals("Clip two", ((GameVideoBean) videos.getData().get(2)).getName());
        // This test never calls showTab, so stop has no activity to destroy and the page is torn
        // down here.
        page.pause().stop().destroy();
    }

    private boolean refreshing() {
        // Reads the pull-to-refresh spinner, which is how the tests tell that a load has finished.
        return ((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** Nothing in the app adds the tab yet: it is shown in MainActivity, the host it requires. */
    private RecyclerView showTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tab = new GameVideosFragment();
        // commitNow adds the fragment synchronously, so getView already returns its views on the
        // next line.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView().findViewById(R.id.lazyRecyclerView);
    }

    private static TextView emptyView(RecyclerView list) {
        // The empty row is a ViewGroup whose first child is the TextView holding either the choose
        // prompt or the retry text.
        return (TextView) ((ViewGroup) row(list, 0)).getChildAt(0);
    }

    private static View row(RecyclerView list, int position) {
        // Plain ints used as measure specs have their mode bits at zero, which means UNSPECIFIED;
        // the layout at 1080x1920 is what makes the list bind holders, and without it
        // findViewHolderForAdapterPosition has none to return.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent awaitStarted(Class<?> activity) throws InterruptedException {
        // A one-slot array lets the lambda store the match it finds.
        Intent[] found = new Intent[1];
        StandInServerRule.await(() -> {
            // Each poll drains the whole queue and keeps the last intent for the wanted class,
            // discarding the other intents.
            for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }


}
