/*
 * JUnit rule that creates a fresh temporary folder before each test and starts a StandInServer on
 * port 8089 that answers from it. Tests place answers with put, read what the server got with
 * received, and use the static await to poll a condition while draining the Robolectric main
 * looper. After the test the server is stopped and the folder is deleted.
 */
package com.dravelor.recorder;

import com.dravelor.standin.StandInServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The stand-in server on 127.0.0.1:8089 (server_base_url) for one test, answering from a temp folder. */
public class StandInServerRule extends ExternalResource {

    private final TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private File data;

    @Override
    protected void before() throws Throwable {
        // The root folder must exist before newFolder can make the data folder. The server is
        // given that data folder before it starts.
        tmp.create();
        data = tmp.newFolder();
        server = new StandInServer(8089, data);
        server.start();
    }

    @Override
    protected void after() {
        // Stops the server, then deletes the whole temp tree, including every file put during the
        // test.
        server.stop();
        tmp.delete();
    }

    public List<StandInServer.Received> received(String path) {
        return server.received(path);
    }

    /** The file that answers path. */
    public File file(String path) {
        return new File(data, path);
    }

    public void put(String path, String text) throws IOException {
        put(path, text.getBytes("UTF-8"));
    }

    public void put(String path, byte[] bytes) throws IOException {
        File file = file(path);
        // Creates any missing parent folders, so nested paths such as "fonts/one.ttf" can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Waits up to 10 s for done, running the main looper between checks. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of a 25 ms sleep make the 10 s budget. Each round also idles the main looper,
        // so callbacks posted from other threads get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop. A condition met in the last round passes, and a timeout
        // fails the test.
        assertTrue(done.getAsBoolean());
    }
}
