package com.dravelor.recorder.webShare;

import com.dravelor.recorder.record.RecordPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    @Test
    public void serviceListsTheRecordingsAndServesEachFileOverLoopback() throws Exception {
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File file = new File(RecordPaths.getRecordDir(), "clip_1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        try {
            assertTrue(new String(get("/"), "UTF-8").contains("clip_1.mp4"));
            assertArrayEquals(video, get("/file/clip_1.mp4"));
            assertEquals(403, status("/file/..%2F..%2Fsecret"));
        } finally {
            service.destroy();
        }
    }

    private static int status(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
