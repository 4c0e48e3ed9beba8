/*
 * Checks FrequencyManager's daily caps, its free uses and the VIP gate, and how ad positions map
 * to position types. The counts are kept in preferences, so clearing them after each test puts
 * every count back to zero, and both tests depend on starting there.
 */
package com.dravelor.recorder.frequency;

import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.startup.AppConfig;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.vip.SubscribeNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrequencyManagerTest {

    /**
     * The manager is a singleton that lives across tests; only its stored counts are cleared
     * between them.
     */
    private final FrequencyManager frequency = FrequencyManager.getInstance();

    @After
    public void freshSettings() {
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** The after-video paywall opens twice a day; the resolution retain dialog five times; a paid feature
     * has no free use; a VIP user gets every feature and no paywall. */
    @Test
    public void dailyCapsFreeUsesAndTheVipGate() {
        assertTrue(SubscribeNavigator.showPendingPromo(RuntimeEnvironment.getApplication(), 102));
        assertTrue(SubscribeNavigator.showPendingPromo(RuntimeEnvironment.getApplication(), 102));
        // The third call the same day returns false, so the cap here is two.
        assertFalse(SubscribeNavigator.showPendingPromo(RuntimeEnvironment.getApplication(), 102));
        for (int i = 0; i < 5; i++) {
            assertTrue(frequency.tryIncrementDailyCount());
        }
        // Five calls return true and the sixth returns false.
        assertFalse(frequency.tryIncrementDailyCount());
        assertFalse(frequency.canShowWithFreeUse(103, true));

        // The same position 103 is refused without the key flag and allowed with it, while the ad
        // at 105 is suppressed.
        AppSettings.setKeyFlag(true);
        assertTrue(frequency.canShowWithFreeUse(103, true));
        assertFalse(frequency.canShowAd(105));
    }

    /** App-open positions take the full page 101, 110 the new-user retain page, and 117, which has no
     * rule, the watch-ad page with the app's channel and with an empty one. */
    @Test
    public void positionTypesWithTheChannelAndWithAnEmptyOne() throws Exception {
        assertEquals(101, frequency.getPositionType(100));
        assertEquals(300, frequency.getPositionType(110));
        assertEquals(117, frequency.getPositionType(117));

        // SdkManager's private config is swapped for a builder default with no channel set, so 117
        // is looked up with an empty channel; the finally block puts the app's own config back for
        // later tests.
        Field config = SdkManager.class.getDeclaredField("config");
        config.setAccessible(true);
        Object appConfig = config.get(SdkManager.getInstance());
        config.set(SdkManager.getInstance(), new AppConfig.Builder().build());
        try {
            assertEquals(117, frequency.getPositionType(117));
        } finally {
            config.set(SdkManager.getInstance(), appConfig);
        }
    }
}
