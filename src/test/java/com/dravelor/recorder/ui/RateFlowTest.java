/*
 * Checks the rating prompt flows. RateManager.tryShowRate decides whether a prompt may show and
 * starts the matching page, which the test builds from the started intent. Ratings, clicks and
 * three-second delays then move on to the store link, a feedback mail or a thanks page. Flags
 * saved in AppSettings and SettingsStore record the outcome, and they feed back into later
 * tryShowRate calls, so teardown clears them.
 */
package com.dravelor.recorder.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.rate.HighRatingObtainVipDialogActivity;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.vip.VipChecker;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {

    private Application app;

    /** ButterKnife drops clicks until the main looper re-enables them, which a test that ended first never did. */
    @Before
    public void enableClicks() {
        // The static flag is switched back on by reflection before each test, so performClick is
        // not dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Intents left by earlier tests are cleared, so next() sees only what this test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        SettingsStore.getInstance().edit().clear().commit();
    }

    /**
     * Takes the next started intent and fails unless it targets the expected class; the intent is
     * returned so the page can be built from it.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void fiveStarsOpenTheStoreMarkTheUserRatedAndThankThemThreeSecondsLater() {
        // "101" is allowed on a fresh install, and the call starts RateActivity, which next()
        // takes.
        assertTrue(RateManager.tryShowRate("101"));
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, next(RateActivity.class)).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(5f);
        // Setting five stars is enough to open the store page for this package; no submit click is
        // needed.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AppSettings.isRetadShown());
        assertTrue(SettingsStore.isFiveStarUser());

        // Three seconds on the main looper let the delayed step finish the prompt and start the
        // thanks page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(rate.isFinishing());
        GpRateAnimActivity thanks = Robolectric.buildActivity(GpRateAnimActivity.class, next(GpRateAnimActivity.class)).setup().get();
        assertEquals(thanks.getString(R.string.gp_rate_normal_title), ((TextView) thanks.findViewById(R.id.tv_gp_rate)).getText().toString());
        thanks.findViewById(R.id.rl_gp_page).performClick();
        assertTrue(thanks.isFinishing());
        // Once the user has rated, a later prompt for another entrance is refused.
        assertFalse(RateManager.tryShowRate("104"));
    }

    @Test
    public void lowStarsMailTheFeedbackAndASecondPromptThatDayNeedsTwoValidEvents() {
        assertTrue(RateManager.tryShowRate("102"));
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, next(RateActivity.class)).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(2f);
        // A low rating brings up the feedback form instead of the store link.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.ll_submit).getVisibility());
        ((EditText) rate.findViewById(R.id.et_feedback)).setText("too slow");
        rate.findViewById(R.id.tv_feedback_submit).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body begins with the typed feedback.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("too slow"));
        assertTrue(rate.isFinishing());
        // Low-star feedback leaves the rated flag unset, so the user can still be asked again.
        assertFalse(AppSettings.isRetadShown());

        // A second prompt that day is refused until two valid events are recorded, and the lines
        // below show it is refused again after two more.
        assertFalse(RateManager.tryShowRate("102"));
        AppSettings.incrementValidEventCount();
        AppSettings.incrementValidEventCount();
        assertTrue(RateManager.tryShowRate("102"));
        AppSettings.incrementValidEventCount();
        AppSettings.incrementValidEventCount();
        assertFalse(RateManager.tryShowRate("102"));
    }

    @Test
    public void playersOfAMatchedGameGetTheGameRatePage() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.epicgames.fortnite";
        // Installing this game package is what makes "104" open the game rating page instead of
        // the normal one.
        shadowOf(app.getPackageManager()).installPackage(game);
        assertTrue(RateManager.tryShowRate("104"));
        GameUserRateActivity rate = Robolectric.buildActivity(GameUserRateActivity.class, next(GameUserRateActivity.class)).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingbar_game_user)).setRating(5f);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AppSettings.isRetadShown());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateForVipGivesADayOfVipAndTheVipThanks() {
        // The dialog is started with -1 and taken from the started intents like the other pages.
        HighRatingObtainVipDialogActivity.start(app, -1);
        HighRatingObtainVipDialogActivity dialog = Robolectric.buildActivity(HighRatingObtainVipDialogActivity.class,
                next(HighRatingObtainVipDialogActivity.class)).setup().get();
        assertFalse(VipChecker.hasVipAccess());
        dialog.findViewById(R.id.tv_dialog_obtain_vip_button).performClick();
        // One click grants VIP access at once, finishes the dialog and opens the store page.
        assertTrue(VipChecker.hasVipAccess());
        assertTrue(dialog.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds later the thanks page starts with KEY_FROM 2, which sets this path apart
        // from the plain five-star thanks.
        assertEquals(2, next(GpRateAnimActivity.class).getIntExtra("KEY_FROM", 0));
    }
}
