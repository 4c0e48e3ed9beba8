/*
 * Robolectric tests of MyService's HTTP file server on loopback port 8080, and of reaching it from
 * the tools tab. The first test writes a small file into the origin directory and starts the
 * service. It then checks that the index lists the file, that the file's bytes are served, and
 * that an encoded parent-path request gets 403. The second test clicks tile 7 of ToolAdapter,
 * builds WebShareActivity and sends a Wi-Fi change broadcast. It then searches the started
 * services for MyService. get and status are small HttpURLConnection helpers.
 */
package com.dravelor.recorder.webShare;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.adapter2.ToolAdapter;
import com.dravelor.recorder.record.RecordPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    @Test
    public void serviceListsTheRecordingsAndServesEachFileOverLoopback() throws Exception {
        // Twelve bytes shaped like the start of an mp4 file; they are compared byte for byte when
        // served back.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File file = new File(RecordPaths.getOriginPath(), "clip_1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        // startCommand with flags 0 and startId 1 starts the server the requests below reach.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        try {
            assertTrue(new String(get("/"), "UTF-8").contains("clip_1.mp4"));
            // Files under the origin directory are served at /file/Origin/ followed by the file
            // name.
            assertArrayEquals(video, get("/file/Origin/clip_1.mp4"));
            // Parent steps encoded as %2F must not leave the served directories; the server
            // answers 403.
            assertEquals(403, status("/file/..%2F..%2Fsecret"));
        } finally {
            // The finally block stops the service, so the port is free for other tests, and
            // removes the file.
            service.destroy();
            file.delete();
        }
    }

    /** The tools tab's Wi-Fi transfer tile opens the share screen, which starts the server once Wi-Fi is on. */
    @Test
    public void wifiTransferToolOpensTheShareScreenWhichStartsTheServer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ToolAdapter tools = new ToolAdapter(host);
        // The Wi-Fi transfer tile sits at index 7 of the tools list.
        assertEquals(host.getString(R.string.tools_wifi_transfer), tools.getItem(7).getTitle());
        tools.onItemClick(tools, null, 7);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), open.getComponent().getClassName());

        WebShareActivity screen = Robolectric.buildActivity(WebShareActivity.class, open).setup().get();
        // The broadcast makes the screen check Wi-Fi, and it starts the server service once Wi-Fi
        // is on.
        screen.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        Intent started;
        // Other services may be started first, so the started services are drained until MyService
        // appears or none are left, which gives null.
        do {
            started = shadowOf(screen).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(MyService.class.getName()));
        assertNotNull(started);
    }

    private static int status(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        try {
            // getResponseCode returns error statuses without throwing, unlike reading the body.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        // getInputStream throws on an error status, so this helper suits only successful
        // responses.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
