/*
 * Checks the app's server traffic against StandInServerRule: strategy fetches and their caching,
 * purchase uploads, and the queue of events the server refused. Each test serves a path, starts
 * the app call, waits with StandInServerRule.await, and then reads the bodies the server received.
 * App start-up sends its own requests to the same server at the same time, so the helpers filter
 * requests by their content. Strategy answers reach readers both as a local broadcast and through
 * getConfigHolder, and teardown clears preferences so cached strategies and queues do not carry
 * over.
 */
package com.dravelor.recorder.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.strategy.ComStrategy;
import com.dravelor.recorder.StandInServerRule;
import com.dravelor.standin.StandInServer;
import com.veltelin.sdk.ErrorCode;
import com.veltelin.sdk.StrategyCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerReportsTest {

    /**
     * The body holds one entry, service_34, with group_id 1, plan_id 2 and one config whose
     * com_star is 5; the zone code "z9" is swapped out where a test needs to recognise its own
     * answer.
     */
    private static final String STRATEGY = "{\"success\":true,\"status\":200,\"zc\":\"z9\",\"body\":{\"service_34\":"
            + "{\"group_id\":1,\"plan_id\":2,\"configs\":[{\"config_id\":7,\"com_star\":5}]}}}";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @After
    public void stop() {
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void strategyConfigIsFetchedAndReachesItsReaders() throws Exception {
        // Serving "zjob" instead of "z9" marks this fetch's answer, so one delivered from an
        // earlier cached response can be told apart.
        server.put("strategy", STRATEGY.replace("z9", "zjob"));
        // A one-element array lets the anonymous receiver hand back the intent it received.
        final Intent[] respond = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                respond[0] = intent;
            }
        };
        // The receiver is registered for fun id 34, matching the service_34 key in the served
        // body.
        StrategyManager.getInstance().registerRespondReceiver(34, receiver);
        try {
            StrategyManager.getInstance().requestStrategies(true);
            // Only this fetch answers "zjob"; a response cached by an earlier start may arrive first.
            StandInServerRule.await(() -> respond[0] != null && respond[0].getStringExtra("STRATEGY_RESPOND_JSONSTR_KEY").contains("zjob"));
        } finally {
            // Unregistering in finally stops the receiver from outliving the test even when the
            // wait times out.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        }
        // plan_id is read at the top level of the broadcast JSON, so the broadcast carries the
        // service_34 object rather than the whole response.
        assertEquals(2, new JSONObject(respond[0].getStringExtra("STRATEGY_RESPOND_JSONSTR_KEY")).getInt("plan_id"));
        ComStrategy strategy = StrategyManager.getInstance().getConfigHolder(34, ComStrategy.class);
        assertEquals("zjob", strategy.getZoneCode());
        assertEquals(5, ((ComStrategy.ComConfig) strategy.getFirstConfig()).getComStar());
        String sent = last("/strategy").body;
        // The sent body is form-encoded, and appkey, the xd fun-id parameter and 34 must all
        // appear in it.
        assertTrue(sent, sent.contains("appkey=local-app-key") && sent.contains("xd=") && sent.contains("34"));
    }

    @Test
    public void aPurchaseIsReportedToTheEventServer() throws Exception {
        server.put("event/uploadSubEvent", "{\"success\":true}");
        // The purchase's JSON supplies the sku, order id and token, and the second argument
        // becomes the "event" field of the upload.
        StatisticsReporter.reportPurchases(Collections.singletonList(new ck("{\"productId\":\"com.recorder.capture.videoeditor"
                + ".gamelive_monthly_v1.0\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\"}", "sig")), "fullscreenA_monthly");
        // The upload runs off the test thread, so its arrival is awaited before the body is read.
        StandInServerRule.await(() -> !server.received("/event/uploadSubEvent").isEmpty());
        JSONObject sent = new JSONObject(last("/event/uploadSubEvent").body);
        assertEquals("com.recorder.capture.videoeditor.gamelive_monthly_v1.0", sent.getString("sku"));
        assertEquals("GPA.1", sent.getString("order_id"));
        assertEquals("tok", sent.getString("purchase_token"));
        assertEquals("fullscreenA_monthly", sent.getString("event"));
        assertEquals("com.dravelor.recorder", sent.getString("package_name"));
    }

    /** Rules: an event the server refuses is kept and sent again at the next start. */
    @Test
    public void anEventTheServerRefusesIsQueuedAndSentAgainAtTheNextStart() throws Exception {
        // Nothing is served at event/uploadSubEvent yet, so this upload is refused and the value
        // "v1" ends up in the care queue.
        EventReporter.reportCustom("sub", "badge", "attr", "v1");
        StandInServerRule.await(() -> EventReporter.getCareQs().contains("v1"));
        String refused = sentWith("\"v1\"").get(0);

        server.put("event/uploadSubEvent", "{\"success\":true}");
        // Only sends made after the server starts accepting count toward the resend being checked.
        int beforeAccepting = sentWith("\"v1\"").size();
        // The app's own start-up resends the queue too; a resend the server refused before it
        // began accepting may queue the event again, and the next start sends it once more.
        StandInServerRule.await(() -> {
            if (EventReporter.getCareQs().contains("v1")) {
                // Calling reportStartup each round acts like a new start, resending whatever is
                // still queued.
                EventReporter.reportStartup();
            }
            return sentWith("\"v1\"").size() > beforeAccepting && !EventReporter.getCareQs().contains("v1");
        });
        // Every copy sent, the first refused one included, must match that first body exactly, so
        // a queued event is resent as it was built.
        for (String resent : sentWith("\"v1\"")) {
            assertEquals(refused, resent);
        }
    }

    /**
     * Rules: within 8 h a fetched strategy is answered from its cache without the server; after a
     * server error, requests that are not forced fail at once for 30 minutes.
     */
    @Test
    public void aFetchedStrategyIsReplayedAndAfterAServerErrorRequestsBackOff() throws Exception {
        // The forced request fetches and caches; the unforced one for the same id is answered from
        // that cache, which is why the server sees only one post for 34.
        server.put("strategy", STRATEGY);
        assertEquals(null, request(true, 34).error);
        assertEquals(1, request(false, 34).body.getJSONObject("service_34").getInt("group_id"));
        assertEquals(1, strategyPosts("34"));

        server.file("strategy").delete();
        // Once the file is gone the server answers 404, and the forced request reports it in its
        // detail text.
        assertEquals("req err:HTTP 404", request(true, 35).error.getDetail());
        // The unforced request fails with "freq" without posting, which leaves the count for 35 at
        // one.
        assertEquals("freq", request(false, 35).error.getDetail());
        assertEquals(1, strategyPosts("35"));
    }

    /** The strategy requests for exactly these fun ids (start-up asks for others at the same time). */
    private int strategyPosts(String funIds) {
        int n = 0;
        for (StandInServer.Received r : server.received("/strategy")) {
            // The pattern matches xd only as a whole parameter: "appkey=a&xd=34" counts, while
            // "xd=345" or "xd=34,35" do not.
            if (r.body.matches("(.*&)?xd=" + funIds + "(&.*)?")) {
                n++;
            }
        }
        return n;
    }

    /**
     * The fields are volatile because the callbacks run on another thread while await polls them;
     * done is written after the result, so a reader that sees done also sees body or error.
     */
    private static final class Result implements StrategyCallback {
        volatile JSONObject body;
        volatile ErrorCode error;
        volatile boolean done;

        @Override
        public void onSuccess(JSONObject json) {
            body = json;
            done = true;
        }

        @Override
        public void onFailure(ErrorCode code) {
            error = code;
            done = true;
        }
    }

    /**
     * Blocks until either callback has run, so the caller always gets back a finished Result.
     */
    private static Result request(boolean force, int funId) throws InterruptedException {
        final Result result = new Result();
        StrategyManager.getInstance().requestWithCallback(result, force, funId);
        StandInServerRule.await(() -> result.done);
        return result;
    }

    /**
     * Returns every uploaded body that contains the text, in the order the server received them.
     */
    private List<String> sentWith(String text) {
        List<String> bodies = new java.util.ArrayList<>();
        for (StandInServer.Received r : server.received("/event/uploadSubEvent")) {
            if (r.body.contains(text)) {
                bodies.add(r.body);
            }
        }
        return bodies;
    }

    /**
     * Returns the latest request to the path; an empty list would make get(-1) throw, so callers
     * wait for a request first.
     */
    private StandInServer.Received last(String path) {
        List<StandInServer.Received> all = server.received(path);
        return all.get(all.size() - 1);
    }


}
