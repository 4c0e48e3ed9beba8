/*
 * Checks how the store module list is downloaded, cached and refreshed. Each test serves an
 * encrypted store list and a lastupdate value from StandInServerRule, and StoreModuleManager
 * fetches them in the background. The tests then wait for either the cache file or the saved
 * request time. The singleton is reset between steps, so each getInstance() starts again from the
 * cache and the last-request time kept in SettingsStore. The key must be set as a system property
 * before any manager is built.
 */
package com.dravelor.recorder.store.module;

import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.StandInServerRule;
import com.ox.gpuimage.util.CryptTool;
import com.ox.imageutil.NativeImageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreLoaderTest {

    /**
     * The same key encrypts the served list here and decrypts the cache file in the first test, so
     * both sides must use this one value.
     */
    private static final String KEY = "k3y";
    /**
     * Two modules, where 1003 carries displayversion 99999, so the manager is expected to leave it
     * out of getModule.
     */
    private static final String STORE = "{\"id\":\"root\",\"child\":[{\"id\":\"1002\",\"name\":\"Magic GIF\",\"type\":2},"
            + "{\"id\":\"1003\",\"name\":\"Later\",\"type\":2,\"displayversion\":99999}]}";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void start() throws Exception {
        System.setProperty(NativeImageUtil.KEY_PROPERTY, KEY);
        // Clears any manager left by an earlier test, so the first getInstance() below starts a
        // fresh download with the key already set.
        newManager();
        server.put("store/lastupdate", "7");
        server.put("store/store", CryptTool.encrypt(STORE, KEY));
    }

    @After
    public void stop() throws Exception {
        // The singleton is reset before the property and preferences are cleared, so no leftover
        // manager outlives the state it was built from.
        newManager();
        System.clearProperty(NativeImageUtil.KEY_PROPERTY);
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void storeListIsDownloadedAndKeptInTheCipherCache() throws Exception {
        final StoreModuleManager store = StoreModuleManager.getInstance();
        final File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".store/store");
        // The cache must both exist and decrypt with KEY back to the exact served text, which
        // shows the file holds cipher text rather than plain JSON.
        StandInServerRule.await(() -> cache.isFile() && STORE.equals(CryptTool.decrypt(FileUtils.readFile(cache.getPath()), KEY)));
        assertEquals("Magic GIF", store.getModule("1002").getName());
        assertEquals("a module for a later plugin version is left out", null, store.getModule("1003"));
    }

    @Test
    public void withinFourHoursTheCacheServesAfterThatTheServerIsAskedAndIfItFailsTheCacheStillServes() throws Exception {
        StoreModuleManager.getInstance();
        // A saved request time above zero marks the end of the first fetch; until then the
        // four-hour check has nothing to compare against.
        StandInServerRule.await(() -> SettingsStore.getInstance().getLong("store_request_last_time_store", 0) > 0);

        newManager();
        assertNotNull(StoreModuleManager.getInstance().getModule("1002"));
        assertFalse("within four hours the start asks no server", StoreModuleManager.getInstance().shouldUpdate());

        // Moves the last request 4 h plus 1 min into the past, 14,400,000 + 60,000 = 14,460,000
        // ms, just past the four-hour window.
        SettingsStore.getInstance().put("store_request_last_time_store", System.currentTimeMillis() - 4 * 3600_000L - 60_000);
        // With lastupdate no longer served, the refresh check fails, and the assertion before it
        // shows the cached module still answers.
        server.file("store/lastupdate").delete();
        newManager();
        assertNotNull(StoreModuleManager.getInstance().getModule("1002"));
        // Two lastupdate requests, one from each start that asked, but only one store download:
        // the failed check never downloads the list again.
        StandInServerRule.await(() -> server.received("/store/lastupdate").size() == 2);
        assertEquals(1, server.received("/store/store").size());
    }

    /** The next getInstance() builds a new manager, as a new process would. */
    private static void newManager() throws Exception {
        // Reflection nulls the private static instance, since the class offers no reset of its
        // own.
        Field instance = StoreModuleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }


}
