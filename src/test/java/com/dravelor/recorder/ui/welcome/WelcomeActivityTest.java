/*
 * Walks the first-run guide end to end. With the first-guide flag set, the main screen starts the
 * guide activity. The guide clears the flag, and its "next" button moves through two pages and
 * then closes the guide. A static click gate left over by earlier tests is reopened before each
 * test.
 */
package com.dravelor.recorder.ui.welcome;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.ui.main.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** ButterKnife drops clicks until the main looper re-enables them, which a test that ended first never did. */
    @Before
    public void enableClicks() {
        // Sets the static gate on ButterKnife's click listener directly, because only a later
        // main-looper frame would reopen it otherwise.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void theFirstMainScreenOpensTheTwoGuidePagesWhichNextWalksThroughAndCloses() {
        // The flag is what makes MainActivity start the guide; the test later checks that the
        // guide resets it.
        AppSettings.setFirstGuide(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent guide;
        // The main screen may start other activities before the guide, so started intents are
        // drained until the guide's appears or none are left.
        do {
            guide = shadowOf(main).getNextStartedActivity();
        } while (guide != null && !WelcomeActivity.class.getName().equals(guide.getComponent().getClassName()));
        assertNotNull(guide);

        // The guide is built from the very intent the main screen sent, so any extras it carries
        // reach it, and visible() gives it a window so its pager can lay out.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().visible().get();
        assertFalse(AppSettings.isFirstGuide());
        // Runs tasks posted up to 3 seconds ahead, so the guide's delayed steps finish before next
        // is clicked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Button next = welcome.findViewById(R.id.btn_next);
        next.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, ((ViewPager) welcome.findViewById(R.id.viewpager)).getCurrentItem());
        // On the last page, the button's label becomes the "start" string.
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }
}
